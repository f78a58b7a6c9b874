/*
 * Holds app-wide values in public static fields that are not final, so any code can read or
 * reassign them at runtime; CURRENT_LOCAL stays null until assigned.
 */
package com.zalleren.android.util;

import java.util.Locale;

public class Constants 
{
	public static String FACEBOOK_ID = "YOUR_FACEBOOK_APP_ID";
	public static String FIRST_LAUNCH = "first_launch";
    public static String MENU = "MENU_en";
    public static String CART_COUNT = "0";	
    
    public static boolean recommendLITB = false;
    public static boolean recommendMini = false;
    public static boolean recommendFlash = false;
    
    public static Locale CURRENT_LOCAL = null;
}
