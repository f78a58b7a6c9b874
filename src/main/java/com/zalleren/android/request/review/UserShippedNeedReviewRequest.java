/*
 * Loads a page of shipped items the user still has to review and returns them as NeedToReviewItem
 * objects carrying product, package and order ids; get adds the session key when present, the page
 * number and isPaging, then dispatches, and parseSuccessResult reads the "productReviewRefs"
 * array.
 */
package com.zalleren.android.request.review;

import com.zalleren.android.model.NeedToReviewItem;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;
import com.zalleren.android.util.AppUtil;

import java.util.ArrayList;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserShippedNeedReviewRequest extends ZeusJsonObjectRequest {
    public UserShippedNeedReviewRequest(RequestResultListener resultListener) {
        super(RequestType.TYPE_REVIEW_USER_SHIPPED_REVIEW, resultListener);
    }

    /**
     * 返回：NeedToReviewItem数组
     */
    public void get(int pageNo) {
        String sessionId = AppUtil.handleSessionKey(null, 0, "");
        if (!TextUtils.isEmpty(sessionId)) {
            addRequiredParam("sessionkey", sessionId);
        }
        addRequiredParam("page_no", pageNo);
        // isPaging is always sent as true, so callers choose only page_no.
        addRequiredParam("isPaging", true);
        HttpManager.getInstance().get(this);
    }

    @Override
    protected Object parseSuccessResult(Object resultJSON) {
        ArrayList<NeedToReviewItem> needToReviews;
        try {
            JSONObject reviewJson = (JSONObject) resultJSON;
            needToReviews = new ArrayList<>();

            JSONArray productReviewRefs = reviewJson.optJSONArray("productReviewRefs");
            // A missing "productReviewRefs" array returns null, while an empty array returns an
            // empty list, so callers can tell the two cases apart.
            if (productReviewRefs == null) {
                needToReviews = null;
            } else {
                for (int i = 0; i < productReviewRefs.length(); i++) {
                    // A non-object entry makes optJSONObject return null, the next line then
                    // throws, and the catch turns the whole result into null.
                    JSONObject reviewObj = productReviewRefs.optJSONObject(i);
                    NeedToReviewItem review = new NeedToReviewItem();
                    // optString gives an empty string for any id an entry lacks, so a partly
                    // filled entry still yields an item.
                    review.productId = reviewObj.optString("productId");
                    review.packageId = reviewObj.optString("packageId");
                    review.orderId = reviewObj.optString("orderId");
                    needToReviews.add(review);
                }
            }

        } catch (Exception e) {
            needToReviews = null;
        }

        return needToReviews;
    }

    @Override
    protected String getRequestMethod() {
        return "/review/userShippedNeedReviews";
    }
}
