/*
 * Removes a coupon from a preorder and returns the refreshed checkout model built by
 * CheckOutDetailRequest.parserCheckOutModel. Constructing it with a listener and calling get()
 * sends it through the shared HttpManager.
 */
package com.zalleren.android.request.checkout;

import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;

public class ShippingCouponRemoveRequest extends VelaJsonObjectRequest{

	public ShippingCouponRemoveRequest(RequestResultListener listener) {
		super(RequestType.TYPE_REMOVE_COUPON_GET, listener);
		setSid();
	}

	@Override
	protected String getRequestMethod() {
		return "vela.checkout.coupon.remove";
	}

	@Override
	protected Object parseSuccessResult(Object response) {
		return CheckOutDetailRequest.parserCheckOutModel(response);
	}

	/**
	 * Unlike the coupon update request, this one sends no duty_selected parameter. gift_package is
	 * fixed at "[]".
	 */
	public void get(String unPreorderId, int shipInsuranceChecked, int insuranceDutyChecked, String coupon_code) {
		addRequiredParam("unique_preorder_id", unPreorderId);
		addRequiredParam("coupon_code", coupon_code);
		addRequiredParam("insurance_selected", shipInsuranceChecked);
		addRequiredParam("duty_insurance_selected", insuranceDutyChecked);
		addRequiredParam("gift_package", "[]");
		HttpManager.getInstance().get(this);
	}
}
