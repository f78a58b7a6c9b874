package com.zalleren.android.model;

/**
 * The duty and tax insurance offered at checkout. Prices are strings as the server sends them.
 */
public class InsuranceDutyAndTax {
	public String di_id;
	public String di_code;
	public String title;
	public String description;
	public String price;
	public String base_price;
	public String currency;
}
