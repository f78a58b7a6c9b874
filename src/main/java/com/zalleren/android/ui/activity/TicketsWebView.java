/*
 * Shows ticket pages in a web view and reacts to links as they load. urlLoading catches order
 * links: a "/order/" URL returns RESULT_OK and closes this screen, a "/orders" URL opens the order
 * list, and any other URL is left to the web view. startLoadingPage sets the title for ticket
 * detail and ticket list pages.
 */
package com.zalleren.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.zalleren.android.R;
import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;

public class TicketsWebView extends WebViewCookiesBaseActivity {
    private static final ILogger logger = LoggerFactory.getLogger("[TicketsWebView]");

    @Override
    protected void getData(Intent intent) {

    }

    @Override
    protected boolean urlLoading(WebView view, String url) {
        logger.v("url = " + url);
        // The "/order/" check runs first, so a URL containing both paths closes this screen
        // instead of opening the order list.
        if (url.contains("/order/")) {
            setResult(Activity.RESULT_OK);
            finish();
            overridePendingTransition(R.anim.page_enter_from_left, R.anim.page_exit_to_right);
        } else if (url.contains("/orders")) {
            Intent intent = new Intent(this, MyOrderActitity.class);
            intent.putExtra("orderType", 0);
            startActivity(intent);
            overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
        } else {
            // Returning false lets the web view load the URL itself; true marks it as handled
            // here.
            return false;
        }
        return true;
    }

    @Override
    protected void startLoadingPage(WebView view, String url) {
        // Other URLs keep whatever title is already shown.
        if(url.contains("/ticket/detail/")){
            mTitle.setText(R.string.tickets_new_title);
        }else if(url.endsWith("/ticket/list")){
            mTitle.setText(R.string.tickets_title);
        }
    }

}
