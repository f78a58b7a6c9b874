/*
 * Submits a reply to an item's review and parses the server's "reply_result" object into a
 * BabyReview.ReviewReply; get adds the session, item, review and reply-text params and sends them
 * with post, and parseSuccessResult converts the reply.
 */
package com.zalleren.android.request.review;

import android.text.TextUtils;

import com.zalleren.android.model.BabyReview;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;
import com.zalleren.android.util.AppUtil;

import org.json.JSONObject;

public class ExploreReplyRequest extends ZeusJsonObjectRequest {
    public ExploreReplyRequest(RequestResultListener resultListener) {
        super(RequestType.TYPE_ITEM_REPLY_SUBMIT, resultListener);
    }

    public void get(String item_id, String review_id, String reply_text) {

        String sessionId = AppUtil.handleSessionKey(null, 0, "");
        // The session key is sent only when present, and there is no device-id fallback in this
        // request.
        if (!TextUtils.isEmpty(sessionId)) {
            addRequiredParam("sessionkey", sessionId);
        }

        addRequiredParam("app_secret", "YOUR_APP_SECRET");
        addRequiredParam("item_id", item_id);
        addRequiredParam("review_id", review_id);
        addRequiredParam("reply_text", reply_text);
        // Dispatched with HttpManager.post, while every other request in these files uses get.
        HttpManager.getInstance().post(this);
    }

    @Override
    protected Object parseSuccessResult(Object resultJSON) {

        BabyReview.ReviewReply exploreResult = null;
        try {
            JSONObject exploreResultJson = (JSONObject) resultJSON;
            // optJSONObject yields null when "reply_result" is absent, and that null goes straight
            // to ReviewReply.parse; any exception is printed and null is returned.
            JSONObject object = exploreResultJson.optJSONObject("reply_result");
            exploreResult = BabyReview.ReviewReply.parse(object);
            String result = exploreResultJson.optString("result");
        } catch (Exception e) {
            e.printStackTrace();
            exploreResult = null;
        }

        return exploreResult;
    }

    @Override
    protected String getRequestMethod() {
        return "/review/reply";
    }
}
