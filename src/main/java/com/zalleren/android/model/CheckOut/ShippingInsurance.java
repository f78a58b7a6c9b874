/*
 * Shipping insurance offered at checkout, with every value, prices included, held as text.
 */
package com.zalleren.android.model.CheckOut;

public class ShippingInsurance {
	public String si_id;
	public String si_code;
	public String title;
	public String description;
	public String price;
	public String base_price;
	public String currency;
}
