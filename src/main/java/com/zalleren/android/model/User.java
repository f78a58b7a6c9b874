/*
 * Builds a User from a profile JSON object by mapping keys onto string fields. It returns null for
 * null input or if building fails.
 */
package com.zalleren.android.model;

import java.io.Serializable;

import org.json.JSONObject;

public class User implements Serializable {

	public String user_id;
	public String user_group_id;
	public String email;
	public String firstname;
	public String lastname;
	public String gender;
	public String nick;
	public String describes;
	
	public String company;
	public String  default_billing_address_id;
	public String default_shipping_address_id;
	public String default_country_id;

	public static User parseJsonObject(JSONObject user_info) {

		if (user_info == null) {
			return null;
		}

		User user;
		try {
			user = new User();
			user.user_id = user_info.optString("user_id");
			// The group id comes from the "customerGroup" key, not from "user_group_id".
			user.user_group_id = user_info.optString("customerGroup");
			user.email = user_info.optString("email");
			user.firstname = user_info.optString("firstname");
			user.lastname = user_info.optString("lastname");
			user.gender = user_info.optString("gender");
			// Only the exact string "0" maps to "men". Any other value, including the empty string
			// from a missing key, maps to "Women", so the raw code is not kept.
			if("0".equals(user.gender)){
				user.gender="men";
			}else{
				user.gender="Women";
			}
			user.nick = user_info.optString("nick");
			user.describes = user_info.optString("describes");
			user.company = user_info.optString("company");
			user.default_billing_address_id=user_info.optString("default_billing_address_id");
			user.default_shipping_address_id=user_info.optString("default_shipping_address_id");
			user.default_country_id=user_info.optString("default_country_id");
			return user;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
