/*
 * Posts a reply to a product question and returns the server reply unchanged. post adds the item,
 * question, customer name and reply text as optional parameters, then posts through HttpManager.
 */
package com.zalleren.android.request.user;

import android.text.TextUtils;

import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;
import com.zalleren.android.util.FileUtil;

public class QaRelyRequest extends ZeusJsonObjectRequest {

	public QaRelyRequest(RequestResultListener listener) {
		super(RequestType.TYPE_QA_REPLY, listener);
	}

	public void post(String item_id, String question_id,
			String customer_name, String reply_content) {
		this.addOptionalParam("item_id", item_id);
		this.addOptionalParam("question_id", question_id);
		this.addOptionalParam("customer_name", customer_name);
		this.addOptionalParam("reply_content", reply_content);
		String sessionKey = FileUtil.loadString("pref_sessionkey");
		// The stored session key is added only when it is non-empty, so a reply can go out without
		// any sessionkey parameter.
		if (!TextUtils.isEmpty(sessionKey)) {
			this.addRequiredParam("sessionkey", sessionKey);	
		}
		HttpManager.getInstance().post(this);
	}

	@Override
	protected String getRequestMethod() {
		return "/qas/qaReply";
	}

	@Override
	protected Object parseSuccessResult(Object object) {
		return object;
	}
}
