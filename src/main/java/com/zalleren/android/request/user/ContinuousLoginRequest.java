package com.zalleren.android.request.user;

import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;
import com.zalleren.android.util.FileUtil;

/**
 * Reports that the signed-in user opened the app today; the server counts consecutive days.
 * Nobody waits for the answer.
 */
public class ContinuousLoginRequest extends ZeusJsonObjectRequest {

    public ContinuousLoginRequest() {
        super(RequestType.TYPE_CONTINUOUS_LOGIN);
    }

    public void get() {
        addRequiredParam("sessionkey", FileUtil.loadString("pref_sessionkey"));
        HttpManager.getInstance().get(this);
    }

    @Override
    protected String getRequestMethod() {
        return "/users/continuousLogin";
    }

    @Override
    protected Object parseSuccessResult(Object object) {
        return object;
    }
}
