/*
 * Holds a flash sale's id, title and list of sale items. parseItem reads single items from JSON
 * and also turns each item's end time into a millisecond count.
 */
package com.zalleren.android.model;

import java.sql.Timestamp;
import java.util.ArrayList;

import org.json.JSONObject;

public class FlashSaleModel
{
	public String id;
	public String flashsale_title;
	
	public String ctr_cids;
	
	public ArrayList<FlashSaleItem> flashsale_list = new ArrayList<FlashSaleModel.FlashSaleItem>();
	
	public static class FlashSaleItem
	{
		public String prodLink;
		public String prodImgSrc;
		public String prodImgHyaline;
		public String logoImgSrc;
		public int cpid;
		public int pos;
		public String brandTitleFull;
		public String brandTitle;
		public String text;
		public String dateRange;
		public String endTime;
		public int type;
		public String discountText;
		public String highlightText;
		public String hyalineBgColor;
		
		public long timeseconds;
	}
	
	public static FlashSaleItem parseItem(JSONObject jObject)
	{
		// A null object gives null rather than an empty item.
		if (jObject == null)
			return null;

		FlashSaleItem item = new FlashSaleItem();

		try
		{
			item.prodLink = jObject.optString("prodLink");
			item.prodImgSrc = jObject.optString("prodImgSrc");
			item.prodImgHyaline = jObject.optString("prodImgHyaline");
			item.logoImgSrc = jObject.optString("logoImgSrc");
			item.cpid = jObject.optInt("cpid");
			item.pos = jObject.optInt("pos");
			item.brandTitleFull = jObject.optString("brandTitleFull");
			item.brandTitle = jObject.optString("brandTitle");
			item.text = jObject.optString("text");
			
			item.dateRange = jObject.optString("dateRange");
			item.endTime = jObject.optString("endTime");
			// Slashes become dashes because Timestamp.valueOf requires the yyyy-[m]m-[d]d
			// hh:mm:ss[.f] form, so text written as yyyy/MM/dd HH:mm:ss becomes parseable.
			item.endTime = item.endTime.replace("/", "-");
			
			// Parsing uses the default time zone, and getTime returns milliseconds since the
			// epoch. If the text fails to parse, the exception is printed and type and the later
			// fields keep their defaults.
			Timestamp ts = Timestamp.valueOf(item.endTime);
			item.timeseconds = ts.getTime();
			
			item.type = jObject.optInt("type");
			item.discountText = jObject.optString("discountText");
			item.highlightText = jObject.optString("highlightText");
			item.hyalineBgColor = jObject.optString("hyalineBgColor");

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return item;
	}
}
