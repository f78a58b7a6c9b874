package com.zalleren.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.zalleren.android.push.ParseDeepLinkActivity;

/**
 * A landing page of a banner or category tile (extras "url", "title"). Its links into the app open
 * the app's own screens instead of a page.
 */
public class CategoryWebViewActivity extends LitbWebViewActivity {

    @Override
    protected boolean urlLoading(WebView view, String url) {
        return shouldJumpActivity(this, url) || super.urlLoading(view, url);
    }

    /**
     * True when the url needs no web view: a link into the app ("<scheme>://<target>/...", any
     * scheme but http/https) opens its screen through ParseDeepLinkActivity; an empty url shows
     * nothing. Web pages (and links like mailto:) give false.
     */
    public static boolean shouldJumpActivity(Activity activity, String url) {
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null || scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")
                || TextUtils.isEmpty(uri.getHost())) {
            return false;
        }
        activity.startActivity(new Intent(activity, ParseDeepLinkActivity.class).setData(uri));
        return true;
    }
}
