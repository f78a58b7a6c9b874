/*
 * Sends a join request for a super sale, keyed by rule id and product id plus the session key, and
 * wraps the reply's "info" text and "result" flag in a JoinSuperSaleInfo; get builds and
 * dispatches the request, and parseSuccessResult converts the reply.
 */
package com.zalleren.android.request.promotion;

import com.zalleren.android.model.JoinSuperSaleInfo;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;
import com.zalleren.android.util.AppUtil;

import org.json.JSONObject;

public class PromotionJoinSuperSaleRequest extends ZeusJsonObjectRequest {

	public PromotionJoinSuperSaleRequest(RequestResultListener resultListener) {
		super(RequestType.TYPE_PROMOTION_JOIN_SUPER_SALE, resultListener);
	}

	public void get(int ruleId, String pid) {
		String sessionId = AppUtil.handleSessionKey(null, 0, "");
		// All three values go in as required params, while PromotionIsWinnerRequest sends the same
		// pid, ruleId and sessionkey keys as optional ones.
		addRequiredParam("ruleId", ruleId);
		addRequiredParam("pid", pid);
		addRequiredParam("sessionkey", sessionId);
		HttpManager.getInstance().get(this);
	}

	@Override
	protected Object parseSuccessResult(Object resultJSON) {
		JSONObject response = (JSONObject) resultJSON;
		// optString gives an empty string when "info" is absent, and optBoolean gives false when
		// "result" is missing or not a boolean, so a reply lacking both fields reads as not
		// joined.
		String infoOfJoinSuperSale = response.optString("info");
		boolean isJoinSuperSale = response.optBoolean("result");
		JoinSuperSaleInfo joinSuperSaleInfo = new JoinSuperSaleInfo();
		joinSuperSaleInfo.info = infoOfJoinSuperSale;
		joinSuperSaleInfo.isJoinSuperSale = isJoinSuperSale;
		return joinSuperSaleInfo;
	}

	@Override
	protected String getRequestMethod() {
		return "/promotions/joinsupersale";
	}
}
