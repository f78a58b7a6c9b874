/*
 * Asks the server whether the current session is still logged in and calls AppUtil.logOff when the
 * reply's is_login flag is false. The listener always receives null, so the request's only effect
 * is that logoff.
 */
package com.zalleren.android.request.user;

import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;
import com.zalleren.android.util.AppUtil;

import org.json.JSONObject;

public class UserIsLoginRequest extends VelaJsonObjectRequest {

    public UserIsLoginRequest(RequestResultListener listener) {
        super(RequestType.TYPE_USER_ISLOGIN, listener);
        setSid();
    }

    public void get() {
        HttpManager.getInstance().get(this);
    }

    @Override
    protected Object parseSuccessResult(Object object) {
        try {
            JSONObject jo = (JSONObject) object;
            // optBoolean returns false when is_login is missing, so a reply without the field also
            // logs the user off.
            boolean isLogin = jo.optBoolean("is_login");
            if(!isLogin){
                AppUtil.logOff();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected String getRequestMethod() {
        return "vela.user.isLogin";
    }
}
