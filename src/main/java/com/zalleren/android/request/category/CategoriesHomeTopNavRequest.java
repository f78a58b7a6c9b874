/*
 * Loads the home top-navigation categories and builds a ZeusTopNavCatsItem from them. The parser
 * prefers the "new_categories" array: if it is present and non-empty, its entries are filtered by
 * id, stored in new_categories and returned at once. Only otherwise is the "categories" array
 * read, without filtering, into categories. The no-argument constructor passes a null listener.
 */
package com.zalleren.android.request.category;

import com.zalleren.android.model.HomeTopNavData;
import com.zalleren.android.model.ZeusTopNavCatsItem;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoriesHomeTopNavRequest extends ZeusJsonObjectRequest {
	
	public CategoriesHomeTopNavRequest() {
		this(null);
	}

	public CategoriesHomeTopNavRequest(RequestResultListener delegate) {
		super(RequestType.TYPE_CATEGORIES_HOME_TOPNAV_GET, delegate);
	}

	public void get() {
		HttpManager.getInstance().get(this);
	}

	@Override
	protected String getRequestMethod() {
		return "/categories/topNavCategories";
	}
	
	
	@Override
	protected ZeusTopNavCatsItem parseSuccessResult(Object responseObject) {
		ZeusTopNavCatsItem retResult = null;
		
		try {
			JSONObject jobj = (JSONObject) responseObject;
			
			// The result is created before parsing, so a response with neither array still yields
			// a non-null ZeusTopNavCatsItem with no lists set; a failure after this point returns
			// it too.
			retResult = new ZeusTopNavCatsItem();
			JSONArray as = jobj.optJSONArray("new_categories");
			if (as != null) {
				int length = as.length();
				if (length > 0) {
					ArrayList<HomeTopNavData> al = new ArrayList<HomeTopNavData>(length);

					for (int i = 0; i < length; i++) {
						// getJSONObject and getString throw on a missing element or key, and
						// Integer.valueOf throws on a non-numeric id; either aborts the whole
						// parse into the catch, and entries read so far are lost because al is not
						// yet assigned. Example: "-100" is kept as "0", "-101" is dropped, "12" is
						// kept.
						JSONObject item = as.getJSONObject(i);
						
						HomeTopNavData nc = new HomeTopNavData();
						nc.categoryId = item.getString("categories_id");
						nc.categoryName = item.getString("categories_name");
						nc.categoryIcon = item.getString("categories_icon");
						// ids below -100 are skipped, -100 is mapped to "0"
						if (Integer.valueOf(nc.categoryId) >= -100) {
							if ("-100".equals(nc.categoryId)) {
								nc.categoryId = "0";
							}
							
							al.add(nc);
						}
					}
					
					retResult.new_categories = al;
					return retResult;
				}
			}

			as = jobj.optJSONArray("categories");
			if (as != null) {
				int length = as.length();
				if (length > 0) {
					ArrayList<HomeTopNavData> al = new ArrayList<HomeTopNavData>(length);

					for (int i = 0; i < length; i++) {
						JSONObject item = as.getJSONObject(i);
						
						HomeTopNavData nc = new HomeTopNavData();
						nc.categoryId = item.getString("categories_id");
						nc.categoryName = item.getString("categories_name");
						nc.categoryIcon = item.getString("categories_icon");
						
						al.add(nc);
					}
					
					retResult.categories = al;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retResult;
	}

}
