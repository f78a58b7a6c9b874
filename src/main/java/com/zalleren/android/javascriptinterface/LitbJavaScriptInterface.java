/*
 * Bridges the shop pages' JavaScript calls to the hosting screen. Each exposed method captures its
 * arguments in a Call and passes it to handOn. handOn posts to the main thread and checks the
 * callback, the activity and the current page there, before running the call. Because the checks
 * run when the post runs, and not when the page calls, a callback cleared or a page changed in
 * between still stops the call. Both setJavaScriptInterface and setWebView must be called first;
 * until then every call is dropped.
 */
package com.zalleren.android.javascriptinterface;

import android.app.Activity;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zalleren.android.match.MatchInterface;
import com.zalleren.android.match.MatchInterfaceFactory;

/**
 * Object the shop's web pages (sign-in, registration, checkout, order detail) call from
 * JavaScript. Each call comes in on the WebView's bridge thread and is handed on, on the main
 * thread, to the screen's {@link JavaScriptInterface}; without one, or when the web view shows a
 * page of another host than the app's (a link led there), the call is dropped.
 */
public class LitbJavaScriptInterface {

    /**
     * Used to post to the main thread and to skip calls once the activity is finishing.
     */
    private final Activity mActivity;

    /**
     * Read on the main thread when each posted call runs; while it is null, calls are dropped.
     */
    private JavaScriptInterface mJavaScriptInterface;

    /**
     * While null, every call is dropped, because there is no page whose host could be checked.
     */
    private WebView mWebView;

    /**
     * Only the activity is taken here; the callback and the web view come later through their
     * setters.
     */
    public LitbJavaScriptInterface(Activity activity) {
        mActivity = activity;
    }

    /**
     * This can be replaced or set to null at any time; a call already posted uses whatever is set
     * when it runs.
     */
    public void setJavaScriptInterface(JavaScriptInterface javaScriptInterface) {
        mJavaScriptInterface = javaScriptInterface;
    }

    /** The web view this object is added to, whose page is asked for its host on each call. */
    public void setWebView(WebView webView) {
        mWebView = webView;
    }

    /**
     * Like every exposed method below, this only captures its arguments and passes them unchanged
     * to the same-named callback method through handOn; nothing is checked or converted here.
     */
    @JavascriptInterface
    public void onLocalLogin(final String email, final String pwd, final String sessionKey, final String countryId, final String countryName) {
        handOn(new Call() {
            @Override
            public void on(JavaScriptInterface i) {
                i.onLocalLogin(email, pwd, sessionKey, countryId, countryName);
            }
        });
    }

    @JavascriptInterface
    public void onFaceBookLogin() {
        handOn(new Call() {
            @Override
            public void on(JavaScriptInterface i) {
                i.onFaceBookLogin();
            }
        });
    }

    @JavascriptInterface
    public void onFaceBookLoginSuccess(final String email, final String id, final String sessionKey) {
        handOn(new Call() {
            @Override
            public void on(JavaScriptInterface i) {
                i.onFaceBookLoginSuccess(email, id, sessionKey);
            }
        });
    }

    @JavascriptInterface
    public void setCheckoutSessionKey(final String checkoutSessionKey) {
        handOn(new Call() {
            @Override
            public void on(JavaScriptInterface i) {
                i.setCheckoutSessionKey(checkoutSessionKey);
            }
        });
    }

    /**
     * Pages call each exposed method by its Java name, so renaming this method, or any other
     * exposed one, stops the page's call from arriving.
     */
    @JavascriptInterface
    public void onEidtBillingAddress(final String addressId, final String path) {
        handOn(new Call() {
            @Override
            public void on(JavaScriptInterface i) {
                i.onEidtBillingAddress(addressId, path);
            }
        });
    }

    /**
     * jsonBody is passed on as text; it is not parsed here.
     */
    @JavascriptInterface
    public void onEditShippingAddress(final String addressId, final String backUrl, final String jsonBody) {
        handOn(new Call() {
            @Override
            public void on(JavaScriptInterface i) {
                i.onEditShippingAddress(addressId, backUrl, jsonBody);
            }
        });
    }

    @JavascriptInterface
    public void onCallBackToCart(final String itemsWithInvalidAttributes, final String preOrderId) {
        handOn(new Call() {
            @Override
            public void on(JavaScriptInterface i) {
                i.onCallBackToCart(itemsWithInvalidAttributes, preOrderId);
            }
        });
    }

    @JavascriptInterface
    public void onPlaceOrder(final String preOrderId, final String pmCode) {
        handOn(new Call() {
            @Override
            public void on(JavaScriptInterface i) {
                i.onPlaceOrder(preOrderId, pmCode);
            }
        });
    }

