package com.zalleren.android.push;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalleren.android.ui.activity.RootActivity;
import com.zalleren.android.ui.activity.SplashActivity;
import com.zalleren.android.util.FileUtil;

import java.util.ArrayList;

/**
 * Opens a link of a message or from outside the app, with no screen of its own: a link into the
 * app, "<scheme>://<target>/<value>..." (e.g. ".../product/2001", ".../search/dress",
 * ".../order/123/-1"), becomes RootActivity's "deep_link_data" {target, values...}; a web link
 * becomes {"web", url}. Before the first start (no session id) it goes through SplashActivity.
 */
public class ParseDeepLinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] deepLink = parse(getIntent().getData());
        if (deepLink != null) {
            boolean started = !TextUtils.isEmpty(FileUtil.loadString(this, "pref_sid"));
            Intent intent = new Intent(this, started ? RootActivity.class : SplashActivity.class);
            intent.putExtra("deep_link_data", deepLink);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        finish();
    }

    private static String[] parse(Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return new String[]{"web", uri.toString()};
        }
        if (TextUtils.isEmpty(uri.getHost())) {
            return null;
        }
        ArrayList<String> parts = new ArrayList<String>();
        parts.add(uri.getHost());
        parts.addAll(uri.getPathSegments());
        return parts.toArray(new String[parts.size()]);
    }
}
