/*
 * Shows the payment gateway page and checks each URL it navigates to, leaving when the URL marks
 * an end state. Success opens the checkout success screen and broadcasts it, an orders link opens
 * the order list, and a billing or error URL simply closes the screen. The session key read in
 * getData goes on to the success screen.
 */
package com.zalleren.android.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebView;

import com.zalleren.android.R;
import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.util.AppUtil;

import java.net.URLDecoder;

public class GCPaymentWebViewActivity extends LitbWebViewActivity{
	private static final ILogger logger = LoggerFactory.getLogger("[GCPaymentWebViewActivity]");
	
	private String mCheckoutsessionkey;

	@Override
	protected void getData(Intent intent) {
		mCheckoutsessionkey = intent.getStringExtra("checkoutsessionkey");
	}
	
	@Override
	protected boolean urlLoading(WebView view, String urlString) {
		// 空地址不加载
		boolean result = TextUtils.isEmpty(urlString);
		// result starts true only for an empty URL, and becomes true whenever a rule below handles
		// the URL.
		if (!TextUtils.isEmpty(urlString)) {
			try {
				// Decoding first lets encoded text such as main_page%3Dcheckout_success match the
				// checks below.
				urlString = URLDecoder.decode(urlString);
			} catch (IllegalArgumentException e) {
				// Malformed escapes: match against the address as given.
			}
			// The success check runs first, so a URL that matches several rules is treated as
			// success.
			if (urlString.contains("main_page=checkout_success")) {
				result = true;
				Intent intent = new Intent(this, CheckoutSuccessActivity.class);
				intent.putExtra("checkoutsessionkey", mCheckoutsessionkey);
				intent.putExtra("from_type", "gc_payment");
				startActivity(intent);
				overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
				finish();
				// 购买成功之后发一个广播
				AppUtil.sendCheckOutSuccessIntent();
			} else if (urlString.contains("view_orders")) {
				result = true;
				Intent intent = new Intent(GCPaymentWebViewActivity.this, MyOrderActitity.class); 
				startActivity(intent);
				overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
				finish();
			}else if(urlString.contains("checkout_gc_billing") || urlString.contains("status=ERROR")){
				result = true;
				finish();
			}
		}
		return result;
	}
}
