/*
 * Asks the server to remove a review by id for the current session and returns the reply's
 * "remove_status" string; get adds the review id and, when present, the session key before
 * dispatching, and parseSuccessResult reads the status.
 */
package com.zalleren.android.request.review;

import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;
import com.zalleren.android.util.AppUtil;

import org.apache.http.util.TextUtils;
import org.json.JSONObject;

public class UserReviewsDeleteRequest extends ZeusJsonObjectRequest {
    public UserReviewsDeleteRequest(RequestResultListener resultListener) {
        super(RequestType.TYPE_REVIEW_USER_DELETE_REVIEWS, resultListener);
    }

    /**
     * 删除用户评论
     */
    public void get(String reviewId) {
        // reviewId goes in as an optional param, while the session key, when present, is required.
        addOptionalParam("reviewId", reviewId);
        String sessionId = AppUtil.handleSessionKey(null, 0, "");
        if (!TextUtils.isEmpty(sessionId)) {
            addRequiredParam("sessionkey", sessionId);
        }
        HttpManager.getInstance().get(this);
    }

    @Override
    protected Object parseSuccessResult(Object resultJSON) {
        String result = null;
        try {
            JSONObject reviewJson = (JSONObject) resultJSON;
            // A null reply returns null, and a reply without "remove_status" returns an empty
            // string from optString.
            if (reviewJson != null) {
                result = reviewJson.optString("remove_status");
            }
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    @Override
    protected String getRequestMethod() {
        return "/review/removeReviewsByReviewId";
    }
}
