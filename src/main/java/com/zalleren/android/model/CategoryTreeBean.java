/*
 * Builds a two-level category tree from JSON. parseCategoryTree turns one second-level object into
 * a CategoryTreeItem and fills that item's third-level list by calling parseCategoryTreeNodeItem
 * once per child, each call yielding a Category. The bean also keeps the top-level id and labels,
 * a list for second-level items, and the currently selected item, category and position. The parse
 * methods only return items, and adding them to mSecondMenuList is left to the caller.
 */
package com.zalleren.android.model;

import com.zalleren.android.util.AppUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryTreeBean implements Serializable
{
    public String cid;
    public String category_name;
    public String display_text;
    
    public CategoryTreeBean()
    {
        mSecondMenuList = new ArrayList<CategoryTreeItem>();
    }
    
    public ArrayList<CategoryTreeItem> mSecondMenuList;
    
    /**
     * Selection state starts empty: no item, no category and position -1.
     */
    public CategoryTreeItem current_select_treeitem = null;
    public Category current_select_category = null;
    public int select_positon = -1;
    
    /**
     * Missing keys fall back to the given defaults. is_parent reads as "true" unless the JSON says
     * otherwise, and the other string fields become empty.
     */
    private Category parseCategoryTreeNodeItem(JSONObject jasonInfo)
    {
        Category item = new Category();
        
        item.template_id = jasonInfo.optString("template_id", "");
        item.cid = jasonInfo.optString("cid", "");
        item.parent_cid = jasonInfo.optString("parent_cid", "");
        item.display_text = jasonInfo.optString("display_text", "");
        item.is_parent = jasonInfo.optString("is_parent", "true");
        item.count = jasonInfo.optString("count", "");
        
        item.category_name = jasonInfo.optString("category_name", "");
        item.category_default_image = jasonInfo.optString("category_default_image", "");
        JSONArray arry = jasonInfo.optJSONArray("category_default_images");
        if(arry!=null)
        {
            item.category_default_images = new String[arry.length()];
            for (int i = 0; i < arry.length(); i++)
            {
                item.category_default_images[i] = arry.optString(i);
            }
        }
        
        // Only the big_img_h_url entry of the category_images object is kept as the image.
        JSONObject thirdImgItem = jasonInfo.optJSONObject("category_images");
        if(thirdImgItem != null)
        {
            item.category_img = thirdImgItem.optString("big_img_h_url");
        }
        
        return item;
    }
    
    public CategoryTreeItem parseCategoryTree(JSONObject jasonInfo)
    {
        CategoryTreeItem item = new CategoryTreeItem();
        
        JSONObject secondInfoItem = null;
        JSONObject thirdInfoItem = null;
        JSONArray thirdMenuList = null;
        // Any exception while reading is printed, including one from a missing children array, and
        // the partly filled item is still returned.
        try
        {
            item.template_id = jasonInfo.optString("template_id", "");
            item.cid = jasonInfo.optString("cid", "");
            item.parent_cid = jasonInfo.optString("parent_cid", "");
            item.display_text = jasonInfo.optString("display_text", "");
            item.category_name = jasonInfo.optString("category_name", "");
            item.is_parent = jasonInfo.optString("is_parent", "true");
            item.category_default_image = jasonInfo.optString("category_default_image", "");
            JSONArray arry = jasonInfo.optJSONArray("category_default_images");
            if(arry!=null)
            {
                item.category_default_images = new String[arry.length()];
                for (int i = 0; i < arry.length(); i++)
                {
                    item.category_default_images[i] = arry.optString(i);
                }
            }
            
            secondInfoItem = jasonInfo.optJSONObject("category_images");
            if(secondInfoItem != null)
            {
                item.category_img = secondInfoItem.optString("big_img_h_url");
            }
            
            JSONObject category_icons = jasonInfo.optJSONObject("category_icons");
            if(category_icons != null)
            {
                JSONObject stick_icon = category_icons.optJSONObject("stick_icon");
                if(stick_icon != null)
                {
                	// When the reported screen width exceeds 510, the 2x icons are used. A width
                	// of 720 reads icon_2x and icon_2x_active, while 480 reads icon and
                	// icon_active.
                	if(AppUtil.getScreenWidth() > 510)
                	{
                		item.category_icon = stick_icon.optString("icon_2x", "");
                        item.category_icon_active = stick_icon.optString("icon_2x_active", "");
                	}
                	else
                	{
                		item.category_icon = stick_icon.optString("icon", "");
                		item.category_icon_active = stick_icon.optString("icon_active", "");
                	}
                }
            }
            
            thirdMenuList = jasonInfo.optJSONArray("children");
            // Children are parsed in array order. An element that is not a JSON object throws and
            // ends the loop, and the children added before it are kept.
            for (int n = 0; n < thirdMenuList.length(); n++)
            {
                thirdInfoItem = (JSONObject)thirdMenuList.get(n);
                
                item.mThirdMenuList.add(parseCategoryTreeNodeItem(thirdInfoItem));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return item;
    }
}
