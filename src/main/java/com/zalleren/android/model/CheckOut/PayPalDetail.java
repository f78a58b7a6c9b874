package com.zalleren.android.model.CheckOut;

/**
 * Where to send the buyer when an order is placed with PayPal.
 */
public class PayPalDetail {
	public String paypal_url;
	public String return_url;
	public String cancel_url;
	public String shopping_url;
	public String invoice_number;
}
