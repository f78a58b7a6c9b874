/*
 * Applies a coupon code to a preorder and hands back the checkout model built by
 * CheckOutDetailRequest.parserCheckOutModel. get() adds the parameters and passes the request to
 * HttpManager's shared instance.
 */
package com.zalleren.android.request.checkout;

import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;

public class ShippingCouponUpdateRequest extends VelaJsonObjectRequest{

	public ShippingCouponUpdateRequest(RequestResultListener listener) {
		super(RequestType.TYPE_UPDATE_COUPON_GET, listener);
		setSid();
	}

	@Override
	protected String getRequestMethod() {
		return "vela.checkout.coupon.update";
	}

	@Override
	protected Object parseSuccessResult(Object response) {
		return CheckOutDetailRequest.parserCheckOutModel(response);
	}
	
	/**
	 * gift_package is always "[]" and duty_selected always "1". Only the preorder id, the coupon
	 * code and the two insurance flags come from the caller.
	 */
	public void get(String unPreorderId, int shipInsuranceChecked, int insuranceDutyChecked, String coupon_code) {
		addRequiredParam("unique_preorder_id", unPreorderId);
		addRequiredParam("coupon_code", coupon_code);
		addRequiredParam("insurance_selected", shipInsuranceChecked);
		addRequiredParam("duty_insurance_selected", insuranceDutyChecked);
		addRequiredParam("gift_package", "[]");
		addRequiredParam("duty_selected", "1");
		HttpManager.getInstance().get(this);
	}

}
