/*
 * Holds one category entry read from a JSON object, with its link, id, name, image URLs and
 * product count, and is built through the static parseData factory.
 */
package com.zalleren.android.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategorySecondThreeFloorRequestBean
{
    public String link_url;
    
    public String category_id;
    public String category_name;
    public String category_image_url;
    public String category_url;
    
    public int product_count;
    
    public String[] category_muti_images_url;
    
    public CategorySecondThreeFloorRequestBean()
    {
    }
    
    public static CategorySecondThreeFloorRequestBean parseData(JSONObject data)
    {
        CategorySecondThreeFloorRequestBean categorySecondThreeFloorRequestBean = new CategorySecondThreeFloorRequestBean();
        
        // optString gives an empty string for any missing key, so these text fields are not null
        // after parsing.
        categorySecondThreeFloorRequestBean.link_url = data.optString("link_url");
        
        categorySecondThreeFloorRequestBean.category_id = data.optString("category_id");
        categorySecondThreeFloorRequestBean.category_name = data.optString("category_name");
        categorySecondThreeFloorRequestBean.category_image_url = data.optString("category_image_url");
        categorySecondThreeFloorRequestBean.category_url = data.optString("category_url");
        
        // A missing or non-numeric product_count leaves the count at 0.
        categorySecondThreeFloorRequestBean.product_count = data.optInt("product_count");
        
        JSONArray category_images_array = data.optJSONArray("category_muti_images_url");
        // Without this array the images field stays null rather than becoming an empty array. With
        // it, each element is read as a string, so a three-element array gives a three-slot array
        // in the same order.
        if(category_images_array != null)
        {
            categorySecondThreeFloorRequestBean.category_muti_images_url = new String[category_images_array.length()];
            for (int i = 0; i < category_images_array.length(); i++)
            {
                categorySecondThreeFloorRequestBean.category_muti_images_url[i] = category_images_array.optString(i);
            }
        }
        
        return categorySecondThreeFloorRequestBean;
    }
}
