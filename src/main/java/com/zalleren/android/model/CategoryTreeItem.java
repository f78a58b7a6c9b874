/*
 * Holds one second-level category with its ids, labels, icon URLs and image URLs, plus the
 * third-level categories beneath it in mThirdMenuList, which starts empty.
 */
package com.zalleren.android.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryTreeItem implements Serializable
{
    public String template_id;
    public String cid;
    public String parent_cid;
    public String is_parent  = "true";
    public String category_count;
    public String display_text;
    public String category_name;
    
    public String category_icon;
    public String category_icon_active;

    public String category_default_image;
    public String[] category_default_images;
    public String category_img;
    
    public String link_url;
    
    public int state;
    
    public CategoryTreeItem()
    {
        // state starts at 0, and no other value is assigned to it within this class.
        state = 0;
        mThirdMenuList = new ArrayList<Category>();
    }
    
    public ArrayList<Category> mThirdMenuList;
}
