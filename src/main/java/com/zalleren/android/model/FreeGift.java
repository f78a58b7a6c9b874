/*
 * Holds a gift item's id, name, link, image URL, prices and discount values, all as strings.
 */
package com.zalleren.android.model;

public class FreeGift
{
	public String item_id;
	public String item_name;
	public String item_url;
	public String main_img_url;
	public String original_price;
	public String sale_price;
	public String discount;
	public String is_discount;
	
}
