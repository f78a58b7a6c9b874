/*
 * Fetches a payment iframe URL through vela.checkout.gc.iframe.get with the same parameters as the
 * real-time iframe request. parseSuccessResult fills a GCUrlModel from gc_payment_response: the
 * success flag, the addon URL and its return URL, and the message text.
 */
package com.zalleren.android.request.checkout;

import android.text.TextUtils;

import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.match.MatchInterfaceFactory;
import com.zalleren.android.model.CheckOut.GCUrlModel;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;

import org.json.JSONObject;

public class GlobalCollectPaymentUrlRequest extends VelaJsonObjectRequest{

	private static final ILogger logger=LoggerFactory.getLogger("GCPaymentUrlRequest");
	public GlobalCollectPaymentUrlRequest(RequestResultListener listener){

		super(RequestType.TYPE_CHECKOUT_GLOBALCOLLECT_IFRAME_GET, listener);
		setSid();
	}

	@Override
	protected String getRequestMethod(){
		return "vela.checkout.gc.iframe.get";
	}

	@Override
	protected Object parseSuccessResult(Object object){

		logger.v(" content = " + object.toString());

		GCUrlModel gcExpressUrlModel=null;
		try{

			// The model is made before the key check. A reply without gc_payment_response
			// therefore returns an empty model, not null; only an exception while parsing gives
			// null.
			gcExpressUrlModel=new GCUrlModel();
			JSONObject response = (JSONObject)object;
			if(response.has("gc_payment_response")){
				
				JSONObject payment_response=response.optJSONObject("gc_payment_response");

				gcExpressUrlModel.isSuccess=payment_response.optBoolean("success");
				JSONObject object2=payment_response.optJSONObject("gc_addon");
				
				// gc_addon and message are each optional, and a missing one leaves its fields
				// unset.
				if(object2!=null){
					String gc_addon_url=object2.optString("gc_addon_url");
					gcExpressUrlModel.gc_addon_url=gc_addon_url;
					
					String gc_addon_return_url=object2.optString("gc_addon_return_url");
					gcExpressUrlModel.gc_addon_return_url=gc_addon_return_url;
				}
				
				JSONObject messageObject=payment_response.optJSONObject("message");
				if(messageObject!=null){
					String result_message=messageObject.optString("text");
					gcExpressUrlModel.result_message=result_message;
				}
			}


		}catch (Exception e) {
			e.printStackTrace();
			gcExpressUrlModel=null;
		}

		return gcExpressUrlModel;
	}

	public void get(int uniquePreorderId, String cardId, String bankId){
		addRequiredParam("unique_preorder_id", uniquePreorderId);
		addRequiredParam("card_id", cardId);
		// As in the real-time request, ideal_bank is skipped for an empty bankId, and return_url
		// points at /wordpay/redirected.php on the API host.
		if (!TextUtils.isEmpty(bankId)) {
			addRequiredParam("ideal_bank", bankId);
		}
		addRequiredParam("return_url", "https://" + MatchInterfaceFactory.getMatchInterface().getApiHost() + "/wordpay/redirected.php");
		HttpManager.getInstance().get(this);
	}
}
