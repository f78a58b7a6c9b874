/*
 * Shows a product size chart in a WebView. It reads a serialized SizeChartItem from the "item"
 * extra and builds HTML table rows from its head and data. Those rows fill two placeholders in the
 * asset template sizeChart.htm, and the page is loaded with a fixed base URL. The screen finishes
 * at once when there is no intent or no item. initWebView configures the view before loading.
 * onDestroy hides it, clears cookies and destroys it.
 */
package com.zalleren.android.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.model.SizeChart;
import com.zalleren.android.util.FileUtil;

import java.util.regex.Matcher;

public class SizeChartActivity extends SwipeBackBaseActivity {
	private View mTitle = null;
	private TextView mTitleText = null;

	/**
	 * head holds the column titles and data holds one String array per table row, as the loops in
	 * onCreate read them.
	 */
	private SizeChart.SizeChartItem mSizeChartItem;

	private WebView mWebView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sizechart);

		mTitle = this.findViewById(R.id.sizechart_title);
		mTitleText = mTitle.findViewById(R.id.title);
		mTitleText.setText(R.string.sizechart);

		mWebView = findViewById(R.id.sizechart_web);

		if (null != mWebView) {
			initWebView(mWebView);
		}

		this.findViewById(R.id.product_back).setOnClickListener(mBackListener1);
		findViewById(R.id.product_right).setVisibility(View.GONE);

		Intent intent = getIntent();
		if (null != intent) {
			mSizeChartItem = (SizeChart.SizeChartItem) intent.getSerializableExtra("item");
			if (mSizeChartItem != null) {
				String html = FileUtil.readAssetsFileToString("sizeChart.htm");
				// The header becomes one row with a th cell per head entry, each HTML-escaped.
				StringBuilder sbHead = new StringBuilder();
				sbHead.append("<tr>");
				for (int i = 0; i < mSizeChartItem.head.size(); i++) {
					sbHead.append("<th>");
					sbHead.append(escapeHtml(mSizeChartItem.head.get(i)));
					sbHead.append("</th>");
				}
				sbHead.append("</tr>");
				// replaceAll treats the replacement as a pattern that can contain group
				// references. quoteReplacement makes any $ or backslash in the cell text appear
				// literally.
				html = html.replaceAll("<\"sizechartHeader\">", Matcher.quoteReplacement(sbHead.toString()));
				StringBuilder sbBody = new StringBuilder();
				for (int j = 0; j < mSizeChartItem.data.size(); j++) {
					sbBody.append("<tr>");
					String[] subData = mSizeChartItem.data.get(j);
					for (int k = 0; k < subData.length; k++) {
						String td;
						String cell = escapeHtml(subData[k]);
						// The first column gets an empty class and the others "changeable". Each
						// cell keeps its escaped text in data-origin as well, e.g. row
						// {"S","80","60"} gives one plain cell and two changeable ones.
						if (k == 0)
							td = String.format("<td class=\"\" data-origin=\"%s\">%s</td>", cell, cell);
						else
							td = String.format("<td class=\"changeable\" data-origin=\"%s\">%s</td>", cell,
									cell);
						sbBody.append(td);
					}
					sbBody.append("</tr>");
				}
				html = html.replaceAll("<\"sizechartBody\">", Matcher.quoteReplacement(sbBody.toString()));
				// Relative links in the template resolve against this base URL; the history URL is
				// empty.
				mWebView.loadDataWithBaseURL("http://m.storefront.example/", html, "text/html",
						"utf-8", "");

			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	/**
	 * String.valueOf turns null into the text "null". htmlEncode escapes <, >, &, and both quote
	 * marks, so values stay plain text, including inside the quoted data-origin attribute.
	 */
	private static String escapeHtml(Object value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled, so a held key does not finish the screen
		// repeatedly.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			// 返回
			finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		}

		return false;
	}

	private WebViewClient mWebViewClient = new WebViewClient() {
		@SuppressLint("NewApi")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// 取消动画效果
			webViewLoadComplete(view);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

		}
	};

	@SuppressLint("NewApi")
	void webViewLoadComplete(WebView wv) {
		wv.clearAnimation();
		wv.clearDisappearingChildren();
		wv.destroyDrawingCache();
	}

	private WebChromeClient mWebChromeClient = new WebChromeClient() {

		@SuppressLint("NewApi")
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);

		}

		// Consumes file chooser requests without opening a chooser.
		@SuppressLint("NewApi")
		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

			return true;
		}

	};

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(final WebView wv) {
		wv.setWebViewClient(mWebViewClient);
		wv.setWebChromeClient(mWebChromeClient);

		wv.clearHistory();
		WebSettings w = wv.getSettings();

		w.setBuiltInZoomControls(true);//使用内置缩放机制

		w.setJavaScriptEnabled(true);
		w.setDomStorageEnabled(true);
		w.setDatabaseEnabled(true);
		w.setAllowFileAccess(true);
		w.setCacheMode(WebSettings.LOAD_NO_CACHE);
		w.setAppCacheEnabled(true);
		w.setSavePassword(false);
		// Below API 19 the database path is set to the app's own databases directory.
		if (android.os.Build.VERSION.SDK_INT < 19) {
			w.setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
		}

		if (android.os.Build.VERSION.SDK_INT >= 19) {
			// Remote debugging of page content is enabled only when the app is built debuggable.
			WebView.setWebContentsDebuggingEnabled(
					(getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		}
	}

	/**
	 * Removes every cookie held by the app's shared CookieManager, not just this page's. It then
	 * stops and destroys the view, which cannot be used afterwards.
	 */
	void destroyWebView(final WebView wv) {
		CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(SizeChartActivity.this);
		cookieSyncMngr.startSync();
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		cookieSyncMngr.stopSync();

		if (null != wv) {
			wv.stopLoading();
			wv.clearFormData();
			wv.clearAnimation();
			wv.clearDisappearingChildren();
			wv.clearHistory();
			wv.destroyDrawingCache();
			wv.removeAllViews();
			wv.destroy();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != mWebView) {
			// The view is hidden before teardown so nothing draws while it is being destroyed.
			mWebView.setVisibility(View.GONE);
			destroyWebView(mWebView);
		}
		System.gc();
	}

}
