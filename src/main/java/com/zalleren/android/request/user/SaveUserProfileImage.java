/*
 * Posts a profile image URL for a customer, with the session key read from the preference
 * pref_sessionkey and the customer id as required parameters and the URL as an optional one. On
 * success it sets the pref_header_img_saved flag to false and returns null, so the listener
 * receives no payload.
 */
package com.zalleren.android.request.user;

import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;
import com.zalleren.android.util.FileUtil;

public class SaveUserProfileImage extends ZeusJsonObjectRequest {
    public SaveUserProfileImage(RequestResultListener listener) {
        super(RequestType.TYPE_PROFILE_IMG_SAVE, listener);
    }

    public void post(String profileImgUrl, int customer) {
        addRequiredParam("sessionkey", FileUtil.loadString("pref_sessionkey"));
        addRequiredParam("customerId", customer);
        addOptionalParam("profileImageUrl", profileImgUrl);
        HttpManager.getInstance().post(this);
    }

    @Override
    protected String getRequestMethod() {
        return "/users/profile/saveUserProfileImage";
    }

    @Override
    protected Object parseSuccessResult(Object object) {
        FileUtil.saveBoolean("pref_header_img_saved", false);
        return null;
    }

}
