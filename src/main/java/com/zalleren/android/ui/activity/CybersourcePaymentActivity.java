/*
 * Hosts a card payment form inside a WebView for one preorder. onCreate requests the payment
 * detail, and its reply fills in the billing address and posts the returned form data to the
 * returned action URL. When a loaded page's URL contains "return", injected JavaScript hands the
 * page's first script block to window.parent, the name under which the bridge object is
 * registered; its show_html callback cuts out the first {...} span and posts it as a check
 * request. The check reply's api field picks the next step: reload the detail, open the order
 * page, close, or go to the success screen. All request replies arrive in onSuccess or onFailure,
 * keyed by request type.
 */
package com.zalleren.android.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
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
import com.zalleren.android.model.AddressFormat;
import com.zalleren.android.model.CheckOut.CreditcardBillingDetail;
import com.zalleren.android.model.CheckOut.CybersourceIframeCheckModel;
import com.zalleren.android.model.IDealBank;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.checkout.CybersourceIframeCheckRequest;
import com.zalleren.android.request.checkout.PaymentDetailRequest;
import com.zalleren.android.request.user.AddressesRequest;
import com.zalleren.android.ui.widget.LoadingInfoView;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;

import org.json.JSONObject;

public class CybersourcePaymentActivity extends SwipeBackBaseActivity
		implements View.OnClickListener, LoadingInfoView.RefreshListener {
	private static final ILogger logger = LoggerFactory.getLogger("CheckOutActivity");
	/**
	 * Set to true by the bridge's call_back and cleared each time the result script is injected in
	 * onPageFinished.
	 */
	private boolean isRecieveCallBack = false;

	private TextView mNameText;

	private TextView mAddressText;

	private TextView mCountryText;

	private TextView mPhoneText;

	private RelativeLayout mShipAddressLayout;

	private TextView mTitle = null;


	private WebView mIframe;


	/**
	 * Comes from the intent on first start or from saved state on recreation; 0 if absent. It keys
	 * the payment detail request.
	 */
	private int mUniquePreorderId = 0;

	private String mCheckoutsessionkey;

	/**
	 * Payment method code sent with the detail request; onCreate resets it to "realtimebank" when
	 * the intent or bundle gives null or an empty string.
	 */
	private String currentPayment = "realtimebank";

	LoadingInfoView mLoadingInfoView = null;


	private String grandTotal_text = "";


	private TextView mGrandTotalText;


	private String mBankName = "";


	private String mBankCode = "";
	private String mRequestUrl = "";


	private AddressFormat mAddressFormat;
	private CreditcardBillingDetail mCreditcardBillingDetail;

	private Dialog mPopDialog = null;

	private ArrayList<IDealBank> bankList = new ArrayList<IDealBank>();

	/**
	 * Registered on the WebView under the JavaScript name "parent" in setCardList; onCreate routes
	 * its callbacks to mInterface.
	 */
	public LitbCybersourceJavaScriptInterface mCybersourceInterface = new LitbCybersourceJavaScriptInterface(this);


	private LitbCybersourceJavaScriptInterface.JavaScriptInterface mInterface = new LitbCybersourceJavaScriptInterface.JavaScriptInterface(){
		@Override
		public void call_back(JSONObject result) {
			isRecieveCallBack = true;
		}

		@Override
		public void show_html(String html) {
			logger.v("HTML=" + html);
			// Takes the text from the first '{' through the first '}', e.g. "<head>var
			// r={"api":"x"};</head>" yields {"api":"x"}. With no '{', startPos is -1 and substring
			// throws, which the catch below swallows.
			int startPos = html.indexOf("{");
			int endPos = html.indexOf("}") + 1;
			try {
				String json = html.substring(startPos, endPos);
				JSONObject jsonArray = JSONObjectInstrumentation.init(json);
				// The reply comes back to onSuccess as TYPE_CHECKOUT_CYBERSOURCE_CHECK.
				new CybersourceIframeCheckRequest(CybersourcePaymentActivity.this).post(jsonArray);
				logger.v("json=" + json);
			}catch (Exception e){
				e.printStackTrace();
			}
			Log.d("cybersource", "show_html");
		}
	};

	private WebChromeClient mWebChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);

		}
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {

			// Grants twice the estimated size, e.g. 5 MB requested gives a 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}
	};

	private int Pos = -1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the address edit started from onClick; only a RESULT_OK return
		// reloads the address.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			loadBillFormatAddress();						// refresh address
		}
	}

	private void loadBillFormatAddress() { // refresh address
		// The reply is handled in onSuccess under TYPE_USER_BILL_FORMAT_ADDRESSES_GET, which
		// replaces the shown address.
		AddressesRequest request = new AddressesRequest(RequestType.TYPE_USER_BILL_FORMAT_ADDRESSES_GET, this);
		request.get(1, 200);
		mLoadingInfoView.showLoading();
		mLoadingInfoView.setVisibility(View.VISIBLE);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These three values are saved so that onCreate reads them from the bundle, not the
		// intent, after recreation; the session key is not saved because it is always read from
		// the intent.
		outState.putInt("unique_preorder_id", mUniquePreorderId);
		outState.putString("pm_code", currentPayment);
		outState.putString("grand_total", grandTotal_text);
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setContentView(R.layout.activity_cybersource_payment);
		// The bridge needs its callback target before any page can call into it.
		mCybersourceInterface.setJavaScriptInterface(mInterface);

		mTitle = findViewById(R.id.title);
		mTitle.setText(mResources.getString(R.string.astropay_title));

		// A null bundle means a fresh start, so values come from the launching intent.
		if (bundle == null) {
			Intent intent = getIntent();
			mUniquePreorderId = intent.getIntExtra("unique_preorder_id", mUniquePreorderId);
			currentPayment = intent.getStringExtra("pm_code");
			grandTotal_text = intent.getStringExtra("grand_total");
		} else {
			mUniquePreorderId = bundle.getInt("unique_preorder_id", 0);
			currentPayment = bundle.getString("pm_code");
			grandTotal_text = bundle.getString("grand_total");
		}

		if (currentPayment == null || currentPayment.equalsIgnoreCase(""))
			currentPayment = "realtimebank";
		// Read from the intent in both cases and only forwarded to the checkout success screen.
		mCheckoutsessionkey = getIntent().getStringExtra(
				"checkoutsessionkey");
		logger.v("  currentPayment = " + currentPayment);

		mNameText = findViewById(R.id.ship_addre_name);
		mAddressText = findViewById(R.id.ship_addess_text);
		mCountryText = findViewById(R.id.ship_addess_text_info);
		mIframe = findViewById(R.id.cyber_source_iframe);


		mGrandTotalText = findViewById(R.id.grand_total_text);
		mGrandTotalText.setText(grandTotal_text);

		TextView phoneNumber = findViewById(R.id.phone_number);
		phoneNumber.setText(mResources.getString(R.string.payment_phone_number) + ":");
		mPhoneText = findViewById(R.id.ship_phone_text);

		mLoadingInfoView = findViewById(R.id.loading_info_view);
		mLoadingInfoView.setRefreshListener(this);
		findViewById(R.id.back_button).setOnClickListener(mBackListener);

		mShipAddressLayout = findViewById(R.id.ship_addre_visible_layout);
		mShipAddressLayout.setOnClickListener(this);

		findViewById(R.id.more).setVisibility(View.INVISIBLE);

		// The WebView is set up before the detail request, because that reply's setCardList loads
		// the form into it.
		initWebView();
		getPaymentDetail();
	}
	public WebView getWebView() {
		return mIframe;
	}
	private void initWebView() {
		WebSettings setting = mIframe.getSettings();
		setting.setBuiltInZoomControls(true);
		setting.setJavaScriptEnabled(true);
		setting.setDomStorageEnabled(true);
		setting.setDatabaseEnabled(true);
		setting.setAllowFileAccess(true);

		setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		setting.setAppCacheEnabled(true);
		setting.setSavePassword(false);
	}

	private void getPaymentDetail() {
		// The reply arrives in onSuccess as TYPE_CHECKOUT_PAYMENT_DETAIL_GET. The loading view
		// stays visible until onSuccess or onFailure hides it.
		PaymentDetailRequest request = new PaymentDetailRequest(currentPayment, this);
		request.get(mUniquePreorderId);
		mLoadingInfoView.showLoading();
		mLoadingInfoView.setVisibility(View.VISIBLE);
	}

	/**
	 * Re-enabled when the payment detail reply arrives and on any request failure.
	 */
	private void setBackButtonState(boolean isable) {
		findViewById(R.id.back_button).setClickable(isable);
		findViewById(R.id.back_button).setEnabled(isable);
	}

	private void setAddress() {
		// Commas become spaces, e.g. "12 Main St,Apt 4" shows as "12 Main St Apt 4". The address
		// block is made visible only when an address exists.
		if (mAddressFormat != null) {
			mNameText.setText(mAddressFormat.full_name);
			if (mAddressFormat.full_address != null) {
				String address = mAddressFormat.full_address.replace(",", " ");
				mAddressText.setText(address);
			}
			if (mAddressFormat.full_address_extra != null) {
				String addressExtra = mAddressFormat.full_address_extra.replace(",", " ");
				mCountryText.setText(addressExtra + " " + mAddressFormat.country_title);
			}
			mPhoneText.setText(mAddressFormat.full_phone);

			mShipAddressLayout.setVisibility(View.VISIBLE);
		}
	}


	private void setCheckOutData(){
		setAddress();
		setCardList();
	}
	private void setCardList(){
		// The page client is replaced on every detail reply, and each reply also posts the form
		// again.
		mIframe.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
				super.onReceivedSslError(view, handler, error);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showProgressBar();
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				hideProgressBar();
				Log.d("cybersource", "onPageFinishednot:" + url);

				// Only pages whose URL contains "return" carry the payment result. The injected
				// script wraps the first script tag's text in <head> tags and passes it to
				// window.parent.cybersource_showhtml.
				if(url.contains("return"))

				{
					view.loadUrl("javascript:window.parent.cybersource_showhtml('<head>'+" +
							"document.getElementsByTagName('script')[0].innerHTML" +
							"+'</head>');");
					isRecieveCallBack = false;
					Log.d("cybersource", "onPageFinished:" + url);
				}
			}
		});
		mIframe.setWebChromeClient(mWebChromeClient);
		// The form body is the detail's post_data string, encoded with the platform default
		// charset.
		mIframe.postUrl(mCreditcardBillingDetail.action_url, mCreditcardBillingDetail.post_data.getBytes());
		// Exposes the bridge as "parent", the object the injected script in onPageFinished calls.
		mIframe.addJavascriptInterface(mCybersourceInterface, "parent");
	}

	@Override
	public void onSuccess(RequestType requestType, Object result) {
		hideProgressBar();
		switch (requestType) {
		case TYPE_CHECKOUT_PAYMENT_DETAIL_GET:
			setBackButtonState(true);
			mLoadingInfoView.setVisibility(View.GONE);

			if (result instanceof CreditcardBillingDetail) {
				mCreditcardBillingDetail = (CreditcardBillingDetail) result;
				// Takes the first address, so the detail must carry at least one; an empty list
				// throws here.
				mAddressFormat = mCreditcardBillingDetail.mAddressFormatList.get(0);
				setCheckOutData();
			} else {
				// Any other result type closes the screen.
				finish();
			}
			break;
		case TYPE_CHECKOUT_CYBERSOURCE_CHECK:
			// show_html->TYPE_CHECKOUT_CYBERSOURCE_CHECK
			CybersourceIframeCheckModel model = (CybersourceIframeCheckModel) result;
			if(model != null) {
				// Any api value not listed here only gets logged, and the screen stays as it is.
				switch (model.api) {
					case "vela.checkout.cybersource.payment.detail.get":
						getPaymentDetail();
						showProgressBar();
						break;
					case "vela.order.get": {

						Intent intent = new Intent(this, MyOrderDetailWebViewActivity.class);
						String language = FileUtil.loadString("pref_language");
						// E.g. host + "/en/order/" + "123/preorder" when unique_preorder_id is
						// "123". It falls back to the order_id when the preorder id is empty or
						// "-1", or stays at ".../order/" when both are empty.
						String url = MatchInterfaceFactory.getMatchInterface().getJupiterHost() + "/" + language + "/order/";
						if(!TextUtils.isEmpty(model.unique_preorder_id) && !"-1".equals(model.unique_preorder_id)){
							url += model.unique_preorder_id + "/preorder";
						}else if(!TextUtils.isEmpty(model.order_id)){
							url += model.order_id;
						}
						intent.putExtra("url", url);
						intent.putExtra("title", getString(R.string.payment_title));
						startActivity(intent);
						overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
						break;
					}
					// Closes this screen and returns to the previous checkout screen.
					case "vela.checkout.detail.get":
						overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
						finish();
						break;
					case "vela.checkout.success.detail.get":
						// The session key from the launching intent goes to the success screen,
						// which this screen hands off to before it closes.
						Intent intent = new Intent(this, CheckoutSuccessActivity.class);
						intent.putExtra("checkoutsessionkey", mCheckoutsessionkey);
						intent.putExtra("from_type", "cybersource_payment");
						startActivity(intent);
						overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
						finish();
						AppUtil.sendCheckOutSuccessIntent();
						break;
				}
				logger.v("re =" + model.api);
			}
			break;
		case TYPE_USER_BILL_FORMAT_ADDRESSES_GET:
			if (result != null) {
				// The reply is taken to be a list of addresses; only the first is shown.
				ArrayList<AddressFormat> AddressFormatList = (ArrayList<AddressFormat>)result;
				mAddressFormat = AddressFormatList.get(0);
				setAddress();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailure(RequestType requestType, Object result) {
		setBackButtonState(true);
		// A non-null failure result is taken to be a message string and shown as a long toast.
		if (result != null && !TextUtils.isEmpty((String)result)) {
			String str = (String) result;
			Toast.makeText(this, str, Toast.LENGTH_LONG).show();
		}
		hideProgressBar();
		mLoadingInfoView.setVisibility(View.GONE);
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ship_addre_visible_layout:
			// Does nothing until the payment detail has loaded, since the edit needs its ids and
			// first address.
			if (mCreditcardBillingDetail != null) {
				Intent intent = new Intent(this, AddressActivity.class);
				intent.putExtra("type", "type_cybersource");
				intent.putExtra("unique_preorder_id", mCreditcardBillingDetail.unique_preorder_id);
				intent.putExtra("billing_address_id", mCreditcardBillingDetail.billing_address_id);
				intent.putExtra("EDIT_TYPE", "EDIT_TYPE_EDIT");
				intent.putExtra("EditAddress", mCreditcardBillingDetail.mAddressFormatList.get(0));

				// Request code 1 is checked in onActivityResult to reload the billing address.
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
			}
			break;

		default:
			break;
		}
	}

}
