/*
 * Fetches one review by its id and parses the reply's "review" object into a BabyReview. get
 * identifies the caller by session key, or by the AppsFlyer pseudo id when no session key exists,
 * then dispatches. parseSuccessResult walks the review's replies into ReviewReply objects and then
 * builds the BabyReview with parseItem.
 */
package com.zalleren.android.request.review;

import com.appsflyer.AppsFlyerLib;
import com.zalleren.android.model.BabyReview;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;
import com.zalleren.android.util.AppUtil;

import java.util.ArrayList;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetReviewByReviewIdRequest extends ZeusJsonObjectRequest {

    public GetReviewByReviewIdRequest(RequestResultListener resultListener) {
        super(RequestType.TYPE_REVIEW_BY_ID, resultListener);
    }

    public void get(String reviewId) {
        addRequiredParam("reviewId", reviewId);
        String sessionId = AppUtil.handleSessionKey(null, 0, "");
        // Exactly one of sessionkey or device is sent: a null or empty session key switches to the
        // device id.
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
        BabyReview babyReview = null;

        try {
            JSONObject exploreResultJson = (JSONObject) resultJSON;
            // When "review" is missing, reviewObject is null and the next call throws; the empty
            // catch swallows that and the method returns null.
            JSONObject reviewObject = exploreResultJson.optJSONObject("review");
            // A review without a "reviewReplies" array skips the loop and leaves the reply list
            // empty before parseItem runs.
            JSONArray object = reviewObject.optJSONArray("reviewReplies");
            ArrayList<BabyReview.ReviewReply> reviewReplies = new ArrayList<BabyReview.ReviewReply>();
            // The null check in the loop condition covers a missing array, and a non-object entry
            // reaches ReviewReply.parse as null from optJSONObject.
            for (int i = 0; object != null && i < object.length(); i++) {
                JSONObject reply = object.optJSONObject(i);
                BabyReview.ReviewReply reviewReply = BabyReview.ReviewReply.parse(reply);
                reviewReplies.add(reviewReply);
            }
            // The BabyReview is built from the whole review object, and any exception here also
            // ends in the empty catch with null returned.
            babyReview = BabyReview.parseItem(reviewObject);
        } catch (Exception e) {
        }

        return babyReview;
    }

    @Override
    protected String getRequestMethod() {
        return "/review/getReviewByReviewId";
    }
}
