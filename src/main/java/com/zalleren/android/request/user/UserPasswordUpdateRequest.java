/*
 * Posts the old password, the new password and its confirmation as body parameters to the
 * password-update method. The reply's update_status flag is handed to the listener as a Boolean,
 * and the two new values are sent as given, without being compared.
 */
package com.zalleren.android.request.user;

import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;

import org.json.JSONObject;

public class UserPasswordUpdateRequest extends VelaJsonObjectRequest {

    public UserPasswordUpdateRequest(RequestResultListener listener) {
        super(RequestType.TYPE_USER_PASSWORD_UPDATE, listener);
        setSid();
    }

    public void send(String oldPwd, String newPwd, String confirmPwd) {
        addBodyParam("old_pwd", oldPwd);
        addBodyParam("new_pwd", newPwd);
        addBodyParam("confirm_new_pwd", confirmPwd);
        HttpManager.getInstance().post(this);
    }

    @Override
    protected Object parseSuccessResult(Object object) {
        JSONObject jo = (JSONObject) object;
        // A missing update_status reads as false.
        return jo.optBoolean("update_status");
    }

    @Override
    protected String getRequestMethod() {
        return "vela.user.password.update";
    }
}
