/*
 * Requests a session id through vela.sys.sessionid.get, stores a non-empty "sid" under "pref_sid"
 * and returns it. Unlike the other requests here, its constructor does not call setSid.
 */
package com.zalleren.android.request.system;

import android.text.TextUtils;

import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;
import com.zalleren.android.util.FileUtil;

import org.json.JSONObject;

public class SessionIdRequest extends VelaJsonObjectRequest {
	public SessionIdRequest(RequestResultListener listener) {
		super(RequestType.TYPE_SYS_SID_GET, listener);	
	}
	
	public SessionIdRequest() {
		this(null);
	}
	
	public void get() {
		HttpManager.getInstance().get(this);
	}

	@Override
	protected String getRequestMethod() {
		return "vela.sys.sessionid.get";
	}

	@Override
	protected Object parseSuccessResult(Object result) {
		String sid = null;
		try {
			JSONObject json = (JSONObject)result;	
			sid = json.optString("sid");
			// An absent sid makes optString return an empty string, which is neither saved nor
			// returned; the stored value stays as it was and null is returned.
			if (!TextUtils.isEmpty(sid)) {
			    FileUtil.saveString("pref_sid", sid);
			    return sid;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
			
		return null;
	}
}
