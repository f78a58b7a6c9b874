/*
 * Posts a profile image URL for a customer to the updateUserProfileImage path, sending the stored
 * pref_sessionkey and the customer id as required parameters and the URL as an optional one.
 * Unlike SaveUserProfileImage, success changes no stored preference and passes null to the
 * listener.
 */
package com.zalleren.android.request.user;

import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;
import com.zalleren.android.util.FileUtil;

public class UpdateUserProfileImage extends ZeusJsonObjectRequest {
    public UpdateUserProfileImage(RequestResultListener listener) {
        super(RequestType.TYPE_PROFILE_IMG_UPDATE, listener);
    }

    public void post(String profileImgUrl, int customer) {
        addRequiredParam("sessionkey", FileUtil.loadString("pref_sessionkey"));
        addRequiredParam("customerId", customer);
        addOptionalParam("profileImageUrl", profileImgUrl);
        HttpManager.getInstance().post(this);
    }

    @Override
    protected String getRequestMethod() {
        return "/users/profile/updateUserProfileImage";
    }

    @Override
    protected Object parseSuccessResult(Object object) {
        return null;
    }
}
