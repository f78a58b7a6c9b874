/*
 * Requests vela.sys.zones.get and caches the raw reply under "zone_map" without parsing it,
 * returning null to the listener.
 */
package com.zalleren.android.request.system;

import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;
import com.zalleren.android.util.FileUtil;

public class ZonesRequest extends VelaJsonObjectRequest {
	public ZonesRequest(RequestResultListener listener) {
		super(RequestType.TYPE_SYS_ZONES_GET, listener);	    
		setSid();
	}
	
	public ZonesRequest() {
		// Creates a request with no listener.
		this(null);
	}
	
	public void get() {
		HttpManager.getInstance().get(this);
	}

	@Override
	protected String getRequestMethod() {
		return "vela.sys.zones.get";
	}

	@Override
	protected Object parseSuccessResult(Object result) {
		// The whole reply is stored as text, so readers of "zone_map" must parse it themselves.
		FileUtil.asyncSaveString("zone_map", result.toString());
		
		return null;
	}	
}
