/*
 * Loads one page of reviews that carry photos and parses them into a ReviewAllPhotosData holding
 * the total count and that page's review items. Country params are set in the constructor, get
 * adds page, size and either the session key or the AppsFlyer pseudo id and then dispatches, and
 * parseSuccessResult reads the count and the list.
 */
package com.zalleren.android.request.review;

import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.zalleren.android.model.ReviewAllPhotosData;
import com.zalleren.android.model.ReviewAllPhotosItemData;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;
import com.zalleren.android.util.AppUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductReviewListRequest extends ZeusJsonObjectRequest {

    public ProductReviewListRequest(RequestResultListener resultListener) {
        super(RequestType.TYPE_REVIEW_ALL_PHOTO, resultListener);
        // Added once at construction, ahead of the paging params that get adds.
        addCountryOptionalParams();
    }

    /**
     * 请求晒单列表
     *
     * @param page 当前页码
     * @param size 每页个数
     */
    public void get(int page, int size) {
        addRequiredParam("page", page);
        addRequiredParam("size", size);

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
    protected String getRequestMethod() {
        return "/review/allPhotos";
    }

    @Override
    protected Object parseSuccessResult(Object resultJSON) {
        ReviewAllPhotosData allPhotoReviewBean = new ReviewAllPhotosData();
        try {
            JSONObject object = (JSONObject) resultJSON;
            // A missing "total" gives 0, and whenever the value is 0 or less the count is read
            // again from the "to/tal" key; {"total":0,"to/tal":25} yields 25, and a reply with
            // neither key yields 0.
            allPhotoReviewBean.mTotal = object.optInt("total", 0);
            if (allPhotoReviewBean.mTotal <= 0) {
                allPhotoReviewBean.mTotal = object.optInt("to/tal", 0);
            }

            JSONArray reviewArr = object.optJSONArray("reviews");
            // The list is created only when "reviews" is an array, so an empty array gives an
            // empty list and a missing one leaves mProductReviewList unassigned here.
            if (reviewArr != null) {
                allPhotoReviewBean.mProductReviewList = new ArrayList<ReviewAllPhotosItemData>();
                JSONObject item;
                ReviewAllPhotosItemData productReview;
                for (int i = 0; i < reviewArr.length(); i++) {
                    // get returns JSONObject.NULL rather than null for a JSON null entry, so a
                    // null or non-object entry fails the cast and the catch turns the whole result
                    // into null.
                    item = (JSONObject) reviewArr.get(i);
                    if (item != null) {
                        productReview = ReviewAllPhotosItemData.parseProductReviewItem(item);
                        allPhotoReviewBean.mProductReviewList.add(productReview);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            allPhotoReviewBean = null;
        }
        return allPhotoReviewBean;
    }
}
