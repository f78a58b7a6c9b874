/*
 * Loads the user's recommended profile, caches birthday and gender in preferences, and returns the
 * raw reply unchanged. post adds the stored session key, but it sends the request through
 * HttpManager's get.
 */
package com.zalleren.android.request.user;

import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;
import com.zalleren.android.util.FileUtil;

import org.apache.http.util.TextUtils;
import org.json.JSONObject;

public class LoadUserRecommendProfile extends ZeusJsonObjectRequest {

	public LoadUserRecommendProfile(RequestResultListener listener) {
		super(RequestType.TYPE_PROFILE_RECOMMEND_GET, listener);
	}

	public void post() {
		this.addRequiredParam("sessionkey",
				FileUtil.loadString("pref_sessionkey"));
		HttpManager.getInstance().get(this);
	}

	@Override
	protected String getRequestMethod() {
		return "/users/profile/getUserRecommendProfile";
	}

	@Override
	protected Object parseSuccessResult(Object object) {
		// There is no try here, so a non-object reply throws from this cast.
		JSONObject profile = (JSONObject) object;

		if (profile != null) {

			String birthday = profile.optString("birth");
			// Empty values and the literal "null", in any case, are skipped, so a previously
			// stored birthday is kept.
			if (!TextUtils.isEmpty(birthday) && !"null".equalsIgnoreCase(birthday)) {
				FileUtil.saveString("pref_birthday", birthday);
			}

			String gener = profile.optString("gender");
			if (!TextUtils.isEmpty(gener) && !"null".equalsIgnoreCase(gener)) {
				// For example, "male" is saved as Male and "female" as Female; any value that does
				// not start with "m" becomes Female.
				if ( gener.startsWith("m")) {
					FileUtil.saveString("pref_gender", "Male");
				}else {
					FileUtil.saveString("pref_gender", "Female");
				}
			}
		}

		return object;
	}
}
