/*
 * Fetches the slim banner for a category in the user's saved language and parses the reply's
 * "slimbanner" object into a SlimBanner. Country params are added once in the constructor, get
 * adds cid and language and then dispatches, and parseSuccessResult builds the result.
 */
package com.zalleren.android.request.promotion;

import android.text.TextUtils;

import com.zalleren.android.model.SlimBanner;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;
import com.zalleren.android.util.FileUtil;

import org.json.JSONObject;

public class SlimBannerByCatetoryRequest extends ZeusJsonObjectRequest {
	public SlimBannerByCatetoryRequest(RequestResultListener resultListener) {
		super(RequestType.TYPE_SLIMBANNER_BYCATEGORY_GET, resultListener);
		// Added at construction, so these params go out together with the ones get adds later.
		addCountryOptionalParams();
	}

	/**
	 * to make the request to get the slim banner of given category
	 * 
	 * @param cid
	 */
	public void get(String cid) {
		String language = FileUtil.loadString("pref_language");
		int cidIntValue = 0;
		// A null or empty cid is sent as 0; any other text must be a whole number, so "37" becomes
		// 37, while "abc" makes parseInt throw NumberFormatException out of get before anything is
		// sent.
		if (cid != null && !"".equals(cid)) {
			cidIntValue = Integer.parseInt(cid);
		}
		addRequiredParam("cid", cidIntValue);
		// A language that was never saved (null or empty) falls back to "en".
		if (TextUtils.isEmpty(language)) {
			language = "en";
		}
		addRequiredParam("language", language);
		HttpManager.getInstance().get(this);
	}

	@Override
	protected Object parseSuccessResult(Object resultJSON) {
		// optJSONObject gives null when "slimbanner" is absent or not an object, and that null is
		// passed straight to parseSlimBanner.
		JSONObject slimBannerJson = ((JSONObject) resultJSON).optJSONObject("slimbanner");
		SlimBanner slimBanner = SlimBanner.parseSlimBanner(slimBannerJson);
		return slimBanner;
	}

	@Override
	protected String getRequestMethod() {
		return "/promotions/getSlimBannerByCategory";
	}
}
