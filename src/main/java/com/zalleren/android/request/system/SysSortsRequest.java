/*
 * Parses the vela.sys.sorts.get reply and saves its three sort arrays as JSON text under keys of
 * the same names. It returns whether all three were saved. SortItem is a serializable pair of
 * display text and code.
 */
package com.zalleren.android.request.system;

import com.zalleren.android.request.VelaJsonObjectRequest;
import com.zalleren.android.util.FileUtil;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class SysSortsRequest extends VelaJsonObjectRequest {
	/**
	 * Protected and built with a null type and listener, and the class offers no get method, so it
	 * can only be created from its package or from subclasses.
	 */
	protected SysSortsRequest() {
		super(null, null);		
	}

	@Override
	protected String getRequestMethod() {
		return "vela.sys.sorts.get";
	}

	@Override
	protected Object parseSuccessResult(Object result) {
		Boolean success = false;
		try {
			JSONObject json = (JSONObject)result;
			// getJSONObject and getJSONArray throw when a key is missing, leaving success false;
			// arrays saved before the missing one stay stored, so a reply lacking "search_sorts"
			// still saves the other two.
			json = json.getJSONObject("sorts");
			
			JSONArray jsonArray = json.getJSONArray("ns_sorts");
			FileUtil.saveString("ns_sorts", jsonArray.toString());
			
			jsonArray = json.getJSONArray("category_sorts");
			FileUtil.saveString("category_sorts", jsonArray.toString());
			
			
			jsonArray = json.getJSONArray("search_sorts");
			FileUtil.saveString("search_sorts", jsonArray.toString());
				
			success = true;
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return success;
	}
	
	public static class SortItem implements Serializable {
	    public String text;
	    public String code;
	    
	    public SortItem(String text, String code) {
	    	this.text = text;
	    	this.code = code;
	    }
	}
}
