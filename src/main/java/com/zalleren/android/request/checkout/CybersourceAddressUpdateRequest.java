/*
 * Updates the billing address of a preorder for card payment through
 * vela.checkout.cybersource.address.update. get sends the preorder id, the address text and the
 * address id through HttpManager, and a success reply is reported as a CreditcardBillingDetail.
 */
package com.zalleren.android.request.checkout;

import com.zalleren.android.model.CheckOut.CreditcardBillingDetail;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;

public class CybersourceAddressUpdateRequest extends VelaJsonObjectRequest{

	public CybersourceAddressUpdateRequest(RequestResultListener listener){

		super(RequestType.TYPE_CHECKOUT_CYBERSOURCE_ADDRESS_UPDATE, listener);
		setSid();
	}

	public void get(String unique_preorder_id, String billing_address, String billing_address_id){
		addRequiredParam("unique_preorder_id", unique_preorder_id);
		addRequiredParam("billing_address", billing_address);
		addRequiredParam("billing_address_id", billing_address_id);
		HttpManager.getInstance().get(this);
	}

	@Override
	protected Object parseSuccessResult(Object object){
		// The reply content is not read. Whatever the server returns, the listener gets a new
		// CreditcardBillingDetail built with its default constructor.
		try{
			CreditcardBillingDetail creditcardBillingDetail=new CreditcardBillingDetail();
			return creditcardBillingDetail;
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}
	@Override
	protected String getRequestMethod(){
		return "vela.checkout.cybersource.address.update";
	}
}
