/*
 * Holds the SKU options returned for a product detail page, plus three nested types for
 * custom-option groups. parseCustomSku turns one JSON group into a CustomSku by building a
 * CustomSkuItem from each element of the group's "items" array.
 */
package com.zalleren.android.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 产品详情页拉去数据返回的SKU信息
 */
public class Sku {
	// Title
	public String title;
	public String mode;
	// name
	public String name;
	// parent_id
	public String parent_id;
	// allow_blank
	public String allow_blank;
	// sku_id默认会选中的一个Id
	public String sku_id;
	// mode_key
	public String mode_key;

	/**
	 * Neither this list nor child is filled by code in this class; both stay null until assigned.
	 */
	public ArrayList<Value> values;

	public ArrayList<CustomSku> child;
	public CustomImag custom_img;

	// 定制产品中的自定义类别
	public String custom_name;
	public String custom_price;
	public String custom_text;
	
	public static class CustomSkuItem {
		public String quantity;
		public String title;
		public String value_id;
		public int price = 0;
		public String sku_id;
		public String name;

		public CustomSkuItem() {
		}

		/**
		 * A null object leaves every String null and price at 0. A missing or non-numeric "price"
		 * also gives 0 through optInt, and missing text keys give empty strings.
		 */
		public CustomSkuItem(JSONObject object) {
			if (object != null) {
				quantity = object.optString("quantity");
				title = object.optString("title");
				value_id = object.optString("value_id");
				price = object.optInt("price");
				sku_id = object.optString("sku_id");
				name = object.optString("name");
			}
		}

	}

	public static class CustomImag {
		public String big;
		public String small;

		public CustomImag() {
		}

		public CustomImag(JSONObject object) {
			if (object != null) {
				big = object.optString("big");
				small = object.optString("small");
			}
		}

	}

	public static class CustomSku {
		public String title;
		public String mode_key;
		public ArrayList<Sku.CustomSkuItem> customSkuItems;
	}

	public static CustomSku parseCustomSku(JSONObject object) {
		if (object == null) {
			return null;
		}
		CustomSku cls = new CustomSku();
		cls.title = object.optString("title");
		cls.mode_key = object.optString("mode_key");
		// Items keep the array's order, one per element. An element that is not an object still
		// adds an item, built from null, with null text and price 0.
		ArrayList<CustomSkuItem> items = new ArrayList<Sku.CustomSkuItem>();
		JSONArray itemJsonArray = object.optJSONArray("items");
		for (int i = 0; i < itemJsonArray.length(); i++) {
			CustomSkuItem item = new CustomSkuItem(itemJsonArray.optJSONObject(i));
			items.add(item);
		}
		cls.customSkuItems = items;
		return cls;
	}

}
