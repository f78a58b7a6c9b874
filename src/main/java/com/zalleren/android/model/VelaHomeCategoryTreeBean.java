/*
 * Parses JSON category nodes into a two-level menu. parseCategoryTree builds a CategoryTreeItem
 * and fills its third-level list by passing each entry of children through
 * parseCategoryTreeNodeItem, which builds a plain Category. These methods never touch the bean's
 * own cid, names or mSecondMenuList; callers add the returned items themselves.
 */
package com.zalleren.android.model;

import com.zalleren.android.util.AppUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VelaHomeCategoryTreeBean implements Serializable
{
	public String cid;

	public String category_name;

	public String display_text;

	public ArrayList<CategoryTreeItem> mSecondMenuList = new ArrayList<CategoryTreeItem>();

	/**
	 * Missing keys fall back to empty strings, except is_parent, which defaults to the text true;
	 * category_name fills both display_text and category_name.
	 */
	private Category parseCategoryTreeNodeItem(JSONObject jasonInfo)
	{
		Category item = new Category();
		item.template_id = jasonInfo.optString("template_id", "");
		item.cid = jasonInfo.optString("category_id", "");
		item.parent_cid = jasonInfo.optString("parent_cid", "");
		item.display_text = jasonInfo.optString("category_name", "");
		item.is_parent = jasonInfo.optString("is_parent", "true");
		item.count = jasonInfo.optString("product_count", "");
		item.category_name = jasonInfo.optString("category_name", "");
		item.category_default_image = jasonInfo.optString("category_default_image", "");

		// When the key is absent, category_default_images is not assigned here.
		JSONArray arry = jasonInfo.optJSONArray("category_default_images");
		if(arry != null)
		{
			item.category_default_images = new String[arry.length()];
			for (int i = 0; i < arry.length(); i++)
			{
				item.category_default_images[i] = arry.optString(i);
			}
		}
		// Acts as a fallback: if category_images exists, its big_img_h_url replaces this value,
		// even when that value is empty.
		item.category_img = jasonInfo.optString("category_image_url");
		JSONObject thirdImgItem = jasonInfo.optJSONObject("category_images");
		if(thirdImgItem != null)
		{
			item.category_img = thirdImgItem.optString("big_img_h_url");
		}
		return item;
	}

	/**
	 * Never returns null; on any exception it returns the item with whatever fields were set
	 * before the throw.
	 */
	public CategoryTreeItem parseCategoryTree(JSONObject jasonInfo)
	{
		CategoryTreeItem item = new CategoryTreeItem();
		try
		{
			item.template_id = jasonInfo.optString("template_id", "");
			item.cid = jasonInfo.optString("category_id", "");
			item.parent_cid = jasonInfo.optString("parent_cid", "");
			item.display_text = jasonInfo.optString("category_name", "");
			item.category_name = jasonInfo.optString("category_name", "");
			item.is_parent = jasonInfo.optString("is_parent", "true");
			item.category_default_image = jasonInfo.optString("category_default_image", "");
			item.category_count = jasonInfo.optString("product_count", "");
			// Overwritten below when stick_icon exists.
			item.category_icon =  jasonInfo.optString("category_image_url");
			item.link_url =jasonInfo.optString("link_url");

			JSONObject secondImgItem = jasonInfo.optJSONObject("category_images");
			if(secondImgItem != null)
			{
				item.category_img = secondImgItem.optString("big_img_h_url");
			}

			JSONObject category_icons = jasonInfo.optJSONObject("category_icons");
			if(category_icons != null)
			{
				JSONObject stick_icon = category_icons.optJSONObject("stick_icon");
				if(stick_icon != null)
				{
					// Screens wider than 510, as AppUtil.getScreenWidth reports, use the 2x icon
					// pair; others use the plain pair.
					if(	AppUtil.getScreenWidth() > 510 )
					{
						item.category_icon = stick_icon.optString("icon_2x", "");
						item.category_icon_active = stick_icon.optString("icon_2x_active", "");
					}else
					{
						item.category_icon = stick_icon.optString("icon", "");
						item.category_icon_active = stick_icon.optString("icon_active", "");
					}
				}
			}

			// If children is absent, this is null and length() throws, so the item comes back with
			// no third-level entries. A child that is not an object also throws, keeping only the
			// children added before it.
			JSONArray thirdMenuList = jasonInfo.optJSONArray("children");
			for (int n = 0; n < thirdMenuList.length(); n++)
			{
				JSONObject thirdInfoItem = (JSONObject) thirdMenuList.get(n);
				item.mThirdMenuList.add(parseCategoryTreeNodeItem(thirdInfoItem));
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return item;
	}
}
