/*
 * Checks the result of a card-payment iframe. post URL-encodes every value of the given JSON
 * object into the request body and sends it by POST. parseSuccessResult then reads
 * payment_response to tell the caller which API to call next and with which ids.
 */
package com.zalleren.android.request.checkout;

import android.text.TextUtils;

import com.zalleren.android.model.CheckOut.CybersourceIframeCheckModel;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;

import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

public class CybersourceIframeCheckRequest extends VelaJsonObjectRequest{

	/**
	 * Keeps the caller's unencoded object; the encoded copy lives in the inherited obj field.
	 */
	private JSONObject mObj;
	public CybersourceIframeCheckRequest(RequestResultListener listener){
		super(RequestType.TYPE_CHECKOUT_CYBERSOURCE_CHECK, listener);
		setSid();
	}

	@Override
	protected String getRequestMethod(){
		return "vela.checkout.cybersource.iframe.check";
	}

	public void post(JSONObject obj){
		mObj=obj;
		Iterator<?> localIterator=mObj.keys();
		// The encoded object is built only while the inherited obj is null. A second post on the
		// same instance therefore sends the values encoded the first time.
		if(this.obj==null){
			String urlString;
			this.obj=new JSONObject();
			while(localIterator.hasNext())
			{
				urlString = localIterator.next().toString();
				String value  = mObj.optString(urlString);
				try{
					// Each value is encoded as UTF-8 form data; for example "a b&c" becomes
					// "a+b%26c". A key whose encoding throws is skipped, and the rest still go
					// out.
					String encoderString=URLEncoder.encode(new String(value.getBytes(), "UTF-8"), "UTF-8");
					this.obj.put(urlString, encoderString);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		HttpManager.getInstance().post(this);
	}
	@Override
	protected Object parseSuccessResult(Object object){
		CybersourceIframeCheckModel cybersourceIframeCheckModel=new CybersourceIframeCheckModel();

		JSONObject obj=(JSONObject)object;
		// payment_response is expected in every reply, and its api decides how much more is read.
		JSONObject payment_response=obj.optJSONObject("payment_response");

		String api=payment_response.optString("api");  
		cybersourceIframeCheckModel.api=api;
		// An empty api, or the success-detail API, leaves only api set. Any other api also takes
		// unique_preorder_id, and vela.order.get takes order_id as well.
		if(!TextUtils.isEmpty(api) && !api.equals("vela.checkout.success.detail.get")){

			JSONObject parameters=payment_response.optJSONObject("parameters");
			String unique_preorder_id=parameters.optString("unique_preorder_id");
			cybersourceIframeCheckModel.unique_preorder_id=unique_preorder_id;
			if(api.equals("vela.order.get")){
				String order_id=parameters.optString("order_id");
				cybersourceIframeCheckModel.order_id=order_id;
			}

		}

		return cybersourceIframeCheckModel;
	}

}
