/*
 * Web screen for the host's password reset page, which closes itself once the page navigates to a
 * sign-in URL.
 */
package com.zalleren.android.ui.activity;

import android.webkit.WebView;

import com.zalleren.android.R;
import com.zalleren.android.match.MatchInterfaceFactory;
import com.zalleren.android.util.FileUtil;

public class JupiterForgotPasswordWebViewActivity extends WebViewCookiesBaseActivity {

    @Override
    protected void getTitleAndUrl() {
        mTitleText = getResources().getString(R.string.signin_forgotPw_hint);
        // The URL is the host, then the saved language code, then "/forgot".
        mLoadUrl = MatchInterfaceFactory.getMatchInterface().getJupiterHost() + "/"
                + FileUtil.loadString("pref_language") + "/forgot";
    }

    @Override
    protected boolean urlLoading(WebView view, String url) {
        // Any URL containing "signin" closes this screen and counts as handled; all others go to
        // the base class.
        if (url.contains("signin")) {
            onBackPressed();
        } else {
            return super.urlLoading(view, url);
        }
        return true;
    }
}
