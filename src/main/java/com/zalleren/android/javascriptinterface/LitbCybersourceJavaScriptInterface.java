package com.zalleren.android.javascriptinterface;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Object the card payment pages (Cybersource iframe, Astropay return page) call from JavaScript.
 * Calls are handed on, on the main thread, to the screen's {@link JavaScriptInterface}; without
 * one they are dropped.
 */
public class LitbCybersourceJavaScriptInterface {

    private final Activity mActivity;

    private JavaScriptInterface mJavaScriptInterface;

    public LitbCybersourceJavaScriptInterface(Activity activity) {
        mActivity = activity;
    }

    public void setJavaScriptInterface(JavaScriptInterface javaScriptInterface) {
        mJavaScriptInterface = javaScriptInterface;
    }

    /**
     * The payment result as JSON text; text that is not a JSON object is ignored.
     */
    @JavascriptInterface
    public void cybersource_callback(String json) {
        if (json == null) {
            return;
        }
        final JSONObject result;
        try {
            result = new JSONObject(json);
        } catch (JSONException e) {
            return;
        }
        handOn(new Runnable() {
            @Override
            public void run() {
                mJavaScriptInterface.call_back(result);
            }
        });
    }

    /**
     * The return page's head (with the result script), sent by the screen's own
     * "cybersource_showhtml" call once the page has loaded.
     */
    @JavascriptInterface
    public void cybersource_showhtml(final String html) {
        handOn(new Runnable() {
            @Override
            public void run() {
                mJavaScriptInterface.show_html(html);
            }
        });
    }

    private void handOn(final Runnable call) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mJavaScriptInterface != null && !mActivity.isFinishing()) {
                    call.run();
                }
            }
        });
    }

    /**
     * What the payment screen does with the page's calls.
     */
    public interface JavaScriptInterface {
        void call_back(JSONObject result);

        void show_html(String html);
    }
}
