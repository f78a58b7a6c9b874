/*
 * Shows a payment page in a WebView and turns the page's returned result into a checkout request,
 * then moves to the screen that matches the answer. onCreate reads the "url", "title" and
 * "checkoutsessionkey" extras, links the show_html callback to the JavaScript bridge and calls
 * initWebView, which sets up the view and loads the page. When a page finishes at the cyber_return
 * path on the app's host, injected JavaScript hands the first script body to the bridge registered
 * as "Android". show_html cuts a JSON object out of the HTML it receives and posts it with
 * AstropayCheckRequest. onSuccess and onFailure take the reply, hide the progress bar and route on
 * the reply's api field.
 */
package com.zalleren.android.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalleren.android.R;
import com.zalleren.android.javascriptinterface.LitbCybersourceJavaScriptInterface;
import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.match.MatchInterfaceFactory;
import com.zalleren.android.model.CheckOut.CybersourceIframeCheckModel;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.checkout.AstropayCheckRequest;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;
import com.zalleren.android.util.NoDoubleClickListener;

import org.json.JSONObject;

public class AstropayPaymentWevViewActivity extends SwipeBackBaseActivity implements View.OnClickListener{

    private static final ILogger logger = LoggerFactory.getLogger("[AstropayPaymentWevViewActivity]");
    private RelativeLayout _layout;
    private String mCheckoutsessionkey;
    /**
     * Callback set on the bridge in onCreate; it runs on whatever thread the bridge uses, and the
     * progress bar is shown once the request is posted.
     */
    private LitbCybersourceJavaScriptInterface.JavaScriptInterface mInterface = new LitbCybersourceJavaScriptInterface.JavaScriptInterface(){

        @Override
        public void call_back(JSONObject obj)
        {
        }

        @Override
        public void show_html(String html)
        {
            logger.v("HTML="+html);
            // Takes the text from the first '{' to the first '}' inclusive, so only a flat object
            // parses: for "<head>var d = {"a":1};</head>" it yields {"a":1}, but a nested object
            // is cut at the inner '}' and fails to parse.
            int start=html.indexOf("{");
            int end=html.indexOf("}")+1;
            try
            {
                // If the HTML has no '{', start is -1 and substring throws; the catch below
                // swallows that and any JSON error, so nothing is posted and the progress bar is
                // not shown.
                String json=html.substring(start,end);
                JSONObject j = new JSONObject(json);
                new AstropayCheckRequest(AstropayPaymentWevViewActivity.this).post(j);
                showProgressBar();
                logger.v("json="+json);
            } catch (Exception e)
            {
                e.printStackTrace();
            }


            Log.d("astropay", "show_html");
        }
    };
    protected WebView mWebView = null;
    protected String mLoadUrl = null;
    protected String mTitleText = null;
    protected TextView mTitle = null;
    public LitbCybersourceJavaScriptInterface mLitbJavaScriptInterface = new LitbCybersourceJavaScriptInterface(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title, URL and session key all come from the launching intent; a missing "url" leaves
        // mLoadUrl null when initWebView loads it.
        mTitleText = getIntent().getStringExtra("title");
        // The layout must be set before any findViewById call below, or the lookups return null.
        setContentView(R.layout.webview_activity_layout);
        // The callback is attached before initWebView loads the page, so show_html is in place
        // before any page can reach the bridge.
        mLitbJavaScriptInterface.setJavaScriptInterface(mInterface);
        mLoadUrl = getIntent().getStringExtra("url");
        mWebView = findViewById(R.id.webview);
        mTitle = findViewById(android.support.design.R.id.title);
        findViewById(R.id.back_imgBut).setOnClickListener(mBackListener1);
        findViewById(R.id.shop_cart_image).setVisibility(View.GONE);
        _layout=findViewById(R.id.layout);

        if(!TextUtils.isEmpty(mTitleText)){
            mTitle.setText(mTitleText);
        }
        // Kept only to be passed on to CheckoutSuccessActivity when the payment succeeds.
        mCheckoutsessionkey=getIntent().getStringExtra("checkoutsessionkey");
        initWebView();

    }


