/*
 * Updates the shipping-insurance and duty-insurance choices of a preorder through
 * vela.checkout.duty.insurance.update. get sends the choices together with the shipping method.
 * The reply goes through CheckOutDetailRequest's checkout parser, so the caller gets a refreshed
 * checkout model.
 */
package com.zalleren.android.request.checkout;

import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;

public class InsuranceDutyAndTaxRequest extends VelaJsonObjectRequest{

	private static final ILogger logger=LoggerFactory.getLogger("InsuranceDutyAndTax");
	
	public InsuranceDutyAndTaxRequest(RequestResultListener listener){
		super(RequestType.TYPE_INSURANCE_DUTY_AND_TAX_GET, listener);
		setSid();
	}
	@Override
	protected String getRequestMethod(){
		return "vela.checkout.duty.insurance.update";
	}
	@Override
	protected Object parseSuccessResult(Object object){
		return CheckOutDetailRequest.parserCheckOutModel(object);
	}
	
	/**
	 * 
	 * @param unPreorderId
	 * @param shipInsuranceChecked 	运费险
	 * @param insuranceDutyChecked 	关税险
	 * @param sm_code 				运输方式
	 */
	public void get(String unPreorderId, int shipInsuranceChecked, int insuranceDutyChecked, String sm_code){
		addRequiredParam("unique_preorder_id", unPreorderId);
		addRequiredParam("sm_code", sm_code);
		// The two flags are sent as the ints given, with no range check here.
		addRequiredParam("insurance_selected", shipInsuranceChecked);
		addRequiredParam("duty_insurance_selected", insuranceDutyChecked);
		
		// gift_package is always an empty JSON array and duty_selected is always "1", whatever the
		// caller picks.
		addRequiredParam("gift_package", "[]");
		addRequiredParam("duty_selected", "1");
		HttpManager.getInstance().get(this);
	}
}
