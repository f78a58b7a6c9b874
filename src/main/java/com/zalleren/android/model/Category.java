/*
 * Represents one category node that can be serialized and passed between screens. It holds the
 * node's identity, labels, icon URLs, image URLs and a list of child categories, which the
 * constructor creates empty. Equality and hashing use only cid, so two nodes with the same cid
 * count as one in sets and maps.
 */
package com.zalleren.android.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Category implements Serializable
{
    public String cid = "";
    public String template_id;
    public String category_name;
    public String display_text;
    public String parent_cid;
    public String is_parent = "true";
    public String count;
    
    public String category_icon;
    public String category_icon_active;

    public String category_default_image;
    public String[] category_default_images;
    public String category_img;
    
    public String sort_order;
    
    public String item_img_shape;
    
    public boolean is_narrow;
    
    public boolean mShowChildrenList = false;
    public int mRequestGroupPosition = -1;
    public int mMenuType = 0;
    public Category mCategoryForAllProduct = null;
    
    public Category()
    {
        mChildList = new ArrayList<Category>();
    }

    public ArrayList<Category> mChildList;
    
    @Override
    public boolean equals(Object object) {
        if(object == null) {
            return false;
        }
        if(this == object) {
            return true;
        }
        // Only cid is compared here. Because cid starts as an empty string, a freshly built node
        // has a usable cid for equality and hashing before any value is assigned.
        return this.cid.equals(((Category)object).cid);
    }
    @Override
    public int hashCode() {
        int hash = cid.hashCode();
        return hash;
    }
    @Override
    public String toString() {
        return super.toString();
    }
}
