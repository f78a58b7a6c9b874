/*
 * Updates the tariff-insurance choice of a preorder's checkout on the Zeus path and returns the
 * checkout model built by ZeusCheckOutDetailRequest.parserCheckOutModel. A caller constructs it
 * with a listener and then calls get(). get() adds the optional session key, the stored sid and
 * all selection flags, then hands the request to HttpManager.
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

public class ZeusInsuranceDutyAndTaxRequest extends ZeusJsonObjectRequest {
	private static final ILogger logger = LoggerFactory.getLogger("ZeusInsuranceDutyAndTaxRequest");

	public ZeusInsuranceDutyAndTaxRequest(RequestResultListener listener) {
		super(RequestType.TYPE_ZEUS_INSURANCE_DUTY_AND_TAX_GET, listener);
	}

	@Override
	protected String getRequestMethod() {
		return "/checkout/tariffInsurance/update";
	}

	@Override
	protected Object parseSuccessResult(Object response) {
		return ZeusCheckOutDetailRequest.parserCheckOutModel(response);
	}

	public void get(boolean shipping_duty_selected, boolean ship_insurance_selected, boolean is_hd, boolean part_storecredit_mark,
			String sm_code, String snapshot_id, boolean tax_duty_selected, int unique_preorder_id, boolean isSmAlternative) {
		// The sessionkey parameter is added only when this result is neither null nor "".
		// Otherwise the request is sent without it.
		String sessionkey = AppUtil.handleSessionKey(null, 0, "");
		if (!TextUtils.isEmpty(sessionkey)) {
			addRequiredParam("sessionkey", sessionkey);
		}
		addRequiredParam("unique_preorder_id", unique_preorder_id);
		addRequiredParam("sid", FileUtil.loadString("pref_sid"));
		addRequiredParam("insurance_selected", ship_insurance_selected);
		// The argument names differ from the sent names. shipping_duty_selected goes out as
		// "duty_selected", tax_duty_selected as "tariff_insurance_selected", and
		// ship_insurance_selected as "insurance_selected".
		addRequiredParam("duty_selected", shipping_duty_selected);
		addRequiredParam("sm_code", sm_code);
		addRequiredParam("tariff_insurance_selected", tax_duty_selected);
		addRequiredParam("is_hd", is_hd);
		addRequiredParam("snapshot_id", snapshot_id);
		addRequiredParam("part_storecredit_mark", part_storecredit_mark);
		// isSmAlternative is sent under the name "vela_9638", next to three parameters that are
		// always 1.
		addRequiredParam("vela_9638", isSmAlternative);
		addRequiredParam("vela_8078", 1);
		addRequiredParam("vela_8742", 1);
		addRequiredParam("setDefaultPayment", 1);
		HttpManager.getInstance().get(this);
	}
}
