/*
 * Sends the realtime billing-address update for a preorder and turns the reply into either a
 * callback model or a billing-detail object. Callers construct it with a listener and then call
 * get(). get() adds three parameters and hands the request to the shared HttpManager, and
 * parseSuccessResult reads the reply.
 */
package com.zalleren.android.request.checkout;

import com.zalleren.android.model.CheckOut.CallbackModel;
import com.zalleren.android.model.CheckOut.CreditcardBillingDetail;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;

import org.json.JSONObject;

public class RealtimeAddressUpdateRequest extends VelaJsonObjectRequest{
	
	public RealtimeAddressUpdateRequest(RequestResultListener listener) {
		super(RequestType.TYPE_CHECKOUT_GLOBALCOLLECT_ADDRESS_UPDATE, listener);
		setSid();
	}
	
	public void get(String unique_preorder_id, String billing_address, String billing_address_id) {
		addRequiredParam("unique_preorder_id", unique_preorder_id);
		addRequiredParam("billing_address", billing_address);
		addRequiredParam("billing_address_id", billing_address_id);
		HttpManager.getInstance().get(this);
	}
	
	@Override
	protected String getRequestMethod() {
		return "vela.checkout.realtime.address.update";
	}
	
	@Override
	protected Object parseSuccessResult(Object response) {
		Object result;
		try {
			CreditcardBillingDetail creditcardBillingDetail = new CreditcardBillingDetail();
			JSONObject object = (JSONObject) response;
			if (object.has("callback")) {
				CallbackModel callbackModel = new CallbackModel();
				result = callbackModel;
				JSONObject callback = object.optJSONObject("callback");
				// A "callback" value that is not a JSON object gives null here, so the
				// CallbackModel comes back with its fields unset.
				if (callback != null) {
					callbackModel.api = callback.optString("api");
					try {
						JSONObject parameterObj = callback.optJSONObject("parameters");
						if (parameterObj != null) {
							// Android's optString returns "" for a missing key. With parameters
							// {"unique_pre_order_id":"42"} this line yields "", and the next
							// lookup sets "42".
							callbackModel.unique_preorder_id = parameterObj.optString("unique_preorder_id");
							// fall back to the alternate key spelling
							if (callbackModel.unique_preorder_id == null || "".equals(callbackModel.unique_preorder_id)) {
								callbackModel.unique_preorder_id = parameterObj.optString("unique_pre_order_id");
							}
						}
					}catch (Exception e) {}
					callbackModel.result_message = callback.optString("result_message");
				}
			} else {
				result = creditcardBillingDetail;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
}
