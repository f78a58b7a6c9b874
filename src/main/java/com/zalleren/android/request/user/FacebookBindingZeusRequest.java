/*
 * Signs in through the FACEBOOK social endpoint with an access token and returns a FaceBookModel
 * holding the session key and email from the reply. send adds the token, plus the email and
 * provider user id when they are non-null, then posts. When the reply carries a session key,
 * parsing also hands it to handleSessionKey, registers the device, runs continuous login and
 * uploads local favorites. GoogleBingdingZeusRequest and LoginRequest run the same sequence.
 */
package com.zalleren.android.request.user;

import android.text.TextUtils;

import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.model.FaceBookModel;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.LocalFavorites;

import org.json.JSONObject;

public class FacebookBindingZeusRequest extends ZeusJsonObjectRequest {
    private static final ILogger LOGGER = LoggerFactory.getLogger("FacebookBindingRequest");

    public FacebookBindingZeusRequest(RequestResultListener listener) {
        super(RequestType.TYPE_UESR_SOCIAL_FACEBOOK_LOGIN, listener);
    }

    public void send(String accessToken, String email, String providerUserId) {
        this.addRequiredParam("accessToken", accessToken);
        // A null email or id is left out rather than sent.
        if (email != null) {
            this.addOptionalParam("email", email);
        }
        if (providerUserId != null) {
            this.addOptionalParam("providerUserId", providerUserId);
        }
        HttpManager.getInstance().post(this);
    }

    @Override
    protected String getRequestMethod() {
        return "/socials/FACEBOOK/put";
    }

    @Override
    protected Object parseSuccessResult(Object object) {

        FaceBookModel model;
        try {
            JSONObject info = (JSONObject) object;
            String sessionKey = info.optString("sessionkey");
            String email = info.optString("email");
            model = new FaceBookModel();
            model.session = sessionKey;
            model.email = email;
            // Without a session key, the model is still returned with an empty session and email
            // as read, and none of the login steps run.
            if (!TextUtils.isEmpty(sessionKey)) {
                AppUtil.handleSessionKey(AppUtil.getAppContext(),
                        1, sessionKey);
                AppUtil.registerDevice(AppUtil.getAppContext());
                AppUtil.continuousLogin(AppUtil.getAppContext());

                LocalFavorites.getInstance().upload();
            }
        } catch (Exception e) {
            // Any failure, including a non-object reply, returns null, even if some of the login
            // steps already ran.
            model = null;
            e.printStackTrace();
        }
        return model;
    }
}
