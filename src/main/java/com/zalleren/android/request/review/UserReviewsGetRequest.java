/*
 * Loads pages of user reviews and parses the reply's "reviews" array into a list of UserReview
 * objects. Four get overloads choose the filter: a product id, a plain page number, a page with a
 * posts-or-reviews sort, or a customer id with a page. Each adds its params and dispatches through
 * HttpManager, and parseSuccessResult builds the list the same way for all of them.
 */
package com.zalleren.android.request.review;

import com.appsflyer.AppsFlyerLib;
import com.zalleren.android.model.UserReview;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;
import com.zalleren.android.util.AppUtil;

import java.util.ArrayList;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserReviewsGetRequest extends ZeusJsonObjectRequest {
    public UserReviewsGetRequest(RequestResultListener resultListener) {
        super(RequestType.TYPE_REVIEW_USER_REVIEWS, resultListener);
    }

    /**
     * 获取用户评论
     *
     * @param pid 商品id
     */
    public void get(String pid) {
        // pid is added first and the int overload then sends page 1, so this call goes out with
        // pid, page_no 1 and the session key when present.
        addOptionalParam("pid", pid);
        get(1);
    }

    /**
     * 获取用户评论
     *
     * @param pageNo
     */
    public void get(int pageNo) {
        String sessionId = AppUtil.handleSessionKey(null, 0, "");
        if (!TextUtils.isEmpty(sessionId)) {
            addRequiredParam("sessionkey", sessionId);
        }
        addRequiredParam("page_no", pageNo);
        HttpManager.getInstance().get(this);
    }

    /**
     * 获取用户评论
     *
     * @param pageNo
     * @param sort   type_posts 对应 review_type 1, type_reviews 对应 review_type 0
     */
    public void get(int pageNo, String sort) {
        String sessionId = AppUtil.handleSessionKey(null, 0, "");
        if (!TextUtils.isEmpty(sessionId)) {
            addRequiredParam("sessionkey", sessionId);
        }
        // A null or empty sort, or any text other than the two values handled here, sends no
        // review_type param at all.
        if (!TextUtils.isEmpty(sort)) {
            if ("type_posts".equals(sort)) {
                addRequiredParam("review_type", 1);
            } else if ("type_reviews".equals(sort)) {
                addRequiredParam("review_type", 0);
            }
        }
        addRequiredParam("page_no", pageNo);
        HttpManager.getInstance().get(this);
    }

    /**
     * Both params are int, so the customer id must come first, because swapped arguments still
     * compile. This is the only overload here that falls back to the AppsFlyer pseudo id as device
     * when there is no session key.
     */
    public void get(int customerId, int pageNo) {
        addRequiredParam("customerId", customerId);
        addRequiredParam("page_no", pageNo);
        String sessionId = AppUtil.handleSessionKey(null, 0, "");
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

        ArrayList<UserReview> reviewList;
        try {
            JSONObject reviewJson = (JSONObject) resultJSON;
            // total_results only sets the initial capacity, and a negative value makes the
            // ArrayList constructor throw, so the result becomes null.
            int totalCount = reviewJson.optInt("total_results");
            reviewList = new ArrayList<UserReview>(totalCount);
            // getJSONArray throws when "reviews" is missing, and a failure on any entry discards
            // the whole page, so the caller gets null instead of a partial list.
            JSONArray detailList = reviewJson.getJSONArray("reviews");
            for (int i = 0; i < detailList.length(); i++) {
                UserReview userReview = new UserReview();
                userReview.parseObject(detailList.getJSONObject(i));
                reviewList.add(userReview);
            }
        } catch (Exception e) {
            reviewList = null;
        }

        return reviewList;
    }

    @Override
    protected String getRequestMethod() {
        return "/review/userReviews";
    }
}
