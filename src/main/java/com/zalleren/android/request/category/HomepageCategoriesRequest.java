/*
 * Fetches the home-page category list for the user's country. Every element of the returned array
 * is parsed with parseCategoryTree into the mSecondMenuList of one VelaHomeCategoryTreeBean, whose
 * own id and names are left blank. The country parameter is chosen from the saved preference
 * before the request is sent.
 */
package com.zalleren.android.request.category;

import android.text.TextUtils;

import com.zalleren.android.model.Country;
import com.zalleren.android.model.VelaHomeCategoryTreeBean;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusInfoJsonArrayRequest;
import com.zalleren.android.util.AppConfigUtil;
import com.zalleren.android.util.FileUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/*********************************************************************
* @ClassName: HomepageCategoriesRequest
* @Description: 首页获取分类
********************************************************************/
public class HomepageCategoriesRequest extends ZeusInfoJsonArrayRequest {

	private String mRequestId;
	private int mDepth;

	public HomepageCategoriesRequest(RequestResultListener resultListener) {
		super(RequestType.TYPE_VELAHOMEPAGECATEGORIES_GET, resultListener);
	}

	public void get(String categoryId, int depth) {
		mRequestId = categoryId;
		mDepth = depth;
		// 必填参数
		String countryCode = FileUtil.loadString("pref_country");
		if (TextUtils.isEmpty(countryCode)) {
			addRequiredParam("country", "USA");
		} else {
			HashMap<String, Country> countryMap = AppConfigUtil.getInstance().getCountryMap();
			Country country = countryMap.get(countryCode);
			if (country != null && !TextUtils.isEmpty(country.country_iso_code_2) && !TextUtils.isEmpty(country.country_iso_code_3)) {
				addRequiredParam("country", country.country_iso_code_3);
			} else {
				addRequiredParam("country", "USA");
			}
		}

		HttpManager.getInstance().get(this);
	}

	@Override
	protected String getRequestMethod() {
		return "/categories/VelaHomePageCategories";
	}

	@Override
	protected Object parseSuccessResult(Object responseObject) {
		VelaHomeCategoryTreeBean mCategoryTreeBean = new VelaHomeCategoryTreeBean();
		// 返回结果是jsonarray
		try {
			JSONArray outListInfo = (JSONArray) responseObject;
			mCategoryTreeBean.cid = "";
			mCategoryTreeBean.display_text = "";
			mCategoryTreeBean.category_name = "";
			int listlen = outListInfo.length();
			// No nudity filter is applied here, so every element goes into mSecondMenuList; a
			// failed element stops the loop but keeps the elements added before it.
			for (int i = 0; i < listlen; i++) {
				JSONObject secondInfoItem = (JSONObject) outListInfo.get(i);
				mCategoryTreeBean.mSecondMenuList.add(mCategoryTreeBean.parseCategoryTree(secondInfoItem));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mCategoryTreeBean;
	}
}
