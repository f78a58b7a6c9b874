/*
 * Serializable payment option with id, code, title, image and sort order, plus an initially empty
 * list of card strings.
 */
package com.zalleren.android.model.CheckOut;

import java.io.Serializable;
import java.util.ArrayList;

public class PaymentMethod implements Serializable {

    public String pm_id;

    public String pm_code;

    public String title;

    public String img_url;

    public String sort_order;

    public ArrayList<String> cards = new ArrayList<String>();

}
