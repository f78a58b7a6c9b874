/*
 * Fetches one page of reviews for a product with GET and parses each entry into a BabyReview.
 */
package com.zalleren.android.request.item;

import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.zalleren.android.model.BabyReview;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;
import com.zalleren.android.util.AppUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取评论
 * 
 */
public class ItemReviewsGetRequest extends ZeusJsonObjectRequest {
    public ItemReviewsGetRequest(RequestResultListener listener) {
        super(RequestType.TYPE_ITEM_REVIEWS_GET, listener);
    }

    public void get(String pid, int pageNo, int pageSize) {
        addRequiredParam("item_id", pid);
        addRequiredParam("page_no", pageNo);
        addRequiredParam("page_size", pageSize);
        // With a non-empty session key the key is sent; otherwise the device's pseudo id is sent
        // as device instead, so exactly one of the two goes out.
        String skey = AppUtil.handleSessionKey(null, 0, "");
        if (!TextUtils.isEmpty(skey)){
            addRequiredParam("sessionkey", skey);
        }else {
            addRequiredParam("device", AppsFlyerLib.getInstance().getUniquePsuedoID());
        }
        HttpManager.getInstance().get(this);
    }

    @Override
    protected Object parseSuccessResult(Object object) {
        // An empty reviews array yields an empty list. A missing array, or a null or
        // non-JSONObject reply, throws and returns null, so no reviews and a failed parse give
        // different results.
        ArrayList<BabyReview> babyReviews = null;
        try {
            JSONObject data = (JSONObject) object;
            JSONArray reviews = data.optJSONArray("reviews");
            babyReviews = new ArrayList<BabyReview>();
            for (int i = 0; i < reviews.length(); i++) {
                JSONObject js = reviews.optJSONObject(i);
                babyReviews.add(BabyReview.parseItem(js));
            }
        } catch (Exception e) {
            e.printStackTrace();
            babyReviews = null;
        }
        return babyReviews;
    }

    @Override
    protected String getRequestMethod() {
        return "/review/itemReviews";
    }
}
