/*
 * Fetches a register token and returns it as a string; RegisterRequest sends this token as
 * register_token. The constructor calls setSid, and get sends a GET.
 */
package com.zalleren.android.request.user;

import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;

import org.json.JSONObject;

public class RegisterTokenRequest extends VelaJsonObjectRequest {

	public RegisterTokenRequest(RequestResultListener listener) {
		super(RequestType.TYPE_USER_REGISTER_TOKEN_GET, listener);
		setSid();
	}

	public void get() {
		HttpManager.getInstance().get(this);
	}

	@Override
	protected Object parseSuccessResult(Object object) {
		String tokenStr = null;
		try {
			JSONObject info = (JSONObject) object;
			// A missing field gives ""; a reply that fails the cast leaves the result null.
			tokenStr = info.optString("register_token");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tokenStr;
	}

	@Override
	protected String getRequestMethod() {
		return "vela.user.register.token.get";
	}
}
