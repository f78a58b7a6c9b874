/*
 * Fetches the chain of categories on the path to one category id. get() stores the id for the URL
 * path and adds categoryId and the device language. parseRequestResult takes the array at
 * info.categories_path into result.info, and parseSuccessResult turns that array into CategoryPath
 * items.
 */
package com.zalleren.android.request.category;

import com.zalleren.android.model.CategoryPath;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResult;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoriesPathRequest extends ZeusJsonObjectRequest {
	/**
	 * get() assigns this before handing the request to HttpManager, so getRequestMethod() builds
	 * the path from the id just passed in, e.g. "12" gives "/categories/12/path".
	 */
	private String mRequestId;

	public CategoriesPathRequest(RequestResultListener delegate) {
		super(RequestType.TYPE_CATEGORIES_PATH_GET, delegate);
	}

	public void get(String categoryId) {
		mRequestId = categoryId;
	    // 必填参数
		addRequiredParam("categoryId", categoryId);
		// Locale.getLanguage() returns the language code alone, e.g. "en", without a country part.
		addRequiredParam("language", Locale.getDefault().getLanguage());
		
		HttpManager.getInstance().get(this);
	}

	@Override
	protected String getRequestMethod() {
		return "/categories/" + mRequestId + "/path";
	}
	
	@Override
	protected Object parseSuccessResult(Object responseObject) {
		
	   ArrayList<CategoryPath> mSecondMenuList = null;
		
		// 返回结果需要重写,因为返回是jsonarray
		if (responseObject == null) {
			return null;
		} else {
			
			// 获取数据
			mSecondMenuList = new ArrayList<CategoryPath>();
			try {
				JSONArray JsonArray = (JSONArray) responseObject;
				JSONObject info = null;
				// An error on one element stops the loop but keeps the items already collected, so
				// a partial list can be returned.
				for (int x = 0 ; x < JsonArray.length() ;x++) {
					info = (JSONObject) JsonArray.get(x);
					if (info != null) {
						CategoryPath item = new CategoryPath();
						item.categories_id = info.getString("categories_id");
						item.categories_name = info.getString("categories_name");
						mSecondMenuList.add(item);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mSecondMenuList;
	}
	
	@Override
	protected RequestResult parseRequestResult(JSONObject jobjRes) {
		RequestResult result = null;
		try {
			result = new RequestResult();
			result.code = jobjRes.optInt("code");
			result.result = jobjRes.optString("result");
			// Only the exact result string "success" reads info; any other value, including the
			// empty string from a missing key, records error_msg instead.
			if ("success".equals(result.result)) {
				JSONObject info = jobjRes.getJSONObject("info");
				result.info = info.getJSONArray("categories_path");
			} else {
				result.errorMsg = jobjRes.optString("error_msg");
			}
		} catch (Exception e) {
			// On any failure a fresh, empty RequestResult replaces the partial one, so this method
			// never returns null.
			e.printStackTrace();
			result = new RequestResult();
		}
		
		return result;
	}
}
