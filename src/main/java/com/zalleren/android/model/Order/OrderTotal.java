/*
 * Holds one line of an order's totals, with amounts kept as the strings the server sends.
 */
package com.zalleren.android.model.Order;

import java.io.Serializable;

import org.json.JSONObject;

public class OrderTotal implements Serializable {
	public String ot_id;
	public String ot_code;
	public String name;
	public String title;
	public String description;
	public String price;
	public String base_price;
	public String currency;
	public int position;

	public OrderTotal() {
	}

	/**
	 * A null json leaves the strings null and position 0. Order keeps totals in array order and
	 * does not sort them by position.
	 */
	public OrderTotal(JSONObject json) {
		if (json != null) {
			ot_id = json.optString("ot_id");
			ot_code = json.optString("ot_code");
			name = json.optString("name");
			title = json.optString("title");
			description = json.optString("description");
			price = json.optString("price");
			base_price = json.optString("base_price");
			currency = json.optString("currency");
			position = json.optInt("position");
		}
	}
}