    @JavascriptInterface
    public void onEditPreOrder(final String preOrderId) {
        handOn(new Call() {
            @Override
            public void on(JavaScriptInterface i) {
                i.onEditPreOrder(preOrderId);
            }
        });
    }

    @JavascriptInterface
    public void onPaymentSuccess() {
        handOn(new Call() {
            @Override
            public void on(JavaScriptInterface i) {
                i.onPaymentSuccess();
            }
        });
    }

    @JavascriptInterface
    public void goOrders() {
        handOn(new Call() {
            @Override
            public void on(JavaScriptInterface i) {
                i.goOrders();
            }
        });
    }

    @JavascriptInterface
    public void goOrderDetail(final String orderId) {
        handOn(new Call() {
            @Override
            public void on(JavaScriptInterface i) {
                i.goOrderDetail(orderId);
            }
        });
    }

    /**
     * The url argument is not checked against the app's hosts; only the page making the call is
     * checked.
     */
    @JavascriptInterface
    public void onOpenUrl(final String url) {
        handOn(new Call() {
            @Override
            public void on(JavaScriptInterface i) {
                i.onOpenUrl(url);
            }
        });
    }

    @JavascriptInterface
    public void onGoHome() {
        handOn(new Call() {
            @Override
            public void on(JavaScriptInterface i) {
                i.onGoHome();
            }
        });
    }

    @JavascriptInterface
    public void onGroupBuyingShare(final String productUrl, final String productImage, final String contentText) {
        handOn(new Call() {
            @Override
            public void on(JavaScriptInterface i) {
                i.onGroupBuyingShare(productUrl, productImage, contentText);
            }
        });
    }

    @JavascriptInterface
    public void onOrderDetailProductClicked(final String itemId) {
        handOn(new Call() {
            @Override
            public void on(JavaScriptInterface i) {
                i.onOrderDetailProductClicked(itemId);
            }
        });
    }

    @JavascriptInterface
    public void onOrderDetailWriteReview(final String itemId, final String itemName, final String thumbnailImgUrl, final String price,
                                         final String itemPcUrl, final String currency) {
        handOn(new Call() {
            @Override
            public void on(JavaScriptInterface i) {
                i.onOrderDetailWriteReview(itemId, itemName, thumbnailImgUrl, price, itemPcUrl, currency);
            }
        });
    }

    /**
     * Takes a Call rather than a Runnable, so the callback that passed the checks is handed in and
     * is not read from the field again.
     */
    private void handOn(final Call call) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Copied once, so the null check and the call use the same object even if the
                // setter runs in between.
                JavaScriptInterface callback = mJavaScriptInterface;
                // The web view's current URL is read at run time on the main thread, as WebView
                // requires. For example, a page reached by a link to another site fails isAppPage,
                // and its call is dropped.
                if (callback != null && !mActivity.isFinishing() && mWebView != null && isAppPage(mWebView.getUrl())) {
                    call.on(callback);
                }
            }
        });
    }

    /** True for a page of the app's api, mobile (Jupiter) or web host. */
    private static boolean isAppPage(String url) {
        // A null URL, or one without a host such as about:blank, gives a null host and so false.
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        // The hosts are fetched again on each call, so a changed host setting applies to the next
        // call.
        MatchInterface match = MatchInterfaceFactory.getMatchInterface();
        for (String appHost : new String[] {match.getApiHost(), match.getJupiterHost(), match.getWebHost()}) {
            if (host.equalsIgnoreCase(Uri.parse(appHost.contains("://") ? appHost : "http://" + appHost).getHost())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lets each exposed method name its callback method while handOn supplies the callback it has
     * checked.
     */
    private interface Call {
        void on(JavaScriptInterface callback);
    }

    /**
     * What the screen does for each page call.
     */
    public interface JavaScriptInterface {
        /**
         * Every method here is called on the main thread, and only after the page passed the host
         * check.
         */
        void onLocalLogin(String email, String pwd, String sessionKey, String countryId, String countryName);

        void onFaceBookLogin();

        void onFaceBookLoginSuccess(String email, String id, String sessionKey);

        void setCheckoutSessionKey(String checkoutSessionKey);

        void onEidtBillingAddress(String addressId, String path);

        void onEditShippingAddress(String addressId, String backUrl, String jsonBody);

        void onCallBackToCart(String itemsWithInvalidAttributes, String preOrderId);

        void onPlaceOrder(String preOrderId, String pmCode);

        void onEditPreOrder(String preOrderId);

        void onPaymentSuccess();

        void goOrders();

        void goOrderDetail(String orderId);

        void onOpenUrl(String url);

        void onGoHome();

        void onGroupBuyingShare(String productUrl, String productImage, String contentText);

        void onOrderDetailProductClicked(String itemId);

        void onOrderDetailWriteReview(String itemId, String itemName, String thumbnailImgUrl, String price,
                                      String itemPcUrl, String currency);
    }
}
