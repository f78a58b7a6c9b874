/*
 * Asks the server whether the current session's user is a promotion winner for a product id and
 * rule id, and returns the reply's integer "result" field; get attaches the parameters and
 * dispatches through HttpManager, and parseSuccessResult converts the reply.
 */
package com.zalleren.android.request.promotion;

import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;
import com.zalleren.android.util.AppUtil;

import org.json.JSONObject;

public class PromotionIsWinnerRequest extends ZeusJsonObjectRequest {
	public PromotionIsWinnerRequest(RequestResultListener resultListener) {
		super(RequestType.TYPE_PROMOTION_ISWINNER, resultListener);
	}

	/**
	 * to make the request to get if the user is one of the promotion winners
	 * 
	 * @param pid
	 * @param ruleId
	 */
	public void get(String pid, int ruleId) {
		String sessionId = AppUtil.handleSessionKey(null, 0, "");
		addOptionalParam("pid", pid);
		addOptionalParam("ruleId", ruleId);
		addOptionalParam("sessionkey", sessionId);
		// Every parameter has to be added before this dispatch, since the request object is handed
		// over with the params it holds at this point.
		HttpManager.getInstance().get(this);
	}

	@Override
	protected Object parseSuccessResult(Object resultJSON) {
		// There is no try block, so a reply that is not a JSONObject throws out of this method;
		// optInt gives 0 when "result" is missing or not numeric.
		JSONObject response = (JSONObject) resultJSON;

		int statusOfLightningSale = response.optInt("result");
		return statusOfLightningSale;
	}

	@Override
	protected String getRequestMethod() {
		return "/promotions/iswinner";
	}
}
