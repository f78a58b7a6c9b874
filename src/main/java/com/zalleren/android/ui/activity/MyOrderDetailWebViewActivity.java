/*
 * Hosts an order-detail web page inside the shared web view activity and links it to the native
 * app. Before each navigation is handled, the app's stored language, currency, country, session
 * and client values are written into the WebView cookie store, but only for accepted hosts.
 * Account, order and cart URLs are then turned into intents to the root screen instead of being
 * loaded. Script calls from the page arrive through the anonymous JavaScript interface, which
 * updates shared cart state, sends broadcasts, opens native screens or starts a review lookup
 * whose reply lands in onSuccess. The flags isShouldSetCartId and isSuccess carry state across
 * navigations and callbacks for the life of one instance, and onDestroy wipes the cookie store.
 */
package com.zalleren.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.zalleren.android.R;
import com.zalleren.android.application.BoxApplication;
import com.zalleren.android.javascriptinterface.LitbJavaScriptInterface;
import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.match.MatchInterfaceFactory;
import com.zalleren.android.model.UserReview;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.checkout.CheckOutSuccessRequest;
import com.zalleren.android.request.review.UserReviewsGetRequest;
import com.zalleren.android.ui.fragment.LitbSharePopupWindow;
import com.zalleren.android.ui.fragment.ShoppingCartFragment;
import com.zalleren.android.util.AppConfigUtil;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.BabyTextUtil;
import com.zalleren.android.util.Constants;
import com.zalleren.android.util.FileUtil;
import com.zalleren.android.util.Track;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MyOrderDetailWebViewActivity extends LitbWebViewActivity implements RequestResultListener {
    private static final ILogger logger = LoggerFactory.getLogger("[MyOrderDetailWebViewActivity]");
    /**
     * Set on the first payment-success callback and never reset, so the checkout broadcast, cart
     * reset and success request run at most once per instance.
     */
    private boolean isSuccess = false;
    /**
     * Once any URL contains "paypal" or ends in "/checkout", this stays true, so every later
     * cookie sync in this instance also writes the cart id cookie.
     */
    private boolean isShouldSetCartId = false;
    /**
     * Anchor view for the group-buying share popup; it is looked up once in onCreate.
     */
    private View mBottomView;
    /**
     * Review draft built from the product fields the page sends. onSuccess either copies its image
     * URL into an existing review or opens the editor with the draft when no review is found.
     */
    private UserReview mUserReview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBottomView = findViewById(R.id.root);
        // Hands the page-facing callbacks below to the bridge object so that script calls reach
        // this activity.
        mLitbJavaScriptInterface.setJavaScriptInterface(mInterface);
    }

    @Override
    protected void getData(Intent intent) {

    }

    /**
     * Routes account, order and cart pages back to the native screens; other urls go to the default handling.
     *
     * @param view
     * @param url
     * @return
     */
    @Override
    protected boolean urlLoading(WebView view, String url) {
        logger.v("url = " + url);
        // paypal returns to the checkout url
        if (url.contains("paypal") || url.endsWith("/checkout")) {
            isShouldSetCartId = true;

        }
        // Marks the flow as web checkout for every URL, including URLs that are routed away below.
        isWebCheckout = true;
        // Cookies are synced before the routing checks, so they are refreshed even for URLs that
        // end up replaced by a native screen.
        synCookies(MyOrderDetailWebViewActivity.this, url);
        // The account page can also appear under a localized path equal to the translated account
        // title. Both the fixed segment and the translated segment are matched, with or without a
        // query string.
        String account = getText(R.string.MyAccountFragment_AccountInformation_title).toString();
        if (url.endsWith("/account") || url.endsWith("/" + account) ||
                url.contains("/account?") || url.contains("/" + account + "?")) { //本地化版本
            // The flags bring an existing root screen to the front and clear what lies above it,
            // and "go_order" tells it to open the orders list. For example, a URL ending in
            // "/account?tab=1" lands here and returns true so the WebView does not load it; this
            // activity then finishes after a delay.
            Intent intent = new Intent(this, RootActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("on_new_intent", "go_order");
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            delayedFinish();
            return true;
        } else if (url.endsWith("/orders") || url.contains("/orders?")) {

            // Same hand-off as the account branch. For example, ".../en/orders?page=2" also opens
            // the native orders list.
            Intent intent = new Intent(this, RootActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("on_new_intent", "go_order");
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            delayedFinish();
            return true;
        } else if (url.endsWith("/cart") || url.contains("/cart?")) {
            // Cart URLs reopen the native cart through "go_cart" and are likewise not loaded in
            // the WebView.
            Intent intent = new Intent(this, RootActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("on_new_intent", "go_cart");
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            delayedFinish();
            return true;
        }
        // Any URL not matched above falls back to the base class rule.
        return super.urlLoading(view, url);
    }


    @Override
    protected void startLoadingPage(WebView view, String url) {
        // Only these two ticket paths change the title; any other URL leaves the current title
        // unchanged. The detail path is matched anywhere in the URL, while the list path matches
        // only at the end.
        if (url.contains("/ticket/detail/")) {
            mTitle.setText(R.string.GroupBuying2_Related_Text);
        } else if (url.endsWith("/ticket/list")) {
            mTitle.setText(R.string.GroupBuying2_My_Group_Buying);
        }
    }


    @Override
    protected void synCookies(Context context, String url) {
        // Cookies are written only for the two fixed mobile hosts or the configured jupiter host.
        // A null URL, or a host that cannot be parsed, returns without touching the store.
        if (url == null || !isCookieHost(Uri.parse(url).getHost())) {
            return;
        }
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Values are read from saved preferences on each call, so changes to language, currency or
        // country reach the page on the next navigation.
        String countryId = FileUtil.loadString("pref_country");
        String sessionKey = AppUtil.handleSessionKey(AppUtil.getAppContext(), 0, null);
        String language = FileUtil.loadString("pref_language");
        String currency = FileUtil.loadString("pref_currency");
        String sid = FileUtil.loadString("pref_sid");
        String email = FileUtil.loadString("pref_email");
        // The domain attribute stays empty when the URL contains neither fixed mobile host, as
        // happens for the jupiter host. The cookies are still set against the URL itself.
        String domain = "";
        if (url.contains("m.shop.example")) {
            domain = "m.shop.example";
        } else if (url.contains("mqa.shop.example")) {
            domain = "mqa.shop.example";
        }
        String sLanguage = "ci-language=" + language + ";domain=" + domain + ";expires=" + cookieExpires() + ";path=/";
        cookieManager.setCookie(url, sLanguage);
        String sCurrency = "ci-currency=" + currency + ";domain=" + domain + ";expires=" + cookieExpires() + ";path=/";
        cookieManager.setCookie(url, sCurrency);
        String sMSRV = "MSRV=B_201701161834;expires=" + cookieExpires() + ";path=/;HostOnly";
        cookieManager.setCookie(url, sMSRV);
        String sCountry = "ci-country=" + countryId + ";domain=" + domain + ";expires=" + cookieExpires() + ";path=/";
        cookieManager.setCookie(url, sCountry);
        String sSid = "ci_sid=" + sid + ";domain=" + domain + ";expires=" + cookieExpires() + ";path=/";
        cookieManager.setCookie(url, sSid);
        String sClient = "ci-client=flash_android;domain=" + domain + ";expires=" + cookieExpires() + ";path=/";
        cookieManager.setCookie(url, sClient);
        String sCaseOrig = "case-origin=androidFlash;domain=" + domain + ";expires=" + cookieExpires() + ";path=/";
        cookieManager.setCookie(url, sCaseOrig);
        String sAppKey = "app_key=YOUR_APP_KEY;domain=" + domain + ";expires=" + cookieExpires() + ";path=/";
        cookieManager.setCookie(url, sAppKey);
        String sAppSecret = "app_secret=YOUR_APP_SECRET;domain=" + domain + ";expires=" + cookieExpires() + ";path=/";
        cookieManager.setCookie(url, sAppSecret);
        String sSessionKey = "sessionKey=" + sessionKey + ";domain=" + domain + ";expires=" + cookieExpires() + ";path=/";
        cookieManager.setCookie(url, sSessionKey);
        String sEmail = "ci-email=" + email + ";domain=" + domain + ";expires=" + cookieExpires() + ";path=/";
        cookieManager.setCookie(url, sEmail);

        // Writes the current shared cart id as a host-only cookie, then passes the same id to
        // reSetUnPreorderId so the cart fragment's state matches what the page receives.
        if (isShouldSetCartId) {
            String sCartId = "cartid=" + ShoppingCartFragment.cart_id + ";expires=" + cookieExpires() + ";path=/;HostOnly";
            cookieManager.setCookie(url, sCartId);

            ShoppingCartFragment.reSetUnPreorderId(ShoppingCartFragment.cart_id);
        }

        // Copies the login cookie from the native HTTP client. The loop takes the first cookie
        // named "__cust" whose domain string occurs within the API host, then stops. For example,
        // a cookie domain "b.c" matches an API host "a.b.c", and any later matching "__cust"
        // cookie is ignored.
        List<HttpCookie> cookieList = HttpManager.getInstance().getCookies();
        String host = MatchInterfaceFactory.getMatchInterface().getApiHost();
        if (cookieList != null && cookieList.size() > 0) {
            for (HttpCookie cookie : cookieList) {
                if (cookie.getName().equals("__cust")) {  // only the cookie belonging to the api host
                    if(host.contains(cookie.getDomain())){
                        String c = cookie.getName() + "=" + cookie.getValue() + ";expires=" + cookieExpires() + ";path=/;HostOnly";
                        cookieManager.setCookie(url, c);
                        break;
                    }
                }
            }
        }
        // Flushes the pending cookie writes so the page can read them.
        CookieSyncManager.getInstance().sync(); // 同步webView cookie
    }

    /**
     * Hosts are compared case-insensitively, so an upper-case host still matches. A null or empty
     * host is rejected.
     */
    private boolean isCookieHost(String urlHost) {
        if (TextUtils.isEmpty(urlHost)) {
            return false;
        }
        String lower = urlHost.toLowerCase(Locale.US);
        if (lower.equals("m.shop.example") || lower.equals("mqa.shop.example")) {
            return true;
        }
        // The configured jupiter host is prefixed with a scheme so that Uri can extract its host
        // part. If parsing yields no host, the check fails.
        String jupiterHost = Uri.parse("https://" + MatchInterfaceFactory.getMatchInterface().getJupiterHost()).getHost();
        return jupiterHost != null && lower.equals(jupiterHost.toLowerCase(Locale.US));
    }

    /**
     * Returns an expiry of 31 December of the following year. Calendar.set changes only the year,
     * month and day, so the time of day stays at the current one. A call made during year Y yields
     * 31 December of Y+1, formatted in GMT.
     */
    private static String cookieExpires() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(calendar.get(Calendar.YEAR) + 1, Calendar.DECEMBER, 31);
        return calendar.getTime().toGMTString();
    }

    /**
     * Receives calls from the page script. The empty login and Facebook methods mean those page
     * events have no effect here.
     */
    private LitbJavaScriptInterface.JavaScriptInterface mInterface = new LitbJavaScriptInterface.JavaScriptInterface() {

        @Override
        public void onLocalLogin(String emailString, String codeMD5, String sessionKey,
                                 String countryId, String countryName) {
        }

        @Override
        public void onFaceBookLogin() {
        }

        @Override
        public void onFaceBookLoginSuccess(String emailString, String id, String sessionKey) {
        }

        @Override
        public void onEidtBillingAddress(String addressId, String path) {
            Log.v("LitbJavaScriptInterface", "onEidtBillingAddress" + addressId + " " + path);
        }

        @Override
        public void setCheckoutSessionKey(String checkoutSessionKey) {
            Log.v("LitbJavaScriptInterface", "setCheckoutSessionKey");
            // The checkout key is stored only for a guest and only when it is non-empty, so a
            // logged-in session is never replaced. The broadcast tells listeners to reload the
            // user profile.
            if (!AppUtil.isLogin(MyOrderDetailWebViewActivity.this) &&
                    !TextUtils.isEmpty(checkoutSessionKey)) {
                AppUtil.handleSessionKey(MyOrderDetailWebViewActivity.this, 1, checkoutSessionKey);
                Intent sessionChangeIntent = new Intent("action.refresh.user.profile");
                BoxApplication.getLocalBroadcastManager().sendBroadcast(sessionChangeIntent);
            }
        }

        @Override
        public void onCallBackToCart(String itemsWithInvalidAttributes, String preOrderId) {
            Log.v("LitbJavaScriptInterface", "onCallBackToCart" + itemsWithInvalidAttributes + " " + preOrderId);

            // A non-empty pre-order id becomes both the cart id and the pre-order id. A
            // non-numeric value makes Integer.parseInt throw before any navigation happens.
            if (!TextUtils.isEmpty(preOrderId)) {
                int pOrderId = Integer.parseInt(preOrderId);
                ShoppingCartFragment.reSetCartId(pOrderId);
                ShoppingCartFragment.reSetUnPreorderId(pOrderId);
            }

            if (itemsWithInvalidAttributes != null && itemsWithInvalidAttributes.length() > 0) {
                String attrChangedItemString = itemsWithInvalidAttributes;
                if (attrChangedItemString != null) {
                    // The item list arrives as bracketed, comma-separated text. For example, "[12,
                    // 34]" becomes the map {"12"="0", "34"="1"}, item to position, and a repeated
                    // item keeps its last position. Input "[]" still yields one empty key and
                    // still opens the cart.
                    String[] attrChangedItemList = attrChangedItemString.replace("[", "").replace("]", "").split(",");
                    if (attrChangedItemList != null && attrChangedItemList.length > 0) {
                        HashMap<String, String> items = new HashMap<String, String>();
                        for (int i = 0; i < attrChangedItemList.length; i++) {
                            items.put(attrChangedItemList[i].trim(), "" + i);
                        }
                        // Opens the cart screen with the affected items and closes this page at
                        // once with finish, rather than delayedFinish.
                        Intent i = new Intent(MyOrderDetailWebViewActivity.this, ShoppingCartActivity.class);
                        if (items != null) {
                            Bundle b = new Bundle();
                            b.putSerializable("itemsWithInvalidAttributes", items);
                            i.putExtras(b);
                        }
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                        finish();
                    }
                }
            }
        }

        @Override
        public void goOrderDetail(String orderId) {
            Log.v("LitbJavaScriptInterface", "goOrderDetail:" + orderId);

            Intent intent = new Intent(MyOrderDetailWebViewActivity.this, MyOrderDetailWebViewActivity.class);
            String lang = FileUtil.loadString("pref_language");
            // For example, language "en" and order "123" give "<jupiter host>/en/order/123". That
            // URL is loaded by a fresh instance of this activity while this one finishes after a
            // delay.
            String mOrderDetailUrl = MatchInterfaceFactory.getMatchInterface().getJupiterHost() + "/" + lang + "/order/" + orderId;
            intent.putExtra("url", mOrderDetailUrl);
            intent.putExtra("title", getString(R.string.ReturnRequest_Order_detail_lable));
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            delayedFinish();
        }

        // Sets the shared CART_COUNT before broadcasting, so receivers that read the constant see
        // the new count. The count also travels as a string extra.
        public void sendRefreshCartDataIntent(int num) {
            // broadcast the new cart count
            Intent intent = new Intent();
            intent.setAction("ACTION_REFRESH_CART_DATA");
            intent.putExtra("ACTION_REFRESH_CART_DATA", "" + num);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            Constants.CART_COUNT = "" + num;
            BoxApplication.getLocalBroadcastManager().sendBroadcast(intent);
        }

        @Override
        public void goOrders() {
            Log.v("LitbJavaScriptInterface", "goOrders()");
            Intent intent = new Intent(MyOrderDetailWebViewActivity.this, RootActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("on_new_intent", "go_order");
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            delayedFinish();
        }

        @Override
        public void onOpenUrl(String url) {
            Log.v("LitbJavaScriptInterface", "onOpenUrl:" + url);
            // Loads the given URL in this page's own WebView instead of opening a new screen.
            mWebView.loadUrl(url);
        }

        @Override
        public void onGoHome() {
            Log.v("LitbJavaScriptInterface", "onGoHome()");
            Intent intent = new Intent(MyOrderDetailWebViewActivity.this, RootActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("on_new_intent", "go_home"); // go_home 为跳转到首页
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            delayedFinish();
        }

        @Override
        public void onPaymentSuccess() {
            // After a payment the cart is treated as emptied: the pre-order id is reset to 0 and a
            // count of 0 is broadcast. The success request is then sent with an empty argument.
            if (!isSuccess) {
                isSuccess = true;
                Log.v("LitbJavaScriptInterface", "onPaymentSuccess");
                AppUtil.sendCheckOutSuccessIntent();
                ShoppingCartFragment.reSetUnPreorderId(0);  //最后一个订单提交后 同步删除 购物车个数
                sendRefreshCartDataIntent(0);

                CheckOutSuccessRequest request = new CheckOutSuccessRequest(MyOrderDetailWebViewActivity.this);
                request.get("");
            }
        }

        @Override
        public void onEditShippingAddress(String addressId, String backUrl, String jsonBody) {
            Log.v("LitbJavaScriptInterface", "onEditShippingAddress" + addressId + " " + backUrl + " " + jsonBody);
        }


        @Override
        public void onPlaceOrder(String preOrderId, String pmCode) {
            Log.v("LitbJavaScriptInterface", "onPlaceOrder" + preOrderId + " " + pmCode);

            // The GA event is sent for every payment method code. The Facebook payment-info event
            // is skipped when the code is "-1".
            Track.getSingleton().GAEventTrack(MyOrderDetailWebViewActivity.this,
                    "place_order",
                    pmCode,
                    "place_order",
                    pmCode + "方式下单按钮点击",null);

            if (!"-1".equals(pmCode)) {
                Bundle parameter = new Bundle();
                parameter.putString("fb_content_id", pmCode);
                Track.getSingleton().getAppEventsLogger().logEvent("fb_mobile_add_payment_info", parameter);
            }


        }

        @Override
        public void onEditPreOrder(String preOrderId) {
            Log.v("LitbJavaScriptInterface", "onEditPreOrder" + preOrderId + " ");
            // The id is parsed twice, once per reset, and non-numeric input throws before the
            // intent is built. Afterwards the user is sent back to the native cart.
            ShoppingCartFragment.reSetUnPreorderId(Integer.parseInt(preOrderId));
            ShoppingCartFragment.reSetCartId(Integer.parseInt(preOrderId));
            Intent intent = new Intent(MyOrderDetailWebViewActivity.this, RootActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("on_new_intent", "go_cart");
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            delayedFinish();
        }

        @Override
        public void onGroupBuyingShare(String product_url, String product_image, String content_text) {
            Log.v("LitbJavaScriptInterface", "onGroupBuyingShare" + product_url + " " + product_image + " " + content_text);
            // Shares the product URL together with the activity title and a fixed share text. The
            // image and content text from the page are only logged. The popup is anchored at the
            // bottom centre of mBottomView.
            String share_text = MyOrderDetailWebViewActivity.this.getString(R.string.wap_share_product);
            String title = MyOrderDetailWebViewActivity.this.getTitle().toString();
            LitbSharePopupWindow mPopupWindow = new LitbSharePopupWindow(MyOrderDetailWebViewActivity.this,
                    title,
                    share_text,
                    product_url,
                    null, -1,
                    "groupbuy",
                    "pay_success_groupbuy");
            mPopupWindow.showAtLocation(mBottomView,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            Track.getSingleton().GAEventTrack(MyOrderDetailWebViewActivity.this,
                    "left_sidebar",
                    "share",
                    "share_groupbuy",
                    "支付成功页分享小团购按钮点击",null);

        }

        @Override
        public void onOrderDetailProductClicked(String item_id) {
            // Opens the native product page on top; unlike most callbacks here, this page stays
            // open.
            Intent i = new Intent(MyOrderDetailWebViewActivity.this, ProductDetailABActivity.class);
            i.putExtra("product_id", item_id);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        }

        @Override
        public void onOrderDetailWriteReview(String item_id, String item_name, String thumbnail_img_url, String price,
                                             String item_pc_url, String currency) {

            // The price label joins the currency code, a space, the currency symbol and the
            // formatted price. For example, a code, its symbol and price text "12.00" give "<code>
            // <symbol>12.00".
            mUserReview = new UserReview();
            mUserReview.pid = item_id;
            mUserReview.productDetail = item_name;
            mUserReview.item_url_pc = item_pc_url;
            mUserReview.productImgUrl = thumbnail_img_url;
            mUserReview.productPrice = currency + " " + AppConfigUtil.getInstance().getSymbold(currency) + BabyTextUtil.getPriceText(currency, price);

            // The draft is kept in mUserReview because the lookup reply arrives later, in
            // onSuccess.
            loadUserReview(item_id);
        }
    };


    @Override
    protected void onDestroy() {
        // Clears every cookie in the process-wide CookieManager when this screen closes, so the
        // values written by synCookies do not outlive it. Other WebViews in the app lose their
        // cookies as well.
        CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(MyOrderDetailWebViewActivity.this);
        cookieSyncMngr.startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        cookieSyncMngr.stopSync();
        super.onDestroy();
    }

    @Override
    public void onSuccess(RequestType requestType, Object result) {
        switch (requestType) {
            // A non-empty result means the user already has a review, so the first one is edited,
            // taking its image URL from the draft. With no existing review, the draft itself is
            // opened, if one was built.
            case TYPE_REVIEW_USER_REVIEWS:
                hideProgressBar();
                ArrayList<UserReview> userReviewList = (ArrayList<UserReview>) result;
                if (userReviewList != null && userReviewList.size() >= 1) {
                    UserReview userReview = userReviewList.get(0);
                    userReview.productImgUrl = mUserReview.productImgUrl;
                    Intent intentToReviews = new Intent(this, WriteReviewActivity.class);
                    intentToReviews.putExtra("user_review", userReview);
                    if (userReview.review_imgs != null) {
                        // The image count extra is added only when the existing review carries
                        // images.
                        intentToReviews.putExtra("image_count", userReview.review_imgs.length);
                    }

                    startActivity(intentToReviews);
                } else {
                    if (mUserReview != null) {
                        Intent intentToReviews = new Intent(this, WriteReviewActivity.class);
                        intentToReviews.putExtra("user_review", mUserReview);
                        startActivity(intentToReviews);
                    }
                }
                break;

        }
        // Every reply, including request types not handled above, is passed on to the base class.
        super.onSuccess(requestType, result);
    }

    @Override
    public void onFailure(RequestType requestType, Object result) {
        // The progress bar is hidden on any failure, not only on a failed review lookup.
        hideProgressBar();
        super.onFailure(requestType, result);
    }

    private void loadUserReview(String pid) {
        // The progress bar stays visible until onSuccess or onFailure. The request is given this
        // activity, which implements the result listener.
        showProgressBar();
        UserReviewsGetRequest request = new UserReviewsGetRequest(this);
        request.get(pid);
    }
}
