/*
 * Runs the web checkout in a WebView and links it to native screens. onCreate picks the checkout
 * URL, registers a JavaScript callback object and wires the title-bar back button. The page then
 * calls that object to report orders, payment success, edits and navigation. Most of those calls
 * open RootActivity with an "on_new_intent" extra and close this screen. The synCookies override
 * clears the WebView cookie store and, for the checkout host only, writes saved preferences, the
 * session key, an optional cart id and one API cookie. Payment success sets isSuccess, which makes
 * back go home, and starts a request whose reply drives onSuccessTrack's analytics.
 */
package com.zalleren.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.zalleren.android.R;
import com.zalleren.android.application.BoxApplication;
import com.zalleren.android.javascriptinterface.LitbJavaScriptInterface;
import com.zalleren.android.match.MatchInterfaceFactory;
import com.zalleren.android.model.CheckOut.CallbackModel;
import com.zalleren.android.model.CheckOut.CheckoutSuccessDetail;
import com.zalleren.android.model.Order.OrderItem;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.checkout.CheckOutSuccessRequest;
import com.zalleren.android.ui.fragment.LitbSharePopupWindow;
import com.zalleren.android.ui.fragment.ShoppingCartFragment;
import com.zalleren.android.ui.view.AlertDialog;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.Constants;
import com.zalleren.android.util.FileUtil;
import com.zalleren.android.util.NoDoubleClickListener;
import com.zalleren.android.util.Track;

