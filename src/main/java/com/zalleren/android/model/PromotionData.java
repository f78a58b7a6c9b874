/*
 * Holds three lists of promotion items and a static parser that turns one JSON object into one
 * PromotionItem. The lists are not filled here. parsePromotionItem copies flat string fields
 * first, then reads two optional nested objects, then up to four image URLs from an array. Missing
 * flat keys give empty strings through optString, while fields fed by missing nested objects or
 * array entries keep their default null.
 */
package com.zalleren.android.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromotionData {
	public ArrayList<PromotionItem> current_sales_list = new ArrayList<PromotionItem>();
	public ArrayList<PromotionItem> ending_soon_list = new ArrayList<PromotionItem>();
	public ArrayList<PromotionItem> yesterday_list = new ArrayList<PromotionItem>();

	/**
	 * Returns null for null input; otherwise always returns an item, even when none of the keys
	 * are present.
	 */
	public static PromotionItem parsePromotionItem(JSONObject infoItem) {
		PromotionItem item = null;
		if (infoItem == null) {
			item = null;
		} else {
			item = new PromotionItem();

			item.display_text = infoItem.optString("display_text");
			item.category_name = infoItem.optString("categories_name");
			item.cid = infoItem.optString("cid");
			item.flash_sales_logo = infoItem.optString("flash_sales_logo");
			item.backgroud_image = infoItem.optString("backgroud_image");
			item.discount_show_type = infoItem
					.optString("discount_show_type");
			item.discount_show_value = infoItem
					.optString("discount_show_value");
			item.discount_show_min = infoItem.optString("discount_show_min");
			item.discount_show_max = infoItem.optString("discount_show_max");
			item.discount_value = infoItem.optString("discount_value");
			item.discount_text = infoItem.optString("discount_text");
			item.sale_ends_text = infoItem.optString("sale_ends_text");
			item.display_date_range = infoItem
					.optString("display_date_range");
			item.start_time = infoItem.optString("start_time");
			item.end_time = infoItem.optString("end_time");

			// Both the background colour and the recommend image come from this one nested object,
			// so if it is absent both fields stay null rather than "".
			JSONObject hyaline = infoItem.optJSONObject("hyaline_image");
			if (hyaline != null) {
				item.backgroud_color = hyaline.optString("background_color");
				item.recommend_image = hyaline.optString("image_url");
			}

			// Like hyaline_image, a missing superscript object leaves both text fields null.
			JSONObject superScript = infoItem.optJSONObject("superscript");
			if (superScript != null) {
				item.super_sale_text = superScript.optString("text");
				item.super_sale_name = superScript.optString("name");
			}

			// Only the first four entries are read, each by a fixed index. optJSONObject returns
			// null past the end or for non-object entries, so a two-entry array fills muti_image1
			// and muti_image2 and leaves the other two null.
			if (infoItem.has("category_muti_images")) {
				JSONArray mutiArray = infoItem
						.optJSONArray("category_muti_images");
				if (mutiArray != null) {
					JSONObject mutiObject1 = mutiArray.optJSONObject(0);
					if (mutiObject1 != null && mutiObject1.has("image_url"))
						item.muti_image1 = mutiObject1.optString("image_url");
					JSONObject mutiObject2 = mutiArray.optJSONObject(1);
					if (mutiObject2 != null && mutiObject2.has("image_url"))
						item.muti_image2 = mutiObject2.optString("image_url");
					JSONObject mutiObject3 = mutiArray.optJSONObject(2);
					if (mutiObject3 != null && mutiObject3.has("image_url"))
						item.muti_image3 = mutiObject3.optString("image_url");
					JSONObject mutiObject4 = mutiArray.optJSONObject(3);
					if (mutiObject4 != null && mutiObject4.has("image_url"))
						item.muti_image4 = mutiObject4.optString("image_url");
				}
			}
		}
		return item;
	}
}
