/*
 * Switches a preorder's shipping address on the Zeus path and returns the checkout model parsed by
 * ZeusCheckOutDetailRequest.parserCheckOutModel. Callers build it with a listener and then call
 * get(). get() adds the optional session key, the stored sid, the address id and the selection
 * flags, then dispatches through HttpManager.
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

public class ZeusShippingAddressRequest extends ZeusJsonObjectRequest {
	private static final ILogger logger = LoggerFactory.getLogger("ZeusShippingAddressRequest");

	public ZeusShippingAddressRequest(RequestResultListener listener) {
		super(RequestType.TYPE_ZEUS_CHANGE_ADDRESS_GET, listener);
	}

	@Override
	protected String getRequestMethod() {
		return "/checkout/address/change";
	}

	@Override
	protected Object parseSuccessResult(Object response) {
		return ZeusCheckOutDetailRequest.parserCheckOutModel(response);
	}

	public void get(boolean shipping_duty_selected, boolean ship_insurance_selected, boolean is_hd, boolean part_storecredit_mark, int shipping_address_id,
			String snapshot_id, boolean tax_duty_selected, int unique_preorder_id, boolean isSmAlternative) {
		// Only a non-empty session key is sent. For null or "" the parameter is omitted entirely.
		String sessionkey = AppUtil.handleSessionKey(null, 0, "");
		if (!TextUtils.isEmpty(sessionkey)) {
			addRequiredParam("sessionkey", sessionkey);
		}
		addRequiredParam("unique_preorder_id", unique_preorder_id);
		addRequiredParam("sid", FileUtil.loadString("pref_sid"));
		addRequiredParam("insurance_selected", ship_insurance_selected);
		addRequiredParam("duty_selected", shipping_duty_selected);
		// The address id is an int here, whereas the Vela ShippingAddressRequest takes it as a
		// String.
		addRequiredParam("shipping_address_id", shipping_address_id);
		addRequiredParam("tariff_insurance_selected", tax_duty_selected);
		addRequiredParam("part_storecredit_mark", part_storecredit_mark);
		addRequiredParam("is_hd", is_hd);
		addRequiredParam("snapshot_id", snapshot_id);
		addRequiredParam("vela_9638", isSmAlternative);
		addRequiredParam("vela_8078", 1);
		addRequiredParam("vela_8742", 1);
		addRequiredParam("setDefaultPayment", 1);
		HttpManager.getInstance().get(this);
	}
}
