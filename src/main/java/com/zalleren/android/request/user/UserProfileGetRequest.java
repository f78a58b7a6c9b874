/*
 * Fetches the signed-in user's profile, builds a User from the reply's user object and returns it
 * to the listener. Along the way it gives the user id to Track as the customer id and stores the
 * user id, the group id and, when present, the email in preferences.
 */
package com.zalleren.android.request.user;

import android.text.TextUtils;

import com.zalleren.android.model.User;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;
import com.zalleren.android.util.FileUtil;
import com.zalleren.android.util.Track;

import org.json.JSONObject;

public class UserProfileGetRequest extends VelaJsonObjectRequest {

    public UserProfileGetRequest(RequestResultListener listener) {
        super(RequestType.TYPE_USER_PROFILE_GET, listener);
        setSid();
    }

    public void get() {
        HttpManager.getInstance().get(this);
    }

    @Override
    protected Object parseSuccessResult(Object object) {
        JSONObject jo = (JSONObject) object;
        JSONObject juser = jo.optJSONObject("user");
        User user = User.parseJsonObject(juser);
        // Integer.parseInt throws on a non-numeric or null id. The catch keeps the User as the
        // result, but every write after the failing line is skipped, so the email is then not
        // saved.
        try {
            Track.getSingleton().SetCustomerId(user.user_id);
            FileUtil.saveInt("pref_user_id", Integer.parseInt(user.user_id));
            FileUtil.saveInt("pref_user_group_id", Integer.parseInt(user.user_group_id));
            if(user!=null&&!TextUtils.isEmpty(user.email)) {
                FileUtil.saveString("pref_email", user.email);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return user;
    }

    @Override
    protected String getRequestMethod() {
        return "vela.user.profile.get";
    }
}
