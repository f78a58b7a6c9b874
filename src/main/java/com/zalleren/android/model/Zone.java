/*
 * Serializable zone record with id, country id, code and name.
 */
package com.zalleren.android.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Zone implements Serializable
{
	public String zone_id;
	public String country_id;
	public String zone_code;
	public String zone_name;


	public Zone()
	{
	}

	/**
	 * Null input leaves every field null; otherwise missing keys read as empty strings.
	 */
	public Zone(JSONObject jsonObj)
	{
		if (jsonObj != null)
		{
			zone_id = jsonObj.optString("zone_id");
			country_id = jsonObj.optString("country_id");
			zone_code = jsonObj.optString("zone_code");
			zone_name = jsonObj.optString("zone_name");
		}

	}

}
