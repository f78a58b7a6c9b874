/*
 * Copies the app's stored settings and session values into the WebView cookie store for a page
 * URL, and clears that store when the activity is destroyed. synCookies reads preferences, picks a
 * cookie domain from the URL, and writes each value with a one-year expiry and root path. It then
 * copies the HTTP client's __cust cookie and syncs.
 */
package com.zalleren.android.ui.activity;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.zalleren.android.match.MatchInterfaceFactory;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;

import java.net.HttpCookie;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WebViewCookiesBaseActivity extends LitbWebViewActivity {

	@Override
	protected void synCookies(Context context, String url) {
		CookieSyncManager.createInstance(context);
		CookieManager cookie = CookieManager.getInstance();
		cookie.setAcceptCookie(true);
		String currentCountryId = FileUtil.loadString("pref_country");
		String sessionKey = AppUtil.handleSessionKey(AppUtil.getAppContext(), 0, null);
		String currentLanguage = FileUtil.loadString("pref_language");
		String currentCurrency = FileUtil.loadString("pref_currency");
		String sidString = FileUtil.loadString("pref_sid");
		String email = FileUtil.loadString("pref_email");
		String domain = "";
		if (url.contains("m.storefront.example")){
			domain = "m.storefront.example";
		}else if(url.contains("mqa.storefront.example")){
			domain = "mqa.storefront.example";
		}
		// android.webkit.CookieManager
		cookie.setCookie(url, "ci-language=" + currentLanguage +
				";domain="+domain+";expires=" + cookieExpires()+";path=/");
		cookie.setCookie(url, "ci-currency=" + currentCurrency +
				";domain="+domain+";expires=" + cookieExpires()+";path=/");
		cookie.setCookie(url, "ci-country=" + currentCountryId +
				";domain="+domain+";expires=" + cookieExpires()+";path=/");
		cookie.setCookie(url, "ci_sid=" + sidString +
				";domain="+domain+";expires=" + cookieExpires()+";path=/");
		cookie.setCookie(url, "ci-client=flash_android" +
				";domain="+domain+";expires=" + cookieExpires()+";path=/");
		cookie.setCookie(url, "case-origin=androidFlash" +
				";domain="+domain+";expires=" + cookieExpires()+";path=/");
		cookie.setCookie(url, "app_key=YOUR_APP_KEY" +
				";domain="+domain+";expires=" + cookieExpires()+";path=/");
		cookie.setCookie(url, "app_secret=YOUR_APP_SECRET" +
				";domain="+domain+";expires=" + cookieExpires()+";path=/");
		cookie.setCookie(url, "sessionKey=" + sessionKey +
				";domain="+domain+";expires=" + cookieExpires()+";path=/");
		cookie.setCookie(url, "ci-email=" + email +
				";domain="+domain+";expires=" + cookieExpires()+";path=/");
		List<HttpCookie> httpCookies = HttpManager.getInstance()
				.getCookies();
		String apiHost =
				MatchInterfaceFactory.getMatchInterface().
						getApiHost();
		// Only the first __cust cookie whose domain appears inside the API host is copied; it is
		// written without a domain and marked HostOnly, so it binds to the page URL's host alone.
		if (httpCookies != null && httpCookies.size() > 0) {
			for (HttpCookie httpCookie : httpCookies) {
				// set __cust cookie
				if (httpCookie.getName().equals("__cust") && apiHost.contains(httpCookie.getDomain())) {
					cookie.setCookie(url, "__cust=" + httpCookie.getValue() +
							";expires=" + cookieExpires()+";path=/;HostOnly");
					break;
				}
			}
		}
		// Pushes the cookies just set from memory to persistent storage.
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Builds the expiry as one calendar year from the current time, in GMT text form, and is
	 * called once for every cookie written above.
	 */
	private static String cookieExpires() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.YEAR, 1);
		return calendar.getTime().toGMTString();
	}

	@Override
	protected void onDestroy() {
		CookieSyncManager cookieSyncMngr=CookieSyncManager.createInstance(this);
		cookieSyncMngr.startSync();
		CookieManager cookieManager=CookieManager.getInstance();
		// Removes every cookie in the WebView store, not only the ones synCookies wrote, before
		// the base class teardown runs.
		cookieManager.removeAllCookie();
		cookieSyncMngr.stopSync();
		super.onDestroy();
	}
}