    public WebView getWebView(){
        return mWebView;
    }

    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowFileAccess(true);
        // LOAD_NO_CACHE makes every load go to the network, so the payment page is never served
        // from an earlier copy.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(true);
        webSettings.setSavePassword(false);
        // This anonymous client is the one installed on the view; it drives the progress bar and
        // the result-page injection.
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView view,
                                           final SslErrorHandler handler, SslError error) {
                // Both buttons of this dialog cancel the request, so a page with a certificate
                // error is not loaded whichever button is chosen.
                AlertDialog.Builder builder = new AlertDialog.Builder(AstropayPaymentWevViewActivity.this);
                builder.setMessage("Invalid ssl cert");
                builder.setPositiveButton(R.string.wrong_user_info_yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                handler.cancel();
                            }
                        });
                builder.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                handler.cancel();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start shows the progress bar; onPageFinished hides it again.
                showProgressBar();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideProgressBar();
                logger.v("onpage finish url = " + url);
                // A plain substring test on the full URL, so a return URL with a query string or
                // extra path after cyber_return still matches.
                if (url.contains("https://" + MatchInterfaceFactory.getMatchInterface().getJupiterHost() + "/en/checkout/cyber_return")) {
                    // Wraps the first script element's inner HTML in <head> tags and passes it to
                    // the bridge's cybersource_showhtml method; it relies on the "Android" bridge
                    // added in initWebView.
                    view.loadUrl("javascript:window.Android.cybersource_showhtml('<head>'+document.getElementsByTagName('script')[0].innerHTML+'</head>');");
                }
            }
        });

        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.loadUrl(mLoadUrl);
        // The bridge is registered under "Android", the name the injected JavaScript calls on
        // window.
        mWebView.addJavascriptInterface(mLitbJavaScriptInterface, "Android");
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * Back button handler: finishes the screen and plays the slide-out-right animation, which must
     * be set right after finish to apply to this exit.
     */
    protected NoDoubleClickListener mBackListener1 = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            finish();
            overridePendingTransition(R.anim.activity_left_enter, R.anim.activity_slide_out_right);
        }
    };

    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onExceededDatabaseQuota(String url,
                                            String databaseIdentifier,
                                            long currentQuota,
                                            long estimatedSize,
                                            long totalUsedQuota,
                                            WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the storage the page asks for: an estimated size of 5 MB gives a quota
            // of 10 MB.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }
    };

    protected WebViewClient mWebViewClient = new WebViewClient(){


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            logger.v("override url = " + url);

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(AstropayPaymentWevViewActivity.this);
            builder.setMessage("Invalid ssl cert");
            builder.setPositiveButton(R.string.wrong_user_info_yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            handler.proceed();
                        }
                    });
            builder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            handler.cancel();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            logger.v("onpage finish url = " + url);
            if (url.contains("https://" + MatchInterfaceFactory.getMatchInterface().getJupiterHost() + "/en/checkout/cyber_return")) {
                view.loadUrl("javascript:window.Android.cybersource_showhtml('<head>'+document.getElementsByTagName('script')[0].innerHTML+'</head>');");
            }

        }

    };






    @Override
    public void onSuccess(RequestType type, Object result) {
        // The progress bar is hidden before routing, so it is gone even when the api value matches
        // no case.
        hideProgressBar();
        switch (type){
            case TYPE_CHECKOUT_ASTROPAY_CHECK:
                // The result for this request type is read as a CybersourceIframeCheckModel; a
                // null model skips routing and only the log line runs.
                CybersourceIframeCheckModel re = (CybersourceIframeCheckModel)result;
                if(re!=null){
                    switch (re.api){
                        // Payment succeeded: opens CheckoutSuccessActivity with the session key
                        // and a "cybersource_payment" source tag, closes this screen and then
                        // sends the checkout-success intent.
                        case "vela.checkout.success.detail.get":
                            Intent intent = new Intent(this, CheckoutSuccessActivity.class);
                            intent.putExtra("checkoutsessionkey", mCheckoutsessionkey);
                            intent.putExtra("from_type","cybersource_payment");
                            startActivity(intent);
                            overridePendingTransition(R.anim.activity_right_enter, R.anim.activity_slide_out_left);
                            finish();
                            AppUtil.sendCheckOutSuccessIntent();
                            break;
                        // Back to checkout details: this screen just closes so the previous screen
                        // shows again.
                        case "vela.checkout.detail.get":
                            overridePendingTransition(R.anim.activity_right_enter, R.anim.activity_slide_out_left);
                            finish();
                            break;
                        // Opens the order page in MyOrderDetailWebViewActivity; this screen stays
                        // open beneath it.
                        case "vela.order.get":
                            Intent intent1 = new Intent(this, MyOrderDetailWebViewActivity.class);
                            String language = FileUtil.loadString("pref_language");
                            String url = MatchInterfaceFactory.getMatchInterface().getJupiterHost() + "/" + language + "/order/";
                            // A preorder id wins unless it is empty or "-1": with language "en",
                            // preorder "77" gives host/en/order/77/preorder, while preorder "-1"
                            // and order "123" give host/en/order/123; with neither, the URL ends
                            // at /order/.
                            if (!TextUtils.isEmpty(re.unique_preorder_id)
                                    && !"-1".equals(re.unique_preorder_id)) {
                                url += re.unique_preorder_id + "/preorder";
                            } else if (!TextUtils.isEmpty(re.order_id)) {
                                url += re.order_id;
                            }
                            intent1.putExtra("url", url);
                            intent1.putExtra("title", this.getString(R.string.place_order_note_three));
                            startActivity(intent1);
                            overridePendingTransition(R.anim.activity_right_enter, R.anim.activity_slide_out_left);
                            break;
                        case "vela.checkout.cybersource.payment.detail.get":
                            finish();
                            showProgressBar();
                            break;

                    }

                }

                // Logs the api value, or "null" when the model is null, for every reply of this
                // type.
                logger.v("re ="+(re!=null?re.api:null));

                break;

        }


    }

    @Override
    public void onFailure(RequestType type, Object result) {
        // result must be a String or null here, since it is cast to String; an empty message shows
        // no toast, but the progress bar is hidden either way.
        if(result!=null&& !TextUtils.isEmpty((String)result)){
            String re = (String)result;
            Toast.makeText(this,re,Toast.LENGTH_LONG).show();
        }
        hideProgressBar();
    }
}
