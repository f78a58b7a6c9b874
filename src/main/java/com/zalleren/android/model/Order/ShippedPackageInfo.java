/*
 * Holds shipping dates and carrier tracking details for one package, copied from JSON.
 */
package com.zalleren.android.model.Order;

import org.json.JSONObject;

public class ShippedPackageInfo {
	public String shipped_date;
	public String estimate_arrived_date;
	public String package_carrier;
	public String tracking_number;
	public String tracking_url;
	
	public ShippedPackageInfo() {
	}
	
	/**
	 * OrderPackage always calls this and passes null when shipped_package_info is absent, which
	 * leaves every field null.
	 */
	public ShippedPackageInfo(JSONObject json) {
		if (json != null) {
			shipped_date = json.optString("shipped_date");
			estimate_arrived_date = json.optString("estimate_arrived_date");
			package_carrier = json.optString("package_carrier");
			tracking_number = json.optString("tracking_number");
			tracking_url = json.optString("tracking_url");
		}
	}
}
