/*
 * Logs the user out through vela.user.logoff with a plain GET after setSid, and passes the server
 * reply through unchanged.
 */
package com.zalleren.android.request.user;

import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;

public class LogoutRequest extends VelaJsonObjectRequest {

	public LogoutRequest(RequestResultListener listener) {
		super(RequestType.TYPE_USER_LOGOFF, listener);
		setSid();
	}

	public void get() {
		HttpManager.getInstance().get(this);
	}

	@Override
	protected Object parseSuccessResult(Object object) {
		return object;
	}

	@Override
	protected String getRequestMethod() {
		return "vela.user.logoff";
	}
}
