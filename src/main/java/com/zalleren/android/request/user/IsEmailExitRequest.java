/*
 * Asks the server whether an account exists for an email and returns the answer as a Boolean. The
 * constructor calls setSid before any parameters are added; get adds the email and sends a GET.
 */
package com.zalleren.android.request.user;

import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;

import org.json.JSONObject;

public class IsEmailExitRequest extends VelaJsonObjectRequest {

	public IsEmailExitRequest(RequestResultListener listener) {
		super(RequestType.TYPE_USER_IS_EXISTS, listener);
		setSid();
	}

	public void get(String email) {
		this.addRequiredParam("email", email);
		HttpManager.getInstance().get(this);
	}

	@Override
	protected Object parseSuccessResult(Object object) {
		Boolean isExistBool = null;
		try {
			JSONObject info = (JSONObject) object;
			// A missing is_exist field reads as false; only a reply that fails the cast leaves the
			// result null.
			isExistBool = info.optBoolean("is_exist");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isExistBool;
	}

	@Override
	protected String getRequestMethod() {
		return "vela.user.isExists";
	}
}
