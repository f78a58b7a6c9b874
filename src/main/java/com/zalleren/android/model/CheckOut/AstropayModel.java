package com.zalleren.android.model.CheckOut;

/**
 * The Astropay page to open, or detail (an error text) when there is no url.
 */
public class AstropayModel {
	public String url;
	public String detail;
}
