/*
 * Holds one cart line as read from a JSON object of the cart reply; parseCartItem fills it field
 * by field with the org.json opt getters, so an absent or unreadable key yields a default value
 * instead of an exception.
 */
package com.zalleren.android.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One line of the shopping cart (or a special offer). display_skus keeps the JSON text of the
 * chosen SKUs; is_show_all_skus is only the cart screen's expanded state.
 */
public class CartItem {
	public String cart_item_id;
	public String cart_item_key;
	public String master_item_keys;
	public String item_id;
	public String item_name;
	public String item_title;
	public String thumbnail_img_url;
	public String currency;
	public double original_price;
	public double sale_price;
	public double save_price;
	public double total_price;
	public int item_qty;
	public int qty_order_min;
	public int qty_order_max;
	public String display_skus;
	public boolean is_discount;
	public int discount;
	public String discount_end_date;
	public boolean is_free_gift;
	public boolean is_special_offer;
	public boolean is_group_buying;
	public String groupbuy_validate_status;
	public ArrayList<String> cart_item_icons = new ArrayList<String>();
	public boolean is_show_all_skus;

	/**
	 * Returns null only for null input; missing keys give empty strings, 0 and false.
	 */
	public static CartItem parseCartItem(JSONObject json) {
		if (json == null) {
			return null;
		}
		CartItem item = new CartItem();
		item.cart_item_id = json.optString("cart_item_id");
		item.cart_item_key = json.optString("cart_item_key");
		// Only this string field falls back to null; every other string field becomes "" when its
		// key is absent, so callers can test master_item_keys for null.
		item.master_item_keys = json.optString("master_item_keys", null);
		item.item_id = json.optString("item_id");
		item.item_name = json.optString("item_name");
		item.item_title = json.optString("item_title");
		item.thumbnail_img_url = json.optString("thumbnail_img_url");
		item.currency = json.optString("currency");
		// A missing price becomes 0, and so does a value optDouble cannot read as a number.
		item.original_price = json.optDouble("original_price", 0);
		item.sale_price = json.optDouble("sale_price", 0);
		item.save_price = json.optDouble("save_price", 0);
		item.total_price = json.optDouble("total_price", 0);
		// optInt with no fallback gives 0 for a missing key and converts a numeric string such as
		// "3" to 3.
		item.item_qty = json.optInt("item_qty");
		item.qty_order_min = json.optInt("qty_order_min");
		item.qty_order_max = json.optInt("qty_order_max");
		item.display_skus = json.optString("display_skus");
		item.is_discount = json.optBoolean("is_discount");
		item.discount = json.optInt("discount");
		item.discount_end_date = json.optString("discount_end_date");
		item.is_free_gift = json.optBoolean("is_free_gift");
		item.is_special_offer = json.optBoolean("is_special_offer");
		item.is_group_buying = json.optBoolean("is_group_buying");
		item.groupbuy_validate_status = json.optString("groupbuy_validate_status");
		// The icons list starts empty from its initializer, so a missing array leaves an empty
		// list rather than null; each entry is taken as text.
		JSONArray icons = json.optJSONArray("cart_item_icons");
		if (icons != null) {
			for (int i = 0; i < icons.length(); i++) {
				item.cart_item_icons.add(icons.optString(i));
			}
		}
		return item;
	}
}
