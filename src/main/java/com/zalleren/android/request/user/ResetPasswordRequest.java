/*
 * Sends the password-forget call as a GET carrying the given email and, on success, reads a
 * sessionkey string from the JSON reply. A non-empty key is passed to AppUtil.handleSessionKey
 * with the first argument 1. The key itself becomes the result the base class hands to the
 * listener, and any failure while parsing yields null instead.
 */
package com.zalleren.android.request.user;

import android.text.TextUtils;

import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;
import com.zalleren.android.util.AppUtil;

import org.json.JSONObject;

public class ResetPasswordRequest extends VelaJsonObjectRequest {

    private static final ILogger logger = LoggerFactory.getLogger("ResetPasswordRequest");

    public ResetPasswordRequest(RequestResultListener listener) {
        super(RequestType.TYPE_USER_PASSWORD_FORGET, listener);
        setSid();
    }

    public void get(String email) {
        addRequiredParam("email", email);
        HttpManager.getInstance().get(this);
    }

    @Override
    protected Object parseSuccessResult(Object object) {
        String sessionKey = null;
        try {
            JSONObject jo = (JSONObject) object;
            sessionKey = jo.optString("sessionkey");
            // optString returns an empty string when sessionkey is absent, so only a key that is
            // actually present reaches handleSessionKey.
            if (!TextUtils.isEmpty(sessionKey)) {
                AppUtil.handleSessionKey(1, sessionKey);
            }
            logger.v("sessionKey: " + sessionKey);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed cast or any other exception ends here, so the caller gets null rather than
            // a partial key.
            sessionKey = null;
        }
        return sessionKey;
    }

    @Override
    protected String getRequestMethod() {
        return "vela.user.password.forget";
    }
}
