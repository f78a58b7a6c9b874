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

/**
 * Products often bought together with the session's cart ("You might also like"), parsed into a
 * list of ProductInfo.
 */
public class BoughtTogetherGet extends ZeusJsonObjectRequest {

	public BoughtTogetherGet(RequestResultListener delegate) {
		super(RequestType.TYPE_BOUGHTTOGETHERS_GET, delegate);
	}

	/**
	 * The shipping country as ISO 3166 alpha-2 and alpha-3; fields is sent only when non-empty.
	 */
	public void get(String countryCode, String country, String fields) {
		addOptionalParam("country_code", countryCode);
		addOptionalParam("country", country);
		if (!TextUtils.isEmpty(fields)) {
			addOptionalParam("fields", fields);
		}
		HttpManager.getInstance().get(this);
	}

	@Override
	protected String getRequestMethod() {
		return "/boughttogethers/get";
	}

	/**
	 * Reads info.items, dropping blocked and unavailable products; null when the array is
	 * missing or empty or parsing fails.
	 */
	@Override
	protected Object parseSuccessResult(Object responseObject) {
		try {
			JSONArray jArray = ((JSONObject) responseObject).optJSONArray("items");
			if (jArray != null && jArray.length() != 0) {
				ArrayList<ProductInfo> list = new ArrayList<ProductInfo>(jArray.length());
				for (int i = 0; i < jArray.length(); i++) {
					ProductInfo pinfo = ProductInfo.parseItem(jArray.optJSONObject(i));
					if (!AppUtil.isNudityProduct(pinfo) && !AppUtil.isOutofStockOrSoldOut(pinfo)) {
						list.add(pinfo);
					}
				}
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
