/*
 * Requests the stored card token from the Vela checkout method. The constructor sets the session
 * id, get() sends the request through HttpManager, and parseSuccessResult wraps the response's
 * "token" object in a Token.
 */
package com.zalleren.android.request.cardToken;

import com.zalleren.android.model.CheckOut.Token;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;

import org.json.JSONObject;

/**
* 获取信用卡token信息接口
*/
public class TokenGetRequest extends VelaJsonObjectRequest {

	public TokenGetRequest(RequestResultListener resultListener) {
		super(RequestType.TYPE_TOKEN_GET, resultListener);
		
		setSid();
	}

	public void get() {
		HttpManager.getInstance().get(this);
	}

	@Override
    protected String getRequestMethod() {
    	return "vela.checkout.wordpay.token.get";
    }
	
	@Override
	protected Object parseSuccessResult(Object responseObject) {
		Token retToken = null;
		try {
			
			JSONObject jobjRes = (JSONObject) responseObject;

			// optJSONObject yields null when "token" is absent, so Token is built from null in
			// that case; if anything here throws, the exception is logged and null is returned.
			JSONObject jobjTemp = jobjRes.optJSONObject("token");
			retToken = new Token(jobjTemp);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return retToken;
	}
}
