/*
 * Loads one page of the user's questions and answers, ten per page, and parses the reply's "qas"
 * array into a list of UserQa objects; get sets the paging params and the session key when there
 * is one, then dispatches, and parseSuccessResult builds the list.
 */
package com.zalleren.android.request.qa;

import com.zalleren.android.model.UserQa;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;
import com.zalleren.android.util.AppUtil;

import java.util.ArrayList;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserQAsRequest extends ZeusJsonObjectRequest {
    public UserQAsRequest(RequestResultListener resultListener) {
        super(RequestType.TYPE_USER_QA_GET, resultListener);
    }

    public void get(int pageNo) {

        String sessionId = AppUtil.handleSessionKey(null, 0, "");
        // The session key is sent only when it is non-null and non-empty; otherwise the request
        // goes out without any caller identity.
        if (!TextUtils.isEmpty(sessionId)) {
            addRequiredParam("sessionkey", sessionId);
        }

        addRequiredParam("page_no", pageNo);
        // Page size is fixed at 10, so callers choose only the page number.
        addRequiredParam("page_size", 10);
        HttpManager.getInstance().get(this);
    }

    @Override
    protected Object parseSuccessResult(Object resultJSON) {

        ArrayList<UserQa> reviewList;
        try {
            JSONObject reviewJson = (JSONObject) resultJSON;
            // total_results only sets the list's initial capacity, and the list holds as many
            // entries as "qas" has; a total of 37 with 10 entries gives a 10-item list, and a
            // negative total makes the ArrayList constructor throw into the catch.
            int totalCount = reviewJson.optInt("total_results");
            reviewList = new ArrayList<UserQa>(totalCount);
            // getJSONArray throws when "qas" is missing, and a failure on any entry also lands in
            // the catch, so the caller gets null rather than a partial list.
            JSONArray detailList = reviewJson.getJSONArray("qas");
            for (int i = 0; i < detailList.length(); i++) {
                UserQa userQa = new UserQa();
                userQa.parseObject(detailList.getJSONObject(i));
                reviewList.add(userQa);
            }
        } catch (Exception e) {
            reviewList = null;
        }

        return reviewList;
    }

    @Override
    protected String getRequestMethod() {
        return "/qas/userQAs";
    }
}
