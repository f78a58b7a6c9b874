/*
 * Serializable shipping option with price, base price and discount kept as strings, a validity
 * flag, and an initially empty list of per-item shipping info.
 */
package com.zalleren.android.model.CheckOut;

import java.io.Serializable;
import java.util.ArrayList;

public class ZeusShippingMethod implements Serializable {

    public String sm_id;

    public String sm_code;

    public String title;

    public String price;

    public String base_price;

    public String discount;

    public String sort_order;

    public String currency;


    public String description;

    public boolean valid;

    public ArrayList<ZeusShippingItemInfo> mShippingItemInfoList = new ArrayList<ZeusShippingItemInfo>();

}
