/*
 * Requests vela.sys.country.phonecodes.get and only caches the raw reply under "phone_code_map";
 * the listener receives null as the parsed result.
 */
package com.zalleren.android.request.system;

import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;
import com.zalleren.android.util.FileUtil;

public class PhoneCodecRequest extends VelaJsonObjectRequest {
	public PhoneCodecRequest(RequestResultListener listener) {
		super(RequestType.TYPE_SYS_COUNTRY_PHONECODES_GET, listener);	    
		setSid();
	}
	
	public void get() {
		HttpManager.getInstance().get(this);
	}

	@Override
	protected String getRequestMethod() {
		return "vela.sys.country.phonecodes.get";
	}

	@Override
	protected Object parseSuccessResult(Object result) {
		// Saved without any parsing, so the cached text is exactly the reply's toString output.
		FileUtil.asyncSaveString("phone_code_map", result.toString());
		
		return null;
	}
}
