/*
 * Holds a nickname and a default name read from JSON.
 */
package com.zalleren.android.model;

import java.io.Serializable;

import org.json.JSONObject;

public class NickNameAndDefaultName implements Serializable
{
	public String nickname;
    public String default_name;
	
	public static NickNameAndDefaultName parseProductPhotoItem(JSONObject jasonInfo)
	{
	    // A null object gives null. Missing keys become empty strings through the given defaults.
	    if (jasonInfo == null)
	        return null;
	    
		NickNameAndDefaultName item = new NickNameAndDefaultName();
		try
		{
			item.nickname = jasonInfo.optString("nickname", "");
			item.default_name = jasonInfo.optString("default_name", "");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return item;
	}
}
