/*
 * Requests vela.sys.knowledges.get and passes the "knowledges" object from the reply to the
 * listener unchanged.
 */
package com.zalleren.android.request.system;

import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;

import org.json.JSONObject;

public class KnowledgeRequest extends VelaJsonObjectRequest {
	public KnowledgeRequest(RequestResultListener listener) {
		super(RequestType.TYPE_SYS_KNOWLEDGES_GET, listener);	    
		setSid();
	}
	
	public void get() {
		HttpManager.getInstance().get(this);
	}

	@Override
	protected String getRequestMethod() {
		return "vela.sys.knowledges.get";
	}

	@Override
	protected Object parseSuccessResult(Object result) {
		// Stays null when the key is absent or is not an object, or when the reply cannot be cast
		// to JSONObject.
		JSONObject knOb = null;
		try {
			JSONObject json = (JSONObject)result;				
			knOb = json.optJSONObject("knowledges");
		} catch(Exception e) {
			e.printStackTrace();
		}
			
		return knOb;
	}	
}
