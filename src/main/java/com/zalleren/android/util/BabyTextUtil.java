/*
 * Formats counts and prices for display and copies product fields into intent extras. Prices use a
 * locale chosen by currency code from a static table, and codes not in the table fall back to
 * Double's string form.
 */
package com.zalleren.android.util;

import android.content.Intent;

import com.zalleren.android.model.Order.OrderItem;
import com.zalleren.android.model.ProductInfo;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

public class BabyTextUtil {
    
    /**
     * Public and mutable, so entries that callers put here change how getPriceText formats that
     * currency.
     */
    public static HashMap<String, Locale> currencyLocaleMap = new HashMap<String, Locale>(); 
    static {
        currencyLocaleMap.put("USD", Locale.ENGLISH);
        currencyLocaleMap.put("DKK", new Locale("da", "DK"));
        currencyLocaleMap.put("NOK", new Locale("nb", "NO"));
        currencyLocaleMap.put("BRL", new Locale("pt", "BR"));
        currencyLocaleMap.put("RUB", new Locale("ru", "RU"));
        currencyLocaleMap.put("EUR", Locale.ENGLISH);
        currencyLocaleMap.put("GBP", Locale.ENGLISH);
        currencyLocaleMap.put("CAD", Locale.ENGLISH);
        currencyLocaleMap.put("AUD", Locale.ENGLISH);
        currencyLocaleMap.put("CHF", Locale.ENGLISH);
        currencyLocaleMap.put("HKD", Locale.ENGLISH);
        currencyLocaleMap.put("CLP", new Locale("es", "CL"));
        currencyLocaleMap.put("JPY", new Locale("ja", "JP"));
        currencyLocaleMap.put("SEK", new Locale("sv", "SE"));
        currencyLocaleMap.put("KRW", new Locale("ko"));
        currencyLocaleMap.put("ILS", new Locale("iw", "IL"));
        currencyLocaleMap.put("MXN", new Locale("es", "MX"));
    }
    
    public static String formatFavoriteCount(int favoriteCount) {
    	// Examples: 999 gives "999", 1250 gives "1.3K" (tens digit 5 rounds up), 1960 stays "1.9K"
    	// because p1 is capped at 9, 1040 gives "1K", and 15600 gives "15K" because counts from
    	// 10000 drop the fraction. Negative counts take the first branch unchanged.
    	int k = favoriteCount / 1000;
    	String retValue = "";
    	if(k <= 0) {
    		retValue = "" + favoriteCount;
    	} else if (k > 0 && k < 10) {
    		int b = favoriteCount % 1000;
    		int p1 = b / 100;
    		int r = b % 100;
    		int p2 = r / 10;
    		
			// Only the tens digit decides rounding and the units are ignored, so 1049 gives "1K"
			// and 1050 gives "1.1K".
			if (p2 >= 5 && p1 < 9) {
    			p1 = p1 + 1;
    		}
			
    		retValue = p1 == 0 ? (k + "K") : (k + "." + p1 + "K");
    	} else {
    		retValue = k + "K";
    	}
        
        return retValue;
    }
    
    private static Locale getLocale(String strCode) {
        return currencyLocaleMap.get(strCode);    
    }
    
    public static String getPriceText(String strCode, double price) {
        String retPrice = "";
        Locale locale = getLocale(strCode);
        // Unknown or null codes use Double's string form, e.g. 12.5 gives "12.5". A known code
        // uses a grouping number format with no currency symbol, e.g. 1234.5 gives "1,234.5" in
        // English and "1.234,5" for DKK.
        if(null == locale) {
            retPrice = price + "";
        } else {
            NumberFormat currentFormat = NumberFormat.getNumberInstance(locale);
            retPrice = currentFormat.format(price);
        }
        
        return retPrice;
    }
    
    public static String getPriceText(String strCode ,String price) {
        String retPrice = "";
        double originProce;
        try {
            // Unparseable text is returned unchanged, so the caller still has something to show.
            originProce = Double.parseDouble(price);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return price;
        }
        
        retPrice = getPriceText(strCode, originProce);
        
        return retPrice;
    }
    
	public static final void setBabyIntent(OrderItem orderItem, Intent intent) {
    	// Keys match the ProductInfo overload, including "orignal_price", so one receiver can read
    	// either; the six other extras are absent for order items.
    	intent.putExtra("product_name", orderItem.item_name);
		intent.putExtra("orignal_price", orderItem.original_price);
		intent.putExtra("sale_price", orderItem.sale_price);
    	intent.putExtra("currency", orderItem.currency);
    }
	
	public static final void setBabyIntent(ProductInfo productInfo, Intent intent) {
		intent.putExtra("product_name", productInfo.item_name);
		intent.putExtra("orignal_price", productInfo.original_price);
		intent.putExtra("sale_price", productInfo.sale_price);
		intent.putExtra("save_price", productInfo.save_price);
		intent.putExtra("review_count", productInfo.review_count);
		intent.putExtra("review_rate", productInfo.review_rating);
		intent.putExtra("favorite_time", productInfo.favorite_times);
		intent.putExtra("free_shipping", productInfo.is_freeshipping);
		intent.putExtra("item_status", productInfo.item_status);
		intent.putExtra("currency", productInfo.currency);
    }
	
	public static boolean isEmptyOrEqualsNull(CharSequence str) {
        // Matches "null" in any case, such as "NULL"; surrounding spaces make it not match.
        return ((str == null)||(str.length() == 0) || "null".equalsIgnoreCase(str.toString()));
    }
}
