/*
 * Changes a preorder's shipping method by sm_code and returns the checkout model parsed by
 * CheckOutDetailRequest.parserCheckOutModel. get() adds the parameters and passes the request to
 * HttpManager's single instance.
 */
package com.zalleren.android.request.checkout;

import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;

public class ShippingMethodRequest extends VelaJsonObjectRequest{

	public ShippingMethodRequest(RequestResultListener listener) {
		super(RequestType.TYPE_UPDATE_SHIPPING_METHOD_GET, listener);
		setSid();
	}

	@Override
	protected String getRequestMethod() {
		return "vela.checkout.shipping.update";
	}

	@Override
	protected Object parseSuccessResult(Object response) {
		return CheckOutDetailRequest.parserCheckOutModel(response);
	}
	
	/**
	 * The two insurance flags are sent as the ints given. gift_package is fixed at "[]" and
	 * duty_selected at "1", so the caller has no way to send another duty_selected value.
	 */
	public void get(String unPreorderId, int shipInsuranceChecked, int insuranceDutyChecked, String sm_code) {
		addRequiredParam("unique_preorder_id", unPreorderId);
		addRequiredParam("sm_code", sm_code);
		addRequiredParam("insurance_selected", shipInsuranceChecked);
		addRequiredParam("duty_insurance_selected", insuranceDutyChecked);
		addRequiredParam("gift_package", "[]");
		addRequiredParam("duty_selected", "1");
		HttpManager.getInstance().get(this);
	}

}
