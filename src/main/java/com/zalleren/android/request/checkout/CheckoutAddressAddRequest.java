/*
 * Sends a shipping address for a preorder to vela.checkout.address.add and passes the raw reply to
 * the listener untouched. get fills the parameters and dispatches through the shared HttpManager.
 */
package com.zalleren.android.request.checkout;

import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;

public class CheckoutAddressAddRequest extends VelaJsonObjectRequest{

	public CheckoutAddressAddRequest(RequestResultListener listener){
		super(RequestType.TYPE_CHECKOUT_ADDRESS_ADD, listener);
		setSid();
	}

	public void get(String uniquePreorderId, String addressDetail, int insuranceSelected){
		addRequiredParam("unique_preorder_id", uniquePreorderId);
		addRequiredParam("shipping_address", addressDetail);
		addRequiredParam("insurance_selected", insuranceSelected);
		// gift_package and duty_selected are fixed values on every call: an empty JSON array and
		// "1".
		addRequiredParam("gift_package", "[]");
		addRequiredParam("duty_selected", "1");
		
		HttpManager.getInstance().get(this);
	}
	@Override
	protected Object parseSuccessResult(Object object){
		// The reply object is returned as is, so the listener does its own parsing.
		return object;
	}
	@Override
	protected String getRequestMethod(){
		return "vela.checkout.address.add";
	}
}
