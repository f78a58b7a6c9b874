/*
 * Volley HTTP stack that gives every connection a persistent cookie store. The constructor
 * installs a CookieManager backed by PersistentCookieStore as the JVM-wide default CookieHandler,
 * so HttpURLConnection stores and sends cookies through it. The two methods give callers access to
 * that store.
 */
package com.zalleren.android.request;

import com.android.volley.toolbox.HurlStack;
import com.zalleren.android.util.AppUtil;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

public class LitbHurlStack extends HurlStack {

	public PersistentCookieStore mPersistentCookieStore= null;
	
	public LitbHurlStack() {
		this(null);
	}

	public LitbHurlStack(UrlRewriter urlRewriter) {
		this(urlRewriter, null);
	}

	public LitbHurlStack(UrlRewriter urlRewriter, SSLSocketFactory sslSocketFactory) {
		super(urlRewriter, sslSocketFactory);
		mPersistentCookieStore = new PersistentCookieStore(AppUtil.getAppContext());
		// setDefault is global, so each new stack replaces the process's cookie handler.
		// ACCEPT_ALL keeps cookies from any host.
		CookieHandler.setDefault(new CookieManager(mPersistentCookieStore, CookiePolicy.ACCEPT_ALL));
	}
	
	/**
	 * 清除过期的cookie
	 */
	public void clearCookies() {
		if (mPersistentCookieStore != null) {
    		// Removes only expired cookies. Valid ones stay.
    		mPersistentCookieStore.removeOutofDateCookies();
    	}
	}
	
	public List<HttpCookie> getCookies() {
		List<HttpCookie> cookies = null;
		if (mPersistentCookieStore != null) {
			cookies = mPersistentCookieStore.getCookies();
		}
		return cookies;
	}
	
	
}
