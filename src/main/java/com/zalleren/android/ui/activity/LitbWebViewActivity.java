package com.zalleren.android.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.javascriptinterface.LitbJavaScriptInterface;
import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.request.HttpManager;

/**
 * Shows the web page of the extra "url" with the title of the extra "title" (the page's own title
 * when none is given). Subclasses fill the hooks: getData, getTitleAndUrl, setContentView,
 * synCookies, urlLoading, isHandledByLitb and startLoadingPage.
 */
public class LitbWebViewActivity extends BaseActivity implements View.OnClickListener {

    private static final ILogger logger = LoggerFactory.getLogger("LitbWebViewActivity");

    protected WebView mWebView;
    protected TextView mTitle;
    protected String mLoadUrl;
    protected String mTitleText;
    protected boolean isWebCheckout = false;
    protected boolean isFromShoppingCart = false;
    /** Set by subclasses whose layout has its own title bar buttons. */
    protected boolean isFromJupiter = false;
    public LitbJavaScriptInterface mLitbJavaScriptInterface = new LitbJavaScriptInterface(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getData(getIntent());
        getTitleAndUrl();
        setContentView();
        mWebView = findViewById(R.id.webview);
        mTitle = findViewById(R.id.title);
        if (!isFromJupiter) {
            findViewById(R.id.left_btn).setOnClickListener(mBackListener);
            findViewById(R.id.right_btn).setOnClickListener(this);
        }
        if (!TextUtils.isEmpty(mTitleText)) {
            mTitle.setText(mTitleText);
        }
        initWebView();
        if (!TextUtils.isEmpty(mLoadUrl)) {
            if (!mLoadUrl.contains("://")) {
                // an address only goes over the scheme of the app's requests: plain http on the test network
                HttpManager http = HttpManager.getInstance();
                mLoadUrl = (http.isTestEnvironment() && !http.isHttpsEnvironment() ? "http://" : "https://") + mLoadUrl;
            }
            synCookies(this, mLoadUrl);
            mWebView.loadUrl(mLoadUrl);
        }
    }

    /** Reads the subclass's own extras. */
    protected void getData(Intent intent) {
    }

    protected void getTitleAndUrl() {
        mTitleText = getIntent().getStringExtra("title");
        mLoadUrl = getIntent().getStringExtra("url");
    }

    protected void setContentView() {
        setContentView(R.layout.activity_litb_webview);
    }

    /** Puts the app's cookies for url into the web view before it is loaded. */
    protected void synCookies(Context context, String url) {
    }

    /** Returns true when the url was handled here, so the web view does not load it. */
    protected boolean urlLoading(WebView view, String url) {
        return isHandledByLitb(url);
    }

    /** Returns true when the app handles the url itself: links that are not web pages open outside. */
    protected boolean isHandledByLitb(String url) {
        if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            logger.v("no app for " + url);
        }
        return true;
    }

    /** Called when a page starts loading in the web view. */
    protected void startLoadingPage(WebView view, String url) {
    }

    private void initWebView() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(isWebCheckout ? WebSettings.LOAD_NO_CACHE : WebSettings.LOAD_DEFAULT);
        mLitbJavaScriptInterface.setWebView(mWebView);
        mWebView.addJavascriptInterface(mLitbJavaScriptInterface, "Android");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                logger.v("override url = " + url);
                return urlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (isHandledByLitb(url)) {
                    view.stopLoading();
                    return;
                }
                startLoadingPage(view, url);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (TextUtils.isEmpty(mTitleText)) {
                    mTitle.setText(title);
                }
            }
        });
    }

    /** The right title bar button reloads the page. */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.right_btn) {
            mWebView.reload();
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
