/*
 * Sends a like flag for an item's review and returns the reply's "like_status" string. It builds
 * on VelaJsonObjectRequest, calls setSid in the constructor, and names its call
 * "vela.item.review.like" instead of a path; get adds the item, review, like flag and either the
 * session key or the device id, then dispatches.
 */
package com.zalleren.android.request.review;

import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;
import com.zalleren.android.util.AppUtil;

import org.json.JSONObject;

public class ReviewLikeRequest extends VelaJsonObjectRequest {
    public ReviewLikeRequest(RequestResultListener resultListener) {
        super(RequestType.TYPE_ITEM_REVIEW_LIKE, resultListener);
        setSid();
    }

    public void get(String item_id, String review_id, boolean like) {

        addRequiredParam("item_id", item_id);
        addRequiredParam("review_id", review_id);
        addRequiredParam("like", like);
        String sessionId = AppUtil.handleSessionKey(null, 0, "");
        // Exactly one of sessionkey or device is sent; a null or empty session key switches to the
        // AppsFlyer pseudo id.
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

        String likeStatus = null;
        try {
            JSONObject likeResultJson = (JSONObject) resultJSON;
            JSONObject object = likeResultJson.optJSONObject("reply_result");
            // optString gives an empty string when "like_status" is missing, so a reply without it
            // returns "" and only an exception, such as a non-object reply, returns null.
            likeStatus = likeResultJson.optString("like_status");
        } catch (Exception e) {
            e.printStackTrace();
            likeStatus = null;
        }

        return likeStatus;
    }

    @Override
    protected String getRequestMethod() {
        return "vela.item.review.like";
    }

}
