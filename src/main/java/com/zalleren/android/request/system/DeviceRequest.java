/*
 * Registers the device with vela.sys.device.register. It sends the device's id, token, OS,
 * version, name and time zone as required parameters. It reports as a Boolean whether the server
 * answered with save_status "ok".
 */
package com.zalleren.android.request.system;

import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;

import org.json.JSONObject;

public class DeviceRequest extends VelaJsonObjectRequest {
	private static final ILogger logger = LoggerFactory.getLogger("DeviceRequest");
	
	public DeviceRequest(RequestResultListener listener) {
		super(RequestType.TYPE_SYS_DEVICE_REGISTER, listener);	
		setSid();
	}
	
	/**
	 * Builds a request with no listener.
	 */
	public DeviceRequest() {
		this(null);
	}
	
	/**
	 * All six parameters are added before the request is handed to HttpManager within this same
	 * call.
	 */
	public void get(String deviceUid, String deviceToken, String osVersion, 
        	    String deviceVersion, String deviceName, String timeZone
        	    ) {
		addRequiredParam("device_uid", deviceUid);
		addRequiredParam("device_token", deviceToken);
		addRequiredParam("device_os", osVersion);
		addRequiredParam("device_version", deviceVersion);
		addRequiredParam("device_name", deviceName);
		addRequiredParam("timezone", timeZone);
		
		HttpManager.getInstance().get(this);
	}

	@Override
	protected String getRequestMethod() {
		return "vela.sys.device.register";
	}

	@Override
	protected Object parseSuccessResult(Object result) {
		// Stays false for any other save_status, including a missing one (optString gives an empty
		// string), and when the reply is not a JSONObject; both "OK" and "ok" give true.
		Boolean status = false;
		try {
			JSONObject json = (JSONObject)result;				
			String statStr = json.optString("save_status");
			if ("ok".equalsIgnoreCase(statStr)) {
				status = true;
			} else {
				logger.d("save_status:" + statStr);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return status;
	}
}
