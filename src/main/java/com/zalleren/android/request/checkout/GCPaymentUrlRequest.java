/*
 * Asks for a real-time payment iframe URL for a preorder and card. get sends the preorder id, the
 * card id, an optional bank and a return URL on the API host. parseSuccessResult returns a
 * CallbackModel when the server points the client to another API, or a GCUrlModel with the iframe
 * URL and a message. A reply with neither key, or an error while parsing, gives null.
 */
package com.zalleren.android.request.checkout;

import android.text.TextUtils;

import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.match.MatchInterfaceFactory;
import com.zalleren.android.model.CheckOut.CallbackModel;
import com.zalleren.android.model.CheckOut.GCUrlModel;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;

import org.json.JSONObject;

public class GCPaymentUrlRequest extends VelaJsonObjectRequest{

	private static final ILogger logger=LoggerFactory.getLogger("GCPaymentUrlRequest");
	public GCPaymentUrlRequest(RequestResultListener listener){

		super(RequestType.TYPE_CHECKOUT_GC_IFRAME_GET, listener);
		setSid();
	}

	@Override
	protected String getRequestMethod(){
		return "vela.checkout.realtime.iframe.get";
	}

	@Override
	protected Object parseSuccessResult(Object object){

		logger.v(" content = " + object.toString());

		// Stays null unless one of the two known reply keys is found.
		Object obj=null;
		try{

			JSONObject response = (JSONObject)object;
			if(response.has("callback")){
				CallbackModel callbackModel=new CallbackModel();
				obj=callbackModel;
				// A callback key with no object under it still yields a CallbackModel, with
				// nothing filled in.
				JSONObject callbackOject=response.optJSONObject("callback");

				if(callbackOject!=null){

					String api=callbackOject.optString("api");
					callbackModel.api=api;

					// A failure while reading parameters is dropped here, so api and
					// result_message are still returned.
					try{
						JSONObject parametersObject=callbackOject.optJSONObject("parameters");

						if(parametersObject!=null){
							callbackModel.unique_preorder_id=parametersObject.optString("unique_preorder_id");
							// fall back to the alternative key when the first one is empty
							if(callbackModel.unique_preorder_id==null || "".equals(callbackModel.unique_preorder_id))
								callbackModel.unique_preorder_id=parametersObject.optString("unique_pre_order_id");
						}
					}catch (Exception e) {
					}

					String result_message=callbackOject.optString("result_message");
					callbackModel.result_message=result_message;
				}	
			}else if(response.has("payment_response")){

				GCUrlModel gcExpressUrlModel=new GCUrlModel();
				obj=gcExpressUrlModel;

				JSONObject payment_response=response.optJSONObject("payment_response");

				// Without a success key the model keeps its default isSuccess and gets no URL;
				// only the message is filled.
				if(payment_response.has("success")){
					gcExpressUrlModel.isSuccess=payment_response.optBoolean("success");
					JSONObject object2=payment_response.optJSONObject("addon");

					if(object2!=null){
						// The URL is the value under key "0" of addon.url. An addon without a url
						// object throws, and the whole result becomes null.
						String gc_addon_url=object2.optJSONObject("url").optString("0");
						gcExpressUrlModel.gc_addon_url=gc_addon_url;
					}
				}

				JSONObject messageObject=payment_response.optJSONObject("message");
				if(messageObject!=null){
					String result_message=messageObject.optString("text");
					gcExpressUrlModel.result_message=result_message;
				}
			}

		}catch (Exception e) {
			e.printStackTrace();
			obj=null;
		}

		return obj;
	}

	public void get(int uniquePreorderId, String cardId, String bankId){
		addRequiredParam("unique_preorder_id", uniquePreorderId);
		addRequiredParam("card_id", cardId);
		// ideal_bank is sent only for a non-empty bankId.
		if (!TextUtils.isEmpty(bankId)) {
			addRequiredParam("ideal_bank", bankId);
		}
		addRequiredParam("return_url", "https://" + MatchInterfaceFactory.getMatchInterface().getApiHost() + "/wordpay/redirected.php");
		HttpManager.getInstance().get(this);
	}
}
