/*
 * Asks the server to switch a preorder's shipping address and parses the reply with the same
 * checkout-model parser that CheckOutDetailRequest provides. After the constructor has run, get()
 * fills in the parameters and sends the request through HttpManager.
 */
package com.zalleren.android.request.checkout;

import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;

public class ShippingAddressRequest extends VelaJsonObjectRequest{
	private static final ILogger logger = LoggerFactory.getLogger("ShippingAddressRequest");

	public ShippingAddressRequest(RequestResultListener listener) {
		super(RequestType.TYPE_CHANGE_ADDRESS_GET, listener);
		setSid();
	}

	@Override
	protected String getRequestMethod() {
		return "vela.checkout.address.change";
	}

	@Override
	protected Object parseSuccessResult(Object response) {
		return CheckOutDetailRequest.parserCheckOutModel(response);
	}

	/**
	 * The preorder id is an int here, while the sibling coupon and shipping requests take a
	 * String. gift_package is always "[]" and duty_selected always "1", whatever else the caller
	 * passes.
	 */
	public void get(int unPreorderId, int shipInsuranceChecked, int insuranceDutyChecked, String addressId) {
		addRequiredParam("unique_preorder_id", unPreorderId);
		addRequiredParam("insurance_selected", shipInsuranceChecked);
		addRequiredParam("duty_insurance_selected", insuranceDutyChecked);
		addRequiredParam("gift_package", "[]");
		addRequiredParam("duty_selected", "1");
		addRequiredParam("shipping_address_id", addressId);
		HttpManager.getInstance().get(this);
	}
}
