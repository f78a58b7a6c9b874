package com.zalleren.android.model;

import java.util.ArrayList;

/**
 * The home page's ad slots: the main carousel and the slim banners below it.
 */
public class Advertisement {
	public ArrayList<AdvertisementItem> main_carouselList = new ArrayList<AdvertisementItem>();
	public ArrayList<AdvertisementItem> main_slimList = new ArrayList<AdvertisementItem>();

	/**
	 * One ad. ad_type is "ad_product" (ad_id is an item id) or "ad_category" (ad_id is a category
	 * id); adUrl, when set, is opened as a web page.
	 */
	public static class AdvertisementItem {
		public String ad_img_url;
		public String ad_gif_url;
		public String ad_api;
		public String ad_id;
		public String ad_type;
		public String ad_text;
		public String adUrl;
	}
}
