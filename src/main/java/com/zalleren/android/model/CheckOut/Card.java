/*
 * Serializable card description, either left empty or filled from a JSON object by reading each
 * field by its key.
 */
package com.zalleren.android.model.CheckOut;

import java.io.Serializable;

import org.json.JSONObject;

public class Card implements Serializable
{
	public String card_id;
	public String card_code;
	public String card_name;
	public String card_brand;
	public String card_type;
	public int card_icon;
	public String card_class;

	public Card()
	{
	}

	/**
	 * Null input leaves every field at its default; otherwise missing string keys become empty
	 * strings and a missing card_icon becomes 0, as org.json opt methods do.
	 */
	public Card(JSONObject jsonObj)
	{
		if (jsonObj != null)
		{
			card_id = jsonObj.optString("card_id");
			card_code = jsonObj.optString("card_code");
			card_name = jsonObj.optString("card_name");
			card_brand = jsonObj.optString("card_brand");
			card_type = jsonObj.optString("card_type");
			card_icon = jsonObj.optInt("card_icon");
			card_class = jsonObj.optString("card_class");
		}
	}
}
