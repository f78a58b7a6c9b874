/*
 * Pairs the category that a menu request was made for with the list of categories returned for
 * that menu.
 */
package com.zalleren.android.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryMenuListBean implements Serializable
{
    public CategoryMenuListBean()
    {
        mRequestCategory = null;
    }
    
    public Category mRequestCategory;
    
    public ArrayList<Category> mMenuList = new ArrayList<Category>();
}
