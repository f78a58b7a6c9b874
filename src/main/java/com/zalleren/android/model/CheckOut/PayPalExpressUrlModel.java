package com.zalleren.android.model.CheckOut;

/**
 * The PayPal Express page to open from the cart, with its token and return/cancel urls.
 */
public class PayPalExpressUrlModel {
	public String paypal_url;
	public String ec_token;
	public String return_url;
	public String cancel_url;
}
