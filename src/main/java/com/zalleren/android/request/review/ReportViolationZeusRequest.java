package com.zalleren.android.request.review;

import android.text.TextUtils;

import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;
import com.zalleren.android.util.AppUtil;

import org.json.JSONObject;

/** Reports a product (type 1) or a review or post (type 2) with the user's text. */
public class ReportViolationZeusRequest extends ZeusJsonObjectRequest {
    public ReportViolationZeusRequest(RequestResultListener resultListener) {
        super(RequestType.TYPE_ZEUS_REPORT_VIOLATION_GET, resultListener);
    }

    public void get(int type, String object_id, String text) {
        String sessionId = AppUtil.handleSessionKey(null, 0, "");
        if (!TextUtils.isEmpty(sessionId)) {
            addRequiredParam("sessionkey", sessionId);
        }
        addRequiredParam("type", String.valueOf(type));
        addRequiredParam("object_id", object_id);
        addRequiredParam("text", text);
        HttpManager.getInstance().get(this);
    }

    /** The status text of the report, or null when the answer has none. */
    @Override
    protected Object parseSuccessResult(Object resultJSON) {
        return ((JSONObject) resultJSON).optString("status", null);
    }

    @Override
    protected String getRequestMethod() {
        return "/report/violation";
    }
}
