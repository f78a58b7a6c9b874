/*
 * Holds a search's total as text, a BigWords value, the filter options and the product items, with
 * both lists starting empty.
 */
package com.zalleren.android.model;

import java.util.ArrayList;

public class NarrowSearchResult
{
    public String total;

    public BigWords bigWords;

    public ArrayList<NarrowCategory> resultList;
    
    public	ArrayList<ProductInfo> productItems;
    public NarrowSearchResult()
    {
    	productItems = new ArrayList<ProductInfo>();
        resultList = new ArrayList<NarrowCategory>();

    }
}
