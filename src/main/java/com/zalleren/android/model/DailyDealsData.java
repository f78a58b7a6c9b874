package com.zalleren.android.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The daily deals of the home page: one DealsItemList per entry of the reply's array.
 */
public class DailyDealsData {
	public ArrayList<DealsItemList> items_list = new ArrayList<DealsItemList>();

	public static class DealsItem {
		public String product_id;
		public String product_name;
		public String product_img;
		public String discount_text;
		public double final_price;
		public double listing_price;
	}

	public static class DealsItemList {
		public ArrayList<DealsItem> items = new ArrayList<DealsItem>();
	}

	/**
	 * Reads {"items":[{product_id, product_name, product_img, discount_text, final_price,
	 * listing_price}, ...]}. Null input or a missing "items" array gives null; non-object entries
	 * are skipped.
	 */
	public static DealsItemList parseItemList(JSONObject json) {
		JSONArray array = json == null ? null : json.optJSONArray("items");
		if (array == null) {
			return null;
		}
		DealsItemList list = new DealsItemList();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o == null) {
				continue;
			}
			DealsItem item = new DealsItem();
			item.product_id = o.optString("product_id");
			item.product_name = o.optString("product_name");
			item.product_img = o.optString("product_img");
			item.discount_text = o.optString("discount_text");
			item.final_price = o.optDouble("final_price", 0);
			item.listing_price = o.optDouble("listing_price", 0);
			list.items.add(item);
		}
		return list;
	}
}
