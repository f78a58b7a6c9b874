/*
 * Holds the parameters of a product list screen: category id, query, source, title, end time, sort
 * and filter flags, chosen price and sort, item shape and a sort item.
 */
package com.zalleren.android.model;

import com.zalleren.android.request.system.SysSortsRequest;

import java.io.Serializable;

public class ProductListData implements Serializable
{
    public String mCId;
    public String mQuery;
    public String mFromType;
    public String mTitle;
    public String endtimes;
    
    public boolean isSort = false;
    public boolean isFilter = false;
    public boolean isNARROW = false;
    
    public boolean mIsShowPopupIcon = false;
    
    public int selectedPrice = -1;
    public int selectedSort = 0;
    
    public String mShape = "square";
    
    public SysSortsRequest.SortItem mSortItem_notes = null;
}
