/*
 * Changes the user's nickname on the server and caches the name the server returns. send adds the
 * stored session key, the nickname and the country parameters, then posts. parseSuccessResult
 * reads nickname back and saves it under pref_nickname_or_defaultname, the same key
 * GetNickNameAndDefaultNameRequest writes.
 */
package com.zalleren.android.request.user;

import android.text.TextUtils;

import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;
import com.zalleren.android.util.FileUtil;

import org.json.JSONObject;

public class EditNickNameRequest extends ZeusJsonObjectRequest {

	public EditNickNameRequest(RequestResultListener listener) {
		super(RequestType.TYPE_NICKNAME_EDIT, listener);
	}

	public void send(String nickName) {
		this.addRequiredParam("sessionkey",
				FileUtil.loadString("pref_sessionkey"));
		this.addRequiredParam("app_secret", "YOUR_APP_SECRET");
		this.addRequiredParam("nickname", nickName);
		this.addCountryOptionalParams();
		HttpManager.getInstance().post(this);
	}

	@Override
	protected String getRequestMethod() {
		return "/users/nickname/edit";
	}

	@Override
	protected Object parseSuccessResult(Object object) {
		String nickName = "";
		try {
			JSONObject info = (JSONObject) object;
			// The server's value is what gets saved and returned, not the value that was sent.
			nickName = info.optString("nickname", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An empty reply value, or a parse failure, leaves the cached name unchanged and returns
		// "".
		if (!TextUtils.isEmpty(nickName)) {
			FileUtil.saveString("pref_nickname_or_defaultname", nickName);
		}
		return nickName;
	}
}
