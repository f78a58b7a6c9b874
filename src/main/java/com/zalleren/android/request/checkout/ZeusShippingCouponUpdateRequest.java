/*
 * Applies a coupon code to a preorder's checkout on the Zeus path and returns the checkout model
 * built by ZeusCheckOutDetailRequest.parserCheckOutModel. After construction, get() collects the
 * optional session key, the stored sid, the coupon code and the selection flags, then sends the
 * request through HttpManager.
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

public class ZeusShippingCouponUpdateRequest extends ZeusJsonObjectRequest {
	private static final ILogger logger = LoggerFactory.getLogger("ZeusShippingCouponUpdateRequest");

	public ZeusShippingCouponUpdateRequest(RequestResultListener listener) {
		super(RequestType.TYPE_ZEUS_UPDATE_COUPON_GET, listener);
	}

	@Override
	protected String getRequestMethod() {
		return "/checkout/coupon/update";
	}

	@Override
	protected Object parseSuccessResult(Object response) {
		return ZeusCheckOutDetailRequest.parserCheckOutModel(response);
	}

	/**
	 * coupon_code and snapshot_id are both Strings, so swapping them compiles. The coupon would
	 * then be sent as "snapshot_id", and the snapshot id as "coupon_code".
	 */
	public void get(String coupon_code, boolean shipping_duty_selected, boolean ship_insurance_selected, boolean is_hd, boolean part_storecredit_mark,
			String snapshot_id, boolean tax_duty_selected, int unique_preorder_id, boolean isSmAlternative) {
		// The sessionkey parameter is sent only when this value is neither null nor "".
		String sessionkey = AppUtil.handleSessionKey(null, 0, "");
		if (!TextUtils.isEmpty(sessionkey)) {
			addRequiredParam("sessionkey", sessionkey);
		}
		addRequiredParam("unique_preorder_id", unique_preorder_id);
		// The sid comes from the stored "pref_sid" string, because this class does not call
		// setSid().
		addRequiredParam("sid", FileUtil.loadString("pref_sid"));
		addRequiredParam("insurance_selected", ship_insurance_selected);
		addRequiredParam("duty_selected", shipping_duty_selected);
		addRequiredParam("coupon_code", coupon_code);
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
