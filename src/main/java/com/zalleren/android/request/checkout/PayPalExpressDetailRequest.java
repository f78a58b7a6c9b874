/*
 * Fetches the checkout detail for a PayPal Express token from vela.paypalexpress.detail.get. get
 * sends only ec_token. The reply goes through CheckOutDetailRequest's checkout parser, so the
 * listener gets the same model as a normal checkout detail.
 */
package com.zalleren.android.request.checkout;

import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;

public class PayPalExpressDetailRequest extends VelaJsonObjectRequest{

	private static final ILogger logger=LoggerFactory.getLogger("PayPalExpressDetailRequest");
	
	public PayPalExpressDetailRequest(RequestResultListener listener){
		super(RequestType.TYPE_PAYPALEXPRESS_DETAIL_GET, listener);
		setSid();
	}
	@Override
	protected String getRequestMethod(){
		return "vela.paypalexpress.detail.get";
	}
	@Override
	protected Object parseSuccessResult(Object object){
		return CheckOutDetailRequest.parserCheckOutModel(object);
	}
	
	public void get(String ec_token){
		// ec_token is added even when null or empty; no check is made here.
		addRequiredParam("ec_token", ec_token);
		HttpManager.getInstance().get(this);
	}
}
