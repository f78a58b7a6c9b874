/*
 * Logs in with email and password and returns the session key from the reply. The constructor
 * calls setSid, and get posts the request. When the key is non-empty, it runs the shared sequence:
 * handleSessionKey, device registration, continuous login and the local favorites upload.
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
import com.zalleren.android.util.LocalFavorites;

import org.json.JSONObject;

public class LoginRequest extends VelaJsonObjectRequest {
    private static final ILogger LOGGER = LoggerFactory.getLogger("LoginRequest");

    public LoginRequest(RequestResultListener listener) {
        super(RequestType.TYPE_USER_LOGIN, listener);
        setSid();
    }

    public void get(String email, String passwd) {
        this.addRequiredParam("email", email);
        // The password goes into the body parameters, not the required parameters used for the
        // email.
        this.addBodyParam("pwd", passwd);
        HttpManager.getInstance().post(this);
    }

    @Override
    protected Object parseSuccessResult(Object object) {
        String sessionKey = null;
        try {
            JSONObject info = (JSONObject) object;
            sessionKey = info.optString("sessionkey");
            if (!TextUtils.isEmpty(sessionKey)) {
                AppUtil.handleSessionKey(AppUtil.getAppContext(),
                        1, sessionKey);
                AppUtil.registerDevice(AppUtil.getAppContext());
                AppUtil.continuousLogin(AppUtil.getAppContext());

                LocalFavorites.getInstance().upload();
            }
            // Logs only whether a key arrived, never the key itself.
            LOGGER.v("sessionKey received = " + !TextUtils.isEmpty(sessionKey));
        } catch (Exception e) {
            // Any failure returns null; an absent key returns "".
            e.printStackTrace();
            sessionKey = null;
        }
        return sessionKey;
    }

    @Override
    protected String getRequestMethod() {
        return "vela.user.login";
    }
}
