/*
 * Fetches a recently viewed product list from the Zeus endpoint and turns the response's "items"
 * array into ProductInfo objects. Items that the AppUtil checks flag as nudity, or as out of stock
 * or sold out, are dropped. The constructor adds the country parameters, get() adds view_items and
 * an optional fields value and hands the request to HttpManager, and parseSuccessResult later
 * builds the list.
 */
package com.zalleren.android.request.boughttogether;

import android.text.TextUtils;

import com.zalleren.android.model.ProductInfo;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;
import com.zalleren.android.util.AppUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecentlyViewGetRequest extends ZeusJsonObjectRequest {

	public RecentlyViewGetRequest(RequestResultListener delegate) {
		super(RequestType.TYPE_BOUGHTTOGETHERS_RECENTLYVIEW_GET, delegate);
		
		addCountryOptionalParams();
	}
	
	/**
	 * view_items is always added, even when it is empty or null; fields is added only when
	 * TextUtils reports it non-empty.
	 */
	public void get(String view_items, String fields) {
		addOptionalParam("view_items", view_items);
		if (!TextUtils.isEmpty(fields)) {
			addOptionalParam("fields", fields);
		}
		
		HttpManager.getInstance().get(this);
	}

	@Override
	protected String getRequestMethod() {
		return "/boughttogethers/recentlyview/get";
	}

	@Override
	protected Object parseSuccessResult(Object responseObject) {
		try {
			JSONObject jobj = (JSONObject) responseObject;
			JSONArray jArray = jobj.optJSONArray("items");
			if (jArray != null) {
				int length = jArray.length();
				// A missing or empty "items" array falls through to return null rather than an
				// empty list, while a non-empty array whose items are all filtered out returns an
				// empty list.
				if (length != 0) {
					ArrayList<ProductInfo> list = new ArrayList<ProductInfo>(length);
					
					for (int i=0; i<length; i++) {
						JSONObject item = jArray.optJSONObject(i);
						ProductInfo pinfo = ProductInfo.parseItem(item);
						
						if ( !AppUtil.isNudityProduct(pinfo) 
								&& !AppUtil.isOutofStockOrSoldOut(pinfo)) {
							list.add(pinfo);
						}
					}
					return list;
				}
			}
		} catch (Exception e) {
			// Any exception, such as a failed cast of a response that is not a JSONObject, is
			// logged and the method returns null.
			e.printStackTrace();
		}
		return null;
	}
}
