package com.zalleren.android.model.Order;

/**
 * Store credits of the Zeus checkout; amounts are strings as the server sends them.
 */
public class ZeusStoreCredits {
	public String type;
	public String currency;
	public String rewardValue;
	public String storecredit_balance;
	public String balance;
	public String base_payment_amount;
	public String general_sc_amount;
	public String general_sc_amount_value;
	public String storecredit_used_currency_value;
	public String storecredit_used_value;
}
