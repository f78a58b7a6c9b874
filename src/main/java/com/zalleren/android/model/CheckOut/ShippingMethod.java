package com.zalleren.android.model.CheckOut;

/**
 * A shipping method of the older checkout. price, discount and sort_order are strings.
 */
public class ShippingMethod {
	public String sm_id;
	public String sm_code;
	public String title;
	public String description;
	public String price;
	public String base_price;
	public String currency;
	public String discount;
	public String sort_order;
}
