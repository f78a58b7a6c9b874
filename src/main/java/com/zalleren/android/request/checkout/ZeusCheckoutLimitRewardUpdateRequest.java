/*
 * Sends the limit-reward update for a preorder's checkout to the Zeus path and parses the reply
 * with ZeusCheckOutDetailRequest's checkout-model parser. A caller builds it with a listener and
 * then calls get(). get() collects the session key, the stored sid and the current checkout
 * selections as parameters, then hands the request to HttpManager. None of the arguments names a
 * reward, so every call resends the full set of selections.
 */
package com.zalleren.android.request.checkout;

import android.text.TextUtils;

import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;

public class ZeusCheckoutLimitRewardUpdateRequest extends ZeusJsonObjectRequest {
	private static final ILogger logger = LoggerFactory
			.getLogger("ZeusCheckoutLimitRewardUpdateRequest");

	public ZeusCheckoutLimitRewardUpdateRequest(
			RequestResultListener listener) {
		super(RequestType.TYPE_ZEUS_CHECKOUT_LIMITREWARD_UPDATE, listener);
	}

	@Override
	protected String getRequestMethod() {
		return "/checkout/limitReward/update";
	}

	@Override
	protected Object parseSuccessResult(Object response) {
		return ZeusCheckOutDetailRequest.parserCheckOutModel(response);
	}

	public void get(boolean shipping_duty_selected,
			boolean ship_insurance_selected, boolean is_hd,
			boolean part_storecredit_mark, String sm_code, String snapshot_id,
			boolean tax_duty_selected, int unique_preorder_id,
			boolean isSmAlternative) {
		// TextUtils.isEmpty is true for both null and "". In either case the sessionkey parameter
		// is left out and the request goes without it.
		String sessionkey = AppUtil.handleSessionKey(null, 0, "");
		if (!TextUtils.isEmpty(sessionkey)) {
			addRequiredParam("sessionkey", sessionkey);
		}
		addRequiredParam("unique_preorder_id", unique_preorder_id);
		// Unlike the Vela requests, this class does not call setSid(). The sid is read here from
		// the stored "pref_sid" string instead.
		addRequiredParam("sid",
				FileUtil.loadString("pref_sid"));
		addRequiredParam("insurance_selected",
				ship_insurance_selected);
		addRequiredParam("duty_selected", shipping_duty_selected);
		addRequiredParam("sm_code", sm_code);
		addRequiredParam("tariff_insurance_selected", tax_duty_selected);
		addRequiredParam("part_storecredit_mark", part_storecredit_mark);
		addRequiredParam("snapshot_id", snapshot_id);
		addRequiredParam("is_hd", is_hd);
		addRequiredParam("vela_9638", isSmAlternative);
		addRequiredParam("vela_8078", 1);
		addRequiredParam("vela_8742", 1);
		addRequiredParam("setDefaultPayment", 1);
		HttpManager.getInstance().get(this);
	}
}
