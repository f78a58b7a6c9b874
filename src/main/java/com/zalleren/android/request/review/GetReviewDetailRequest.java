/*
 * Fetches a review by id through the same endpoint and request type as GetReviewByReviewIdRequest,
 * but parses the "review" object into a ReviewAllPhotosItemData. get sends the review id with the
 * session key, or with the AppsFlyer pseudo id when there is none, then dispatches, and
 * parseSuccessResult converts the reply.
 */
package com.zalleren.android.request.review;

import com.appsflyer.AppsFlyerLib;
import com.zalleren.android.model.ReviewAllPhotosItemData;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;
import com.zalleren.android.util.AppUtil;

import android.util.Log;

import org.apache.http.util.TextUtils;
import org.json.JSONObject;

public class GetReviewDetailRequest extends ZeusJsonObjectRequest {

    public GetReviewDetailRequest(RequestResultListener resultListener) {
        // Shares its request type with GetReviewByReviewIdRequest, so the type alone does not tell
        // the two requests apart.
        super(RequestType.TYPE_REVIEW_BY_ID, resultListener);
    }

    public void get(String reviewId) {
        addRequiredParam("reviewId", reviewId);
        String sessionId = AppUtil.handleSessionKey(null, 0, "");
        // Exactly one of sessionkey or device is sent, chosen by whether the session key is
        // non-empty.
        if (!TextUtils.isEmpty(sessionId)) {
            addRequiredParam("sessionkey", sessionId);
        } else {
            String device = AppsFlyerLib.getInstance().getUniquePsuedoID();
            addRequiredParam("device", device);
        }
        HttpManager.getInstance().get(this);
    }


    @Override
    protected Object parseSuccessResult(Object resultJSON) {
        ReviewAllPhotosItemData babyReview = null;

        try {
            JSONObject exploreResultJson = (JSONObject) resultJSON;
            JSONObject reviewObject = exploreResultJson.optJSONObject("review");
            // A missing "review" object hands null to parseProductReviewItem. Any exception is
            // logged and null is returned.
            babyReview = ReviewAllPhotosItemData.parseProductReviewItem(reviewObject);
        } catch (Exception e) {
            Log.e("GetReviewDetailRequest", "Failed to parse review detail result", e);
        }

        return babyReview;
    }

    @Override
    protected String getRequestMethod() {
        return "/review/getReviewByReviewId";
    }
}