import java.net.HttpCookie;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JupiterWebCheckoutActivity extends LitbWebViewActivity {

    /**
     * Set by onSuccess from the checkout-success reply; onSuccessTrack reads it without a null
     * check, so it must be assigned before that call.
     */
    private CheckoutSuccessDetail mCheckouSuccessDetail;
    /**
     * Set once by onPaymentSuccess. After that, both back paths go home instead of stepping back
     * or asking to leave, and repeated success callbacks are ignored.
     */
    private boolean isSuccess = false;
    /**
     * True when no URL was passed or the URL contains "paypal"; synCookies then also writes a
     * cartid cookie.
     */
    private boolean isShouldSetCartId = false;
    private int mUnPreorderid = 0;
    private boolean mIsGroupBuyForceSeverB = false;

    /**
     * Anchor view for the group-buy share popup, looked up at the end of onCreate.
     */
    private View mBottomView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            url = "https://" + MatchInterfaceFactory.getMatchInterface().getJupiterHost() + "/"
                    + FileUtil.loadString("pref_language") + "/checkout";
            isShouldSetCartId = true;
        }

        // A passed URL containing "paypal" gets the cart id cookie too, just like the default
        // checkout URL.
        if (url.contains("paypal")) {
            isShouldSetCartId = true;
        }

        isWebCheckout = true;

        getIntent().putExtra("url", url);
        isFromShoppingCart = getIntent().getBooleanExtra("fromType", false);

        // mInterface is a field initializer, so it is already built by the time onCreate runs this
        // line.
        mLitbJavaScriptInterface.setJavaScriptInterface(mInterface);

        super.onCreate(savedInstanceState);

        // Missing extra gives 0.
        mUnPreorderid = getIntent().getIntExtra("unique_preorder_id", 0);
        // Title-bar back: after success it goes home; otherwise it steps back through WebView
        // history, and on the first page it asks before leaving. onKeyDown repeats the same logic
        // for the hardware key.
        mBackListener = new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {

                if (isSuccess) {
                    Intent intent = new Intent(JupiterWebCheckoutActivity.this, RootActivity.class);
                    // These flags bring an existing RootActivity to the top and drop activities
                    // above it; the "on_new_intent" value tells it which destination to show.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("on_new_intent", "go_home");
                    startActivity(intent);
                    overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
                    delayedFinish();
                } else {
                    if (mWebView != null && mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(JupiterWebCheckoutActivity.this);
                        builder.setDialogMessage(getString(R.string.checkout_leave_confirm));
                        builder.setColorMod(true);
                        builder.setPositiveBut(getString(R.string.dialog_cancel), null);
                        // Only the "leave" button closes the screen. It also cancels the HTTP
                        // requests registered under this activity, so their replies no longer
                        // reach it.
                        builder.setNegativeBut(getString(R.string.dialog_leave), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                finish();
                                overridePendingTransition(R.anim.page_stay, R.anim.page_exit_to_bottom);
                                Log.v("keydown", "you have press back key");
                                HttpManager.getInstance().cancelAll(JupiterWebCheckoutActivity.this);
                            }
                        });
                        builder.create().show();
                    }
                }
            }
        };

        findViewById(R.id.left_btn).setOnClickListener(mBackListener);

        // The right title-bar button is not used on this screen.
        findViewById(R.id.right_btn).setVisibility(View.GONE);

        mBottomView = findViewById(R.id.main_layout);
    }

    /**
     * Callbacks invoked by the checkout page's JavaScript; each reacts to one page event.
     */
    private LitbJavaScriptInterface.JavaScriptInterface mInterface = new LitbJavaScriptInterface.JavaScriptInterface() {

        @Override
        public void onGroupBuyingShare(final String product_url, final String product_image, final String content_text) {
            Log.v("LitbJavaScriptInterface", "onGroupBuyingShare" + product_url + " " + product_image + " " + content_text);

            String content = getString(R.string.share_content);
            String title = getTitle().toString();
            // The share title is the activity title and the link is the product URL from the page;
            // product_image and content_text only reach the log.
            LitbSharePopupWindow mPopupWindow = new LitbSharePopupWindow(JupiterWebCheckoutActivity.this, title, content, product_url, null, -1, "groupbuy", "pay_success_groupbuy");
            mPopupWindow.showAtLocation(mBottomView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            Track.getSingleton().GAEventTrack(JupiterWebCheckoutActivity.this, "left_sidebar", "share", "share_groupbuy", "\u652f\u4ed8\u6210\u529f\u9875\u5206\u4eab\u5c0f\u56e2\u8d2d\u6309\u94ae\u70b9\u51fb", null);
        }

        @Override
        public void onPlaceOrder(String preOrderId, String pmCode) {
            Log.v("LitbJavaScriptInterface", "onPlaceOrder" + preOrderId + " " + pmCode);

            Track.getSingleton().GAEventTrack(JupiterWebCheckoutActivity.this, "place_order", pmCode, "place_order", pmCode + "\u65b9\u5f0f\u4e0b\u5355\u6309\u94ae\u70b9\u51fb", null);
            // The GA event is sent for every pmCode, but a code of "-1" skips the Facebook
            // added-payment-info event.
            if (!"-1".equals(pmCode)) {
                Bundle fbBundle = new Bundle();
                fbBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, pmCode);
                Track.getSingleton().getAppEventsLogger().logEvent(AppEventsConstants.EVENT_NAME_ADDED_PAYMENT_INFO, fbBundle);
            }
        }

        @Override
        public void onEditPreOrder(String preOrderId) {

            Log.v("LitbJavaScriptInterface", "onEditPreOrder" + preOrderId + " ");

            // Both ids get the same parsed value, so the cart reopens on that preorder. A
            // non-numeric id makes Integer.parseInt throw before navigation starts.
            ShoppingCartFragment.reSetUnPreorderId(Integer.parseInt(preOrderId));
            ShoppingCartFragment.reSetCartId(Integer.parseInt(preOrderId));

            Intent intent = new Intent(JupiterWebCheckoutActivity.this, RootActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("on_new_intent", "go_cart");
            startActivity(intent);
            overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
            delayedFinish();
        }

        @Override
        public void onEditShippingAddress(String addressId, String backUrl, String jsonBody) {
            Log.v("LitbJavaScriptInterface", "onEditShippingAddress" + addressId + " " + backUrl + " " + jsonBody);
        }

        @Override
        public void onCallBackToCart(String itemsWithInvalidAttributes, String preOrderId) {

            Log.v("LitbJavaScriptInterface", "onCallBackToCart" + itemsWithInvalidAttributes + " " + preOrderId);

            // An empty id leaves the stored cart ids unchanged, but the item list below is still
            // handled.
            if (!TextUtils.isEmpty(preOrderId)) {
                int pOrderId = Integer.parseInt(preOrderId);
                ShoppingCartFragment.reSetCartId(pOrderId);
                ShoppingCartFragment.reSetUnPreorderId(pOrderId);
            }

            // Turns a list string into a map from item id to its position. For example, "[12, 34]"
            // becomes "12, 34", then {"12"→"0", "34"→"1"}. A null or empty string returns here,
            // after the cart ids are set but without any navigation.
            String attrChangedItemString = itemsWithInvalidAttributes;
            if (itemsWithInvalidAttributes != null && itemsWithInvalidAttributes.length() > 0) {
                if (attrChangedItemString != null)
                    attrChangedItemString = attrChangedItemString.replace("[", "").replace("]", "");
            } else {
                return;
            }
            // split never returns an empty array for a non-empty input, so the cart is opened
            // here. "[]" becomes "" and yields a single empty key. If an id appears twice, its
            // later index wins.
            String[] attrChangedItemList = attrChangedItemString.split(",");
            if (attrChangedItemList != null && attrChangedItemList.length > 0) {
                HashMap<String, String> items = new HashMap<String, String>();
                for (int i = 0; i < attrChangedItemList.length; i++) {
                    items.put(attrChangedItemList[i].trim(), i + "");
                }
                Intent intent = new Intent(JupiterWebCheckoutActivity.this, ShoppingCartActivity.class);
                if (items != null) {
                    Bundle bundle = new Bundle();
                    // HashMap is Serializable, so the whole map goes to ShoppingCartActivity as
                    // one extra. This screen then finishes instead of staying underneath.
                    bundle.putSerializable("itemsWithInvalidAttributes", items);
                    intent.putExtras(bundle);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
                finish();
            }
        }

        @Override
        public void setCheckoutSessionKey(String checkoutSessionKey) {
            Log.v("LitbJavaScriptInterface", "setCheckoutSessionKey");
            // Only guests take the page's session key; a logged-in user's session is left alone.
            // synCookies calls the same helper with 0 and null to read the key back. The local
            // broadcast tells profile listeners to refresh.
            if (!AppUtil.isLogin(JupiterWebCheckoutActivity.this) && !TextUtils.isEmpty(checkoutSessionKey)) {
                AppUtil.handleSessionKey(JupiterWebCheckoutActivity.this, 1, checkoutSessionKey);
                Intent intent = new Intent("action.refresh.user.profile");
                BoxApplication.getLocalBroadcastManager().sendBroadcast(intent);
            }
        }

        @Override
        public void goOrders() {

            Log.v("LitbJavaScriptInterface", "goOrders()");

            Intent intent = new Intent(JupiterWebCheckoutActivity.this, RootActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("on_new_intent", "go_order");
            startActivity(intent);
            overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
            delayedFinish();
        }

        @Override
        public void goOrderDetail(String orderId) {

            Log.v("LitbJavaScriptInterface", "goOrderDetail:" + orderId);

            Intent intent = new Intent(JupiterWebCheckoutActivity.this, MyOrderDetailWebViewActivity.class);

            String language = FileUtil.loadString("pref_language");
            // Host, language and order id are joined by slashes; for example, host "h", language
            // "en" and order "9" give "h/en/order/9".
            String url = MatchInterfaceFactory.getMatchInterface().getJupiterHost() + "/" + language + "/order/" + orderId;
            intent.putExtra("url", url);
            intent.putExtra("title", getString(R.string.payment_title));
            startActivity(intent);
            overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
            delayedFinish();
        }

        // The login, review and product callbacks below have empty bodies, so those page events do
        // nothing on this screen.
        @Override
        public void onFaceBookLogin() {

        }

        @Override
        public void onFaceBookLoginSuccess(String emailString, String id, String sessionKey) {

        }

        @Override
        public void onLocalLogin(String emai, String codeMD5, String sessionKey, String countryId, String countryName) {

        }

        @Override
        public void onOrderDetailWriteReview(String item_id, final String item_name, final String thumbnail_img_url, final String price, final String item_pc_url, final String currency) {

        }

        @Override
        public void onOrderDetailProductClicked(String item_id) {

        }

        @Override
        public void onPaymentSuccess() {

            // The flag makes this run once even if the page reports success repeatedly. It
            // broadcasts success, clears the preorder id, sets the cart count to 0 and requests
            // the success details; onSuccess handles the TYPE_CHECKOUT_SUCCESS_GET reply.
            if (!isSuccess) {
                isSuccess = true;

                Log.v("LitbJavaScriptInterface", "onPaymentSuccess");
                AppUtil.sendCheckOutSuccessIntent();

                ShoppingCartFragment.reSetUnPreorderId(0);
                sendRefreshCartDataIntent(0);

                new CheckOutSuccessRequest(JupiterWebCheckoutActivity.this).get("");

            }
        }

        @Override
        public void onOpenUrl(String url) {

            Log.v("LitbJavaScriptInterface", "onOpenUrl:" + url);
            // The page-supplied URL is loaded into this same WebView.
            mWebView.loadUrl(url);
        }

        @Override
        public void onEidtBillingAddress(String addressId, String path) {
            Log.v("LitbJavaScriptInterface", "onEidtBillingAddress" + addressId + " " + path);
        }

        @Override
        public void onGoHome() {
            Log.v("LitbJavaScriptInterface", "onGoHome()");

            Intent intent = new Intent(JupiterWebCheckoutActivity.this, RootActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("on_new_intent", "go_home");
            startActivity(intent);
            overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
            delayedFinish();
        }

        // Stores the count as text in Constants.CART_COUNT and broadcasts it locally under the
        // same key as the action; for example, 0 becomes "0".
        public void sendRefreshCartDataIntent(int num) {
            Intent intent = new Intent();
            intent.setAction("ACTION_REFRESH_CART_DATA");
            intent.putExtra("ACTION_REFRESH_CART_DATA", num + "");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            Constants.CART_COUNT = num + "";
            BoxApplication.getLocalBroadcastManager().sendBroadcast(intent);
        }
    };

    /**
     * Intercepts account, orders and cart pages and reopens them natively; for those it returns
     * true, so the WebView does not load them. Any other URL is left to the parent class.
     */
    @Override
    protected boolean urlLoading(WebView view, String url) {

        boolean isContinueLoading = true;

        // The account path is a string resource, so both "/account" and the localized path are
        // matched.
        String account = getText(R.string.account_path).toString();

        // Each check accepts the path at the end or followed by a query. So "…/account" and
        // "…/account?x=1" match, but "…/accounts" does not. Account pages route to "go_order", the
        // same destination as orders.
        if (url.endsWith("/account") || url.endsWith("/" + account) || url.contains("/account?") || url.contains("/" + account + "?")) {
            Intent intent = new Intent(this, RootActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("on_new_intent", "go_order");
            startActivity(intent);
            overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);

            delayedFinish();

            isContinueLoading = false;
        } else if (url.endsWith("/orders") || url.contains("/orders?")) {
            Intent intent = new Intent(this, RootActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("on_new_intent", "go_order");
            startActivity(intent);
            overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);

            delayedFinish();

            isContinueLoading = false;
        } else if (url.endsWith("/cart") || url.contains("/cart?")) {
            Intent intent = new Intent(this, RootActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("on_new_intent", "go_cart");
            startActivity(intent);
            overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);

            delayedFinish();

            isContinueLoading = false;
        }

        // Only an unmatched URL reaches the parent's decision.
        if (isContinueLoading) {
            return super.urlLoading(view, url);
        }

        return true;
    }

    @Override
    protected void synCookies(Context context, String url) {
        // All cookies are removed first, so a URL outside the checkout host loads with an empty
        // store.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null);
        } else {
            cookieManager.removeAllCookie();
        }
        cookieManager.setAcceptCookie(true);
        if (!isJupiterUrl(url)) {
            CookieSyncManager.getInstance().sync();
            return;
        }
        // One year in milliseconds: 365×24×60×60×1000 = 31,536,000,000. The 365L literal keeps the
        // product in long, because it exceeds int's maximum of about 2.1 billion.
        final long expiryDate = System.currentTimeMillis() + 365L * 24 * 60 * 60 * 1000;
        String countryId = FileUtil.loadString("pref_country");
        String sessionKey = AppUtil.handleSessionKey(AppUtil.getAppContext(), 0, null);
        String language = FileUtil.loadString("pref_language");
        String currency = FileUtil.loadString("pref_currency");
        String sid = FileUtil.loadString("pref_sid");
        String email = FileUtil.loadString("pref_email");

        if (url.contains("m.shop.example") || !url.contains("mqa.shop.example")) {

        }
        // Every cookie gets the same one-year expiry and path "/", and is set for the exact URL
        // being loaded.
        cookieManager.setCookie(url, "ci-language=" + language + ";" + "expires=" + new Date(expiryDate).toGMTString() + ";" + "path=/;HostOnly;");
        cookieManager.setCookie(url, "ci-currency=" + currency + ";" + "expires=" + new Date(expiryDate).toGMTString() + ";" + "path=/;HostOnly");
        cookieManager.setCookie(url, "ci-country=" + countryId + ";" + "expires=" + new Date(expiryDate).toGMTString() + ";" + "path=/;HostOnly");
        cookieManager.setCookie(url, "ci_sid=" + sid + ";" + "expires=" + new Date(expiryDate).toGMTString() + ";" + "path=/;HostOnly");
        cookieManager.setCookie(url, "ci-client=flash_android;" + "expires=" + new Date(expiryDate).toGMTString() + ";" + "path=/;HostOnly");
        cookieManager.setCookie(url, "case-origin=androidFlash;" + "expires=" + new Date(expiryDate).toGMTString() + ";" + "path=/;HostOnly");
        cookieManager.setCookie(url, "app_key=YOUR_APP_KEY;" + "expires=" + new Date(expiryDate).toGMTString() + ";" + "path=/;HostOnly");
        cookieManager.setCookie(url, "app_secret=YOUR_APP_SECRET;" + "expires=" + new Date(expiryDate).toGMTString() + ";" + "path=/;HostOnly");
        cookieManager.setCookie(url, "sessionKey=" + sessionKey + ";" + "expires=" + new Date(expiryDate).toGMTString() + ";" + "path=/;HostOnly");
        cookieManager.setCookie(url, "ci-email=" + email + ";" + "expires=" + new Date(expiryDate).toGMTString() + ";" + "path=/;HostOnly");
        // The cart cookie uses ShoppingCartFragment.cart_id, and the un-preorder id is then set to
        // that same cart id.
        if (isShouldSetCartId) {
            cookieManager.setCookie(url, "cartid=" + ShoppingCartFragment.cart_id + ";" + "expires=" + new Date(expiryDate).toGMTString() + ";" + "path=/;HostOnly");
            ShoppingCartFragment.reSetUnPreorderId(ShoppingCartFragment.cart_id);
        }

        // copy the first __cust cookie of the API host into the web view
        String cookieUrl = MatchInterfaceFactory.getMatchInterface().getApiHost();
        List<HttpCookie> cookies = HttpManager.getInstance().getCookies();
        // Only the first cookie that matches is copied. The domain test checks whether the API
        // host string contains the cookie's domain text, not whether the hosts are equal.
        if (cookies != null && cookies.size() > 0) {
            for (HttpCookie c : cookies) {
                if(c.getName().equals("__cust") && cookieUrl.contains(c.getDomain())){
                    cookieManager.setCookie(url, c.getName() + "=" + c.getValue() + ";" + "expires=" + new Date(expiryDate).toGMTString() + ";" + "path=/;HostOnly");
                    break;
                }
            }
        }
        // Flushes the cookies written above; the early return for non-checkout URLs flushes the
        // cleared store the same way.
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Compares hosts case-insensitively and drops any port from the configured host. For example,
     * configured "h.x:8080" becomes "h.x"; "m.h.x" and "H.X" match, but "mh.x" does not, because a
     * subdomain needs the dot. An empty URL, an unparsable host or an empty configured host gives
     * false.
     */
    private static boolean isJupiterUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        String jupiterHost = MatchInterfaceFactory.getMatchInterface().getJupiterHost();
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(jupiterHost)) {
            return false;
        }
        int portIndex = jupiterHost.indexOf(':');
        if (portIndex >= 0) {
            jupiterHost = jupiterHost.substring(0, portIndex);
        }
        host = host.toLowerCase();
        jupiterHost = jupiterHost.toLowerCase();
        return host.equals(jupiterHost) || host.endsWith("." + jupiterHost);
    }

    @Override
    protected void onDestroy() {
        // On destroy all WebView cookies are cleared again, so the session and cart cookies set in
        // synCookies do not outlast this screen.
        CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(this);
        cookieSyncMngr.startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null);
        } else {
            cookieManager.removeAllCookie();
        }
        cookieSyncMngr.stopSync();

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of a held key is handled, with the same three-way choice as the
        // title-bar listener. The method returns false in all cases.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

            if (isSuccess) {
                Intent intent = new Intent(this, RootActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("on_new_intent", "go_home");
                startActivity(intent);
                overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
                delayedFinish();
            } else {
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setDialogMessage(getString(R.string.checkout_leave_confirm));
                    builder.setColorMod(true);
                    builder.setPositiveBut(getString(R.string.dialog_cancel), null);
                    builder.setNegativeBut(getString(R.string.dialog_leave), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            finish();
                            overridePendingTransition(R.anim.page_stay, R.anim.page_exit_to_bottom);
                            Log.v("keydown", "you have press back key");
                            HttpManager.getInstance().cancelAll(JupiterWebCheckoutActivity.this);
                        }
                    });
                    builder.create().show();
                }
            }
        }

        return false;
    }

    /**
     * Sends the completed order to GA, Firebase, AdWords, Facebook and AppsFlyer using
     * mCheckouSuccessDetail. The total defaults to 0.00 and the currency to "USD". Both are read
     * in one try, so an unparsable total also leaves the currency at "USD". For example, "12.50"
     * gives 12.5.
     */
    private void onSuccessTrack() {
        String orderId = mCheckouSuccessDetail.checkout_success_detail.order_id;
        double order_total = 0.00;
        String order_currency_code = "USD";
        try {
            order_total = Double.parseDouble(mCheckouSuccessDetail.checkout_success_detail.order_total);
            order_currency_code = mCheckouSuccessDetail.checkout_success_detail.mOrderItemList.get(0).currency;
        } catch (Exception e) {

        }

        Track.getSingleton().GATransactionTrack(orderId, "All In-app", order_total, 0.00, 0.00, order_currency_code);

        Track.getSingleton().FireBaseEcommerceTrack(orderId, order_total, order_currency_code);

        for (OrderItem orderItem : mCheckouSuccessDetail.checkout_success_detail.mOrderItemList) {

            double price = 0.00;
            long qty = 0;
            // Price is parsed before quantity. If only the quantity fails, the parsed price is
            // kept and qty stays 0.
            try {
                price = Double.parseDouble(orderItem.sale_price);
                qty = Long.parseLong(orderItem.item_qty);
            } catch (Exception e) {

            }

            // Builds the SKU from colour and size: Color "Red" and Size "M" give "Red M"; only
            // Size "M" gives "sku M"; neither gives "sku".
            String sku = "sku";
            try {
                if (orderItem != null && orderItem.display_skus != null && orderItem.display_skus.Color != null) {
                    sku = orderItem.display_skus.Color;
                }

                if (orderItem != null && orderItem.display_skus != null && orderItem.display_skus.Size != null) {
                    sku += " " + orderItem.display_skus.Size;
                }
            } catch (Exception e) {

            }

            Track.getSingleton().GAItemTrack(orderId, orderItem.item_id, sku, "category", price, qty, orderItem.currency);
        }

        AdWordsConversionReporter.reportWithConversionId(getApplicationContext(), "YOUR_CONVERSION_ID", "YOUR_CONVERSION_LABEL", mCheckouSuccessDetail.checkout_success_detail.order_ecommerce, true);

        AppEventsLogger logger = AppEventsLogger.newLogger(this, Constants.FACEBOOK_ID);

        Bundle parameters = new Bundle();

        String content_id = mCheckouSuccessDetail.checkout_success_detail.display_order_id;

        // This currency is read separately from the earlier lookup and falls back to "USD" only
        // when it is empty.
        String currency_code = mCheckouSuccessDetail.checkout_success_detail.mOrderItemList.get(0).currency;

        if (TextUtils.isEmpty(currency_code)) {
            currency_code = "USD";
        }

        String num_items = mCheckouSuccessDetail.checkout_success_detail.order_items_count;
        String channel = FileUtil.loadString("current_channel");
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "Product");
        parameters.putString(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, num_items);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, content_id);
        parameters.putString("channel", channel);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency_code);

        // The Facebook purchase value is the parsed total, or 0.0 if parsing failed.
        double order_total_value = order_total;

        logger.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED, order_total_value, parameters);

        // AppsFlyer's currency is fixed to "USD" whatever the order currency is. The event carries
        // order_ecommerce and the order id.
        AppsFlyerLib.getInstance().setCurrencyCode("USD");
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("Purchase", mCheckouSuccessDetail.checkout_success_detail.order_ecommerce);
        eventValue.put("OrderID", mCheckouSuccessDetail.checkout_success_detail.order_id);
        AppsFlyerLib.getInstance().trackEvent(this, "Purchase", eventValue);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // Reloads the page only for request 100 with RESULT_OK and a non-null data intent; an
            // OK result without data is ignored.
            if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
                mWebView.reload();
            }
        }
    }

    @Override
    public void onSuccess(RequestType requestType, Object result) {

        // The progress bar is hidden for every request type.
        hideProgressBar();

        switch (requestType) {
            case TYPE_CHECKOUT_SUCCESS_GET:
                // A CallbackModel reply is skipped; any other reply is cast to
                // CheckoutSuccessDetail and tracked.
                if (!(result instanceof CallbackModel)) {
                    mCheckouSuccessDetail = (CheckoutSuccessDetail) result;
                    onSuccessTrack();
                }
                break;
            default:
                break;
        }
    }

    /**
     * A failure only hides the progress bar, so no purchase analytics are sent.
     */
    @Override
    public void onFailure(RequestType requestType, Object result) {

        hideProgressBar();
    }
}
