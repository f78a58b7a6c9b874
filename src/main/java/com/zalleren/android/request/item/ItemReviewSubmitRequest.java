/*
 * Posts a product review, with optional new and previous image lists, and reads back whether the
 * server accepted it. The short overload passes no images, so neither image params nor size params
 * are sent.
 */
package com.zalleren.android.request.item;

import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;
import com.zalleren.android.util.AppUtil;

import org.apache.http.util.TextUtils;
import org.json.JSONObject;

/**
 * 提交评论
 */
public class ItemReviewSubmitRequest extends ZeusJsonObjectRequest {
    public ItemReviewSubmitRequest(RequestResultListener listener) {
        super(RequestType.TYPE_ITEM_REVIEW_SUBMIT, listener);
    }

    public void get(String pid, String reviewId, String customerName, int reviewRating, String reviewText, Boolean share) {
        get(pid, reviewId, customerName, reviewRating, reviewText, null, null, share);
    }

    public void get(String pid, String reviewId, String customerName, int reviewRating, String reviewText, String reviewImgs, String oldReviewImgs, Boolean share) {
        // An empty, null or "0" pid sends review_type 1 in place of item_id; otherwise the item id
        // is sent. share is unboxed below, so it must not be null.
        if (TextUtils.isEmpty(pid) | "0".equals(pid)) {
            addRequiredParam("review_type", 1);
        } else {
            addRequiredParam("item_id", pid);
        }
        addRequiredParam("customer_name", customerName);
        addRequiredParam("review_rating", reviewRating);
        addRequiredParam("review_text", reviewText);
        addRequiredParam("share", share.booleanValue());

        // Each optional param is added only when its argument is non-null.
        if (reviewId != null) {
            addOptionalParam("review_id", reviewId);
        }
        if (reviewImgs != null) {
            addOptionalParam("review_imgs", reviewImgs);
        }
        if (oldReviewImgs != null) {
            addOptionalParam("old_review_imgs", oldReviewImgs);
        }
        // When either image list is given, a fixed 500 by 500 image size is sent as well.
        if (reviewImgs != null || oldReviewImgs != null) {
            addRequiredParam("review_image_height", 500);
            addRequiredParam("review_image_width", 500);
        }
        // The session key is attached only when non-empty, so a submit without a session goes out
        // without one.
        String skey = AppUtil.handleSessionKey(null, 0, "");
        if (!TextUtils.isEmpty(skey))
            addRequiredParam("sessionkey", skey);
        HttpManager.getInstance().post(this);
    }

    @Override
    protected Object parseSuccessResult(Object object) {
        // Returns submit_status, which is false when that key is absent. A null or non-JSONObject
        // reply ends in the catch and returns null.
        Boolean info = null;
        try {
            JSONObject data = (JSONObject) object;
            info = data.optBoolean("submit_status");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    @Override
    protected String getRequestMethod() {
        return "/review/itemReviews/submit";
    }
}
