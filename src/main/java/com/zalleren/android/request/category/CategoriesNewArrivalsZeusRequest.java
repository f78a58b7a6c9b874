/*
 * Fetches the new-arrival product ids for one category, with brandId fixed at -1 and count at 24,
 * and returns them as a String array.
 */
package com.zalleren.android.request.category;

import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoriesNewArrivalsZeusRequest extends ZeusJsonObjectRequest {

	public CategoriesNewArrivalsZeusRequest(RequestResultListener delegate) {
		super(RequestType.TYPE_CATEGORIES_NEW_ARRIVAL, delegate);
	}

	public void get(String categoryId) {
		// 必填参数
		addRequiredParam("categoryId", categoryId);
		addRequiredParam("brandId", -1);
		addRequiredParam("count", 24);
		
		HttpManager.getInstance().get(this);
	}

	@Override
	protected String getRequestMethod() {
		return "/categories/newarrivals";
	}
	
	@Override
	protected Object parseSuccessResult(Object responseObject) {
		
		String[] arrIds = null;
		
		JSONObject jobj = (JSONObject) responseObject;
		if (jobj == null) {
			return null;
		}

		JSONArray as = jobj.optJSONArray("newArrivalProductsId");
		
		// The array is sized from "total", not from the length of newArrivalProductsId; a missing
		// or zero total gives an empty array, and optString returns "" for an index past the
		// array's end.
		int total = jobj.optInt("total");
		arrIds = new String[total];
		
		for (int i = 0; i < total; i++) {
			arrIds[i] = as.optString(i);
		}
		
		return arrIds;
	}
}
