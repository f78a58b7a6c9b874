/*
 * Asks the Vela checkout method to remove one card token, which is sent as the required
 * delete_token parameter after the constructor's setSid() has added the session id.
 */
package com.zalleren.android.request.cardToken;

import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;

import org.json.JSONObject;

/**
* 删除信用卡token信息接口
*/
public class TokenRemoveRequest extends VelaJsonObjectRequest {

	public TokenRemoveRequest(RequestResultListener resultListener) {
		super(RequestType.TYPE_TOKEN_REMOVE, resultListener);
		
		setSid();
	}

	public void get(String deleteToken) {

		addRequiredParam("delete_token", deleteToken);
		
		HttpManager.getInstance().get(this);
	}

	@Override
    protected String getRequestMethod() {
    	return "vela.checkout.wordpay.token.remove";
    }
	
	/**
	 * Always returns null; the only use of the response is the cast, so a response that is not a
	 * JSONObject is just logged.
	 */
	@Override
	protected Object parseSuccessResult(Object responseObject) {
		try {
			
			JSONObject jobjRes = (JSONObject) responseObject;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
