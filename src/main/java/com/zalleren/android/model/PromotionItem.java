/*
 * Holds one flash-sale promotion with every value, times and discount figures included, as a
 * string; nothing here parses or converts them, so readers must do that.
 */
package com.zalleren.android.model;

/**
 * One flash-sale promotion (a category on sale), as PromotionData.parsePromotionItem reads it.
 */
public class PromotionItem {
	public String display_text;
	public String category_name;
	public String cid;
	public String flash_sales_logo;
	public String backgroud_image;
	public String backgroud_color;
	public String recommend_image;
	public String discount_show_type;
	public String discount_show_value;
	public String discount_show_min;
	public String discount_show_max;
	public String discount_value;
	public String discount_text;
	public String sale_ends_text;
	public String display_date_range;
	public String start_time;
	public String end_time;
	public String super_sale_text;
	public String super_sale_name;
	/**
	 * The four image slots are separate fields rather than a list; any slot the parser leaves
	 * unset stays null.
	 */
	public String muti_image1;
	public String muti_image2;
	public String muti_image3;
	public String muti_image4;
}
