/*
 * Posts a customer question about an item through vela.item.qa.submit. The constructor sets the
 * sid; post then adds the item id, name, question type, title and text, and sends the request
 * through HttpManager. parseSuccessResult always returns null, so the reply carries no parsed
 * value.
 */
package com.zalleren.android.request.item;

import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;
import com.zalleren.android.util.AppUtil;

import org.apache.http.util.TextUtils;

public class ItemQASubmitRequest extends VelaJsonObjectRequest {
    public ItemQASubmitRequest(RequestResultListener resultListener) {
        super(RequestType.TYPE_ITEMS_QA_SUBMIT, resultListener);
        setSid();
    }

    public void post(String pId, String customer_name, String question_title, String question_text, int question_type) {
        addRequiredParam("item_id", pId);
        addRequiredParam("customer_name", customer_name);
        addRequiredParam("question_type", question_type);
        addRequiredParam("question_title", question_title);
        addRequiredParam("question_text", question_text);
        // The session key from AppUtil.handleSessionKey is attached only when it is non-empty. The
        // check uses the Apache TextUtils imported here, not Android's.
        String sessionkey = AppUtil.handleSessionKey(null, 0, "");
        if (!TextUtils.isEmpty(sessionkey)) {
            addRequiredParam("sessionkey", sessionkey);
        }
        HttpManager.getInstance().post(this);
    }

    @Override
    protected String getRequestMethod() {
        return "vela.item.qa.submit";
    }

    @Override
    protected Object parseSuccessResult(Object result) {
        return null;
    }

}
