/*
 * Request values for an iframe payment check, each starting as an empty string rather than null.
 */
package com.zalleren.android.model.CheckOut;

public class CybersourceIframeCheckModel {


	public String api = "";

	public String unique_preorder_id = "";

	public String order_id = "";



}
