package com.zalleren.android.ui.activity;

/**
 * A page of the settings' policies and help (extras "url", "title"), in the app's web view.
 */
public class WebViewActivity extends LitbWebViewActivity {
}
