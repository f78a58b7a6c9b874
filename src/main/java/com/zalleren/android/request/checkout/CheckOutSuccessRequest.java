/*
 * Fetches the online checkout-success detail and turns the JSON reply into one of two models. The
 * constructor sets the request type and calls setSid. get adds the optional order id and hands the
 * request to the shared HttpManager. The reply then reaches parseSuccessResult, which delegates to
 * the public static parser so other code can reuse the same parsing.
 */
package com.zalleren.android.request.checkout;

import android.text.TextUtils;

import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.model.CheckOut.CallbackModel;
import com.zalleren.android.model.CheckOut.CheckoutSuccessDetail;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckOutSuccessRequest extends VelaJsonObjectRequest{

	
	private static final ILogger logger=LoggerFactory.getLogger("CheckOutSuccessRequest");
	public CheckOutSuccessRequest(RequestResultListener listener){

		super(RequestType.TYPE_CHECKOUT_SUCCESS_GET, listener);
		setSid();
	}
	
	@Override
	protected String getRequestMethod(){
		return "vela.checkout.success.online.detail.get";
	}

	@Override
	protected Object parseSuccessResult(Object object){
		return parseCheckOutSuccessDetail(object);
	}
	
	/**
	 * A reply with a callback key becomes a CallbackModel. Failing that, one with
	 * checkout_success_detail becomes a CheckoutSuccessDetail. Any other shape, or any exception
	 * while reading, yields null.
	 */
	public static Object parseCheckOutSuccessDetail(Object object){
		
		try{
			JSONObject obj =(JSONObject) object;
			
			if(obj.has("callback")){
				CallbackModel callbackModel=new CallbackModel();
				String api=obj.optJSONObject("callback").optString("api");
				
				// parameters is read from the reply itself, beside callback. Entry 0 must hold
				// unique_preorder_id and entry 1 must hold order_id. A missing or shorter array
				// throws, and the catch turns the result into null.
				JSONArray parametersArray=obj.optJSONArray("parameters");
				
				String unique_preorder_id=parametersArray.getJSONObject(0).optString("unique_preorder_id");
				String order_id=parametersArray.getJSONObject(1).optString("order_id");
				
				callbackModel.api=api;
				callbackModel.unique_preorder_id=unique_preorder_id;
				callbackModel.order_id=order_id;
				return callbackModel;
				
			}else if(obj.has("checkout_success_detail")){
				
				CheckoutSuccessDetail checkoutSuccessDetail=CheckoutSuccessDetail.parseSuccessResult(obj);
				return checkoutSuccessDetail;
				
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return null;
	}

	public void get(String orderId){
		// An empty or null orderId is left out, so no order_id parameter is sent at all.
		if(!TextUtils.isEmpty(orderId)){
			addRequiredParam("order_id", orderId);
		}
		HttpManager.getInstance().get(this);
	}
}
