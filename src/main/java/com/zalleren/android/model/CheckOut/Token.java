/*
 * Serializable card token, either left empty or filled from a JSON object by key.
 */
package com.zalleren.android.model.CheckOut;

import java.io.Serializable;

import org.json.JSONObject;

public class Token implements Serializable
{
	public Token()
	{
	}

	/**
	 * Null input leaves all fields null; otherwise missing keys become empty strings. token_id
	 * stays text here, whereas CardToken parses it as an int.
	 */
	public Token(JSONObject jsonObj)
	{
		if (jsonObj != null)
		{
			token_id = jsonObj.optString("token_id");
			subscription_id = jsonObj.optString("subscription_id");
			pname = jsonObj.optString("pname");
			card_brand = jsonObj.optString("card_brand");
			card_type = jsonObj.optString("card_type");
			card_no = jsonObj.optString("card_no");
			pid = jsonObj.optString("pid");
		}
	}

	public String token_id;
	public String subscription_id;
	public String pname;
	public String card_brand;
	public String card_type;
	public String card_no;
	public String pid;
}
