package com.zalleren.android.model.Order;

/**
 * The store credits the buyer can spend on an order; amounts are strings as the server sends them.
 */
public class StoreCredits {
	public String balance;
	public String base_payment_amount;
	public String currency;
	public String extra_amount;
	public String payment_amount;
	public String type;
}
