/*
 * Applies a limited-reward snapshot to a preorder and reparses the whole checkout with
 * CheckOutDetailRequest's parser. The listener therefore gets the same model as a checkout detail
 * fetch. The other parameters match those of the insurance update request.
 */
package com.zalleren.android.request.checkout;

import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;

public class CheckoutLimitRewardUpdate extends VelaJsonObjectRequest{

	
	public CheckoutLimitRewardUpdate(RequestResultListener listener){
		super(RequestType.TYPE_CHECKOUT_LIMITREWARD_UPDATE, listener);
		setSid();
	}
	@Override
	protected String getRequestMethod(){
		return "vela.checkout.limit_reward.update";
	}
	@Override
	protected Object parseSuccessResult(Object object){
		return CheckOutDetailRequest.parserCheckOutModel(object);
	}
	
	public void get(String unPreorderId, int shipInsuranceChecked, int insuranceDutyChecked, String sm_code,String limit_reward_id){
		
		addRequiredParam("unique_preorder_id", unPreorderId);
		addRequiredParam("sm_code", sm_code);
		addRequiredParam("insurance_selected", shipInsuranceChecked);
		addRequiredParam("duty_insurance_selected", insuranceDutyChecked);
		addRequiredParam("gift_package", "[]");
		addRequiredParam("duty_selected", "1");
		// The limit_reward_id argument goes out under the name snapshot_id. The two insurance
		// flags are sent as the ints given, and gift_package and duty_selected are fixed.
		addRequiredParam("snapshot_id", limit_reward_id);
		HttpManager.getInstance().get(this);
	}
}
