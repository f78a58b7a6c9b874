/*
 * Web view screen for a PayPal checkout that watches each address the page tries to open. getData
 * reads the token, the return and cancel addresses, and the origin flow from the launch intent.
 * isHandledByLitb and urlLoading then compare each URL-decoded address with those values. Reaching
 * the return address opens either the success screen (for "placeOrder") or the order screen with
 * the token. urlLoading also sends a cancel address back to the cart or the root screen. In every
 * matched case this screen finishes.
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

public class PayPalWebViewActivity extends LitbWebViewActivity {

	private final static ILogger logger = LoggerFactory.getLogger("[PayPalWebViewActivity]");

	private String ec_token;
	private String return_url;
	private String cancel_url;
	private String fromType;
	private String mCheckoutsessionkey;

	@Override
	protected void getData(Intent intent) {
		fromType = intent.getStringExtra("fromType");
		ec_token = intent.getStringExtra("paypal_ec_token");
		return_url = intent.getStringExtra("paypal_return_url");
		logger.v(" return url = " + return_url);
		cancel_url = intent.getStringExtra("paypal_cancel_url");
		if (cancel_url != null)
			cancel_url = cancel_url.replaceAll("^(http|https)://", "");
		
		if ("placeOrder".equals(fromType)) {
			// The session key is kept only for the placeOrder flow, where it is forwarded to
			// CheckoutSuccessActivity.
			mCheckoutsessionkey = intent
					.getStringExtra("checkoutsessionkey");
		}
	}

	@Override
	protected boolean isHandledByLitb(String url) {// intercept webview url request
		boolean isHandled = false;
		if (!TextUtils.isEmpty(url)) {
			String newURL = url;
			try {
				// Decoding lets percent-encoded addresses match by prefix; for example "%3A%2F%2F"
				// becomes "://".
				newURL = URLDecoder.decode(url);
			} catch (IllegalArgumentException e) {
				// Malformed escapes: match against the address as given.
			}
			// This is a prefix match, so the return address followed by any query string counts as
			// a return.
			if (newURL.startsWith(return_url)) {
				Intent intent = null;
				if ("placeOrder".equals(fromType)) {
					intent = new Intent(this,
							CheckoutSuccessActivity.class);
					intent.putExtra("checkoutsessionkey",
							mCheckoutsessionkey);
				} else {
					intent = new Intent(this,
							ZeusPlaceOrderActivity.class);
					// Here "fromType" is sent as boolean true, unlike the String extra of the same
					// name read in getData.
					intent.putExtra("fromType", true);
					intent.putExtra("paypal_ec_token", ec_token);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.page_enter_from_right,
						R.anim.page_exit_to_left);
				this.finish();
				AppUtil.sendCheckOutSuccessIntent();
				isHandled = true;
			}
		}
		// Only the return address is handled here; cancel addresses are recognized only in
		// urlLoading.
		return isHandled;
	}

	@Override
	protected boolean urlLoading(WebView view, String url) {
		// Starts as true, so an empty address counts as handled. The method returns false only
		// when neither address matches, which lets the web view load the page.
		boolean isHandled = true;
		logger.v("================override url = " + url);
		if (!TextUtils.isEmpty(url)) {
			String newURL = url;
			try {
				newURL = URLDecoder.decode(url);
			} catch (IllegalArgumentException e) {
				// Malformed escapes: match against the address as given.
			}
			if (newURL.startsWith(return_url)) {
				Intent intent;
				if ("placeOrder".equals(fromType)) {
					intent = new Intent(this,
							CheckoutSuccessActivity.class);
					intent.putExtra("checkoutsessionkey",
							mCheckoutsessionkey);
				} else {
					intent = new Intent(this,
							ZeusPlaceOrderActivity.class);
					intent.putExtra("fromType", true);
					intent.putExtra("paypal_ec_token", ec_token);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.page_enter_from_right,
						R.anim.page_exit_to_left);
				this.finish();
				AppUtil.sendCheckOutSuccessIntent();
			} else if (cancel_url != null && newURL.contains(cancel_url)) {
				Intent intent;
				if (!"placeOrder".equals(fromType)) {
					intent = new Intent(this,
							ShoppingCartActivity.class);
				} else {
					intent = new Intent(this, RootActivity.class);
					// CLEAR_TOP with SINGLE_TOP reuses an existing RootActivity and removes the
					// activities above it, instead of stacking a new one.
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.page_enter_from_right,
						R.anim.page_exit_to_left);
				this.finish();
			} else {
				isHandled = false;
				return isHandled;
			}
		}
		return isHandled;
	}

}
