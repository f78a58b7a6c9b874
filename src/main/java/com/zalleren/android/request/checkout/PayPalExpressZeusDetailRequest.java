/*
 * Fetches PayPal Express checkout detail like the plain detail request, but with cart and preorder
 * context. The reply is parsed with ZeusCheckOutDetailRequest's checkout parser. get gathers the
 * token, an optional session key, the preorder and order ids, a from-cart flag, the saved cart id
 * and a set of fixed flags, then sends them through HttpManager.
 */
package com.zalleren.android.request.checkout;

import android.text.TextUtils;

import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;

public class PayPalExpressZeusDetailRequest extends VelaJsonObjectRequest{

	private static final ILogger logger=LoggerFactory.getLogger("PayPalExpressDetailRequest");
	
	public PayPalExpressZeusDetailRequest(RequestResultListener listener){
		super(RequestType.TYPE_PAYPALEXPRESS_DETAIL_GET, listener);
		setSid();
	}
	@Override
	protected String getRequestMethod(){
		return "vela.paypalexpress.detail.get";
	}
	@Override
	protected Object parseSuccessResult(Object object){
		return ZeusCheckOutDetailRequest.parserCheckOutModel(object);
	}
	
	public void get(String ec_token, int unique_preorder_id, int orderId, boolean is_hd, boolean isSmAlternative){
		addRequiredParam("ec_token", ec_token);
		
		// The session key is added only when handleSessionKey returns a non-empty string.
		String sessionkey=AppUtil.handleSessionKey(null,0 , "");
		if(!TextUtils.isEmpty(sessionkey)){
			addRequiredParam("sessionkey", sessionkey);
		}
		
		addRequiredParam("unique_preorder_id", unique_preorder_id);
		// Both ids are sent even when they are zero.
		addRequiredParam("order_id", orderId);
		
		// without a preorder id the request comes from the cart
		if(unique_preorder_id == 0){
			addRequiredParam("from_cart", 1);
		}else{
			addRequiredParam("from_cart", 0);
		}

		addRequiredParam("is_hd", is_hd);
		// The cart id is loaded from saved app storage under "cart_id", with 0 when none is
		// stored.
		int cartid=FileUtil.loadInt(AppUtil.getAppContext(), "cart_id", 0);
		addRequiredParam("cart_id", cartid);
		
		// vela_9638 carries isSmAlternative, while vela_8078, vela_8742 and setDefaultPayment are
		// always 1.
		addRequiredParam("vela_9638", isSmAlternative);
		addRequiredParam("vela_8078", 1);
		addRequiredParam("vela_8742", 1);
		addRequiredParam("setDefaultPayment", 1);
		
		HttpManager.getInstance().get(this);
	}
}
