/*
 * Sends a preorder's shipping-insurance and duty-insurance choices together with a shipping-method
 * code. The reply is parsed into the shared checkout model through CheckOutDetailRequest. After
 * construction, get() builds the parameters and dispatches the request through HttpManager.
 */
package com.zalleren.android.request.checkout;

import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;

public class ShippingInsuranceRequest extends VelaJsonObjectRequest{

	public ShippingInsuranceRequest(RequestResultListener listener) {
		super(RequestType.TYPE_SHIPPING_INSURANCE_GET, listener);
		setSid();
	}

	@Override
	protected String getRequestMethod() {
		return "vela.checkout.shipping.insurance.update";
	}

	@Override
	protected Object parseSuccessResult(Object response) {
		return CheckOutDetailRequest.parserCheckOutModel(response);
	}
	
	/**
	 * Sends the same parameter set as ShippingMethodRequest.get; only the request type and the
	 * method name differ. gift_package stays "[]" and duty_selected stays "1".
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
