/*
 * Starts PayPal Express checkout through vela.paypalexpress.start. A reply with a callback key
 * becomes a CallbackModel naming the API to call next. Any other reply becomes a
 * PayPalExpressUrlModel with the PayPal URL, the token, and the return and cancel URLs. Any
 * parsing error gives null.
 */
package com.zalleren.android.request.checkout;

import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.model.CheckOut.CallbackModel;
import com.zalleren.android.model.CheckOut.PayPalExpressUrlModel;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayPalExpressUrlRequest extends VelaJsonObjectRequest{

	private static final ILogger logger=LoggerFactory.getLogger("PayPalExpressUrlRequest");
	public PayPalExpressUrlRequest(RequestResultListener listener){

		super(RequestType.TYPE_PAYPAL_EXPRESS_URL_GET, listener);
		setSid();
	}

	@Override
	protected String getRequestMethod(){
		return "vela.paypalexpress.start";
	}

	@Override
	protected Object parseSuccessResult(Object object){

		logger.v(" content = " + object.toString());

		Object obj=null;
		try{

			// Built on every call but returned only from the else branch.
			PayPalExpressUrlModel payPalExpressUrlModel=new PayPalExpressUrlModel();

			JSONObject response = (JSONObject)object;

			if(response.has("callback")){

				CallbackModel callbackModel=new CallbackModel();
				obj=callbackModel;
				// A callback key without an object throws on the next line, and the result becomes
				// null.
				JSONObject callbackOject=response.optJSONObject("callback");

				String api=callbackOject.optString("api");
				callbackModel.api=api;

				JSONArray parametersArray=callbackOject.optJSONArray("parameters");

				// The length check covers index 0 only. Index 1 is read optionally, so a
				// one-element array leaves order_id empty.
				if(parametersArray!=null && parametersArray.length()>0){
					JSONObject unique_preorder_id_Oject=parametersArray.getJSONObject(0);
					String unique_preorder_id=unique_preorder_id_Oject.optString("unique_preorder_id");

					JSONObject order_id_Oject=parametersArray.optJSONObject(1);
					String order_id=order_id_Oject!=null?order_id_Oject.optString("order_id"):"";
					callbackModel.unique_preorder_id=unique_preorder_id;
					callbackModel.order_id=order_id;
				}
			}else{

            	// A reply without callback must carry paypal_ec_detail. Without it the lookup
            	// throws and the result is null.
            	JSONObject object2=response.optJSONObject("paypal_ec_detail");
            	String url =object2.optString("paypal_url");
            	String ec_token =object2.optString("ec_token");
            	String return_url =object2.optString("return_url");
            	String cancel_url =object2.optString("cancel_url");

            	payPalExpressUrlModel.paypal_url=url;
            	payPalExpressUrlModel.ec_token=ec_token;
            	payPalExpressUrlModel.return_url=return_url;
            	payPalExpressUrlModel.cancel_url=cancel_url;

            	obj=payPalExpressUrlModel;
			}

		}catch (Exception e) {
			e.printStackTrace();
			obj=null;
		}

		return obj;
	}

	/**
	 * No parameters are added here, so only what the base request adds goes out, including what
	 * setSid set in the constructor.
	 */
	public void get(){
		HttpManager.getInstance().get(this);
	}
}
