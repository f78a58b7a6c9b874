/*
 * Fetches the review photos that one customer posted for one product and returns only the first
 * review, parsed into ReviewAllPhotosItemData; get sends the two ids with no session key or device
 * id, and parseSuccessResult picks the first entry.
 */
package com.zalleren.android.request.review;

import com.zalleren.android.model.ReviewAllPhotosItemData;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductReviewDetailRequest extends ZeusJsonObjectRequest {

    public ProductReviewDetailRequest(RequestResultListener resultListener) {
        super(RequestType.TYPE_PRODUCT_REVIEW, resultListener);
    }

    public void get(int productId, int customerId) {
        addRequiredParam("productId", productId);
        addRequiredParam("customerId", customerId);
        // No session key or device id is attached, so the result depends only on productId and
        // customerId.
        HttpManager.getInstance().get(this);

    }

    @Override
    protected String getRequestMethod() {
        return "/review/getProductReviewPhotosByCustomerId";
    }

    @Override
    protected Object parseSuccessResult(Object resultJSON) {
        // Starts as an empty object, so a reply with no "reviews" array, or an empty one, returns
        // this blank item rather than null; only an exception, such as a first entry that is not
        // an object, yields null.
        ReviewAllPhotosItemData productReviewBean = new ReviewAllPhotosItemData();
        try {
            JSONObject object = (JSONObject) resultJSON;
            JSONArray reviewArr = object.optJSONArray("reviews");
            if (reviewArr != null && reviewArr.length() > 0) {
                //只取第一条review
                JSONObject item = (JSONObject) reviewArr.get(0);
                productReviewBean = ReviewAllPhotosItemData.parseProductReviewItem(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
            productReviewBean = null;
        }
        return productReviewBean;
    }
}
