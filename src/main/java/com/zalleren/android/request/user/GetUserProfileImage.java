/*
 * Fetches a customer's profile photo path for a provider and records it in preferences. get adds
 * the stored session key, the customer id and the optional provider, then sends a GET.
 * parseSuccessResult sets pref_header_img_saved, writes a full image URL to pref_header_img_url,
 * and returns the raw photo_url.
 */
package com.zalleren.android.request.user;

import android.text.TextUtils;

import com.zalleren.android.match.MatchInterfaceFactory;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;
import com.zalleren.android.util.FileUtil;

import org.json.JSONObject;

public class GetUserProfileImage extends ZeusJsonObjectRequest {

	public GetUserProfileImage(RequestResultListener listener) {
		super(RequestType.TYPE_PROFILE_IMG_GET, listener);
	}

	public void get(String provider, int customerId) {
		this.addRequiredParam("sessionkey",
				FileUtil.loadString("pref_sessionkey"));
		this.addRequiredParam("customerId", customerId);
		this.addOptionalParam("provider", provider);
		HttpManager.getInstance().get(this);
	}

	@Override
	protected String getRequestMethod() {
		return "/users/profile/getUserProfileImage";
	}

	@Override
	protected Object parseSuccessResult(Object object) {

		String photo_url = null;

		try {
			JSONObject info = (JSONObject) object;

			photo_url = info.optString("photo_url");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The flag is true when no usable photo came back (an empty value or the string "null")
		// and false otherwise.
		if (TextUtils.isEmpty(photo_url) || "null".equals(photo_url)) {
			FileUtil.saveBoolean("pref_header_img_saved", true);
		} else {
			FileUtil.saveBoolean("pref_header_img_saved", false);
		}

		String saveHeaderImgUrl = null;

		if (!TextUtils.isEmpty(photo_url) && !"null".equals(photo_url)) {
			if (photo_url.startsWith("http")) {
				saveHeaderImgUrl = photo_url;
			} else {
				String imageHost = MatchInterfaceFactory.getMatchInterface()
						.getImageHost();
				saveHeaderImgUrl = imageHost + photo_url;
			}
		}

		// When no usable photo came back, null is passed as the URL.
		FileUtil.saveString("pref_header_img_url",
				saveHeaderImgUrl);

		return photo_url;
	}
}
