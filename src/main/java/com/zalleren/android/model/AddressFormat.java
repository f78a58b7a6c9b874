package com.zalleren.android.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * An address as the server formats it for display. Passed to AddressActivity as "EditAddress".
 */
public class AddressFormat implements Serializable {
	public String address_book_id;
	public String address_type;
	public String full_name;
	public String full_address;
	public String full_address_extra;
	public String country_title;
	public String full_phone;
	public String single_line_address;
	public boolean is_valid;

	public AddressFormat() {
	}

	/**
	 * Missing keys become empty strings and is_valid false; a null json leaves every field unset.
	 */
	public AddressFormat(JSONObject json) {
		if (json != null) {
			address_book_id = json.optString("address_book_id");
			address_type = json.optString("address_type");
			full_name = json.optString("full_name");
			full_address = json.optString("full_address");
			full_address_extra = json.optString("full_address_extra");
			country_title = json.optString("country_title");
			full_phone = json.optString("full_phone");
			single_line_address = json.optString("single_line_address");
			is_valid = json.optBoolean("is_valid");
		}
	}
}
