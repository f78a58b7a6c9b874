/*
 * Hosts the sign-in web page in a WebView and turns its JavaScript login callbacks into a native
 * session. A local login gets a session key from the page, while a Facebook login clicks a hidden
 * native button; the resulting token fetches Graph fields and loads a Facebook sign-in URL back
 * into the page. Once a session key exists, credentials are stored and requests run in a chain:
 * the profile first, then the profile image and the names together, then rewards. When the chain
 * ends, finishActivity routes on the caller's "fromtype" extra. The fields email, pass,
 * identifier, mLoginProvider and the two completion flags carry state between these asynchronous
 * steps.
 */
package com.zalleren.android.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.widget.LoginButton;
import com.zalleren.android.R;
import com.zalleren.android.javascriptinterface.LitbJavaScriptInterface;
import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.match.MatchInterfaceFactory;
import com.zalleren.android.model.RewardData;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.reward.RewardCreditsRequest;
import com.zalleren.android.request.user.GetNickNameAndDefaultNameRequest;
import com.zalleren.android.request.user.GetUserProfileImage;
import com.zalleren.android.request.user.UserProfileGetRequest;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;
import com.zalleren.android.util.LocalFavorites;
import com.zalleren.android.util.Rewards;

import org.json.JSONObject;

public class JupiterWebLoginActivity extends WebViewCookiesBaseActivity {
	private static final ILogger logger = LoggerFactory.getLogger(JupiterWebLoginActivity.class.getSimpleName());
	private static String LOCAL_ROVIDER = "LOCAL";
	private static String FACEBOOK_ROVIDER = "FACEBOOK";
	private String fromType;
	/**
	 * Set by the JavaScript callbacks or by the Graph response, and read back in onSuccess to
	 * decide what is saved to preferences.
	 */
	String pass,email = null;
	String identifier = null;//facebook
	String verified = null;//facebook
	AccessToken accessToken = null;
	
	private AccessTokenTracker mAccessTokenTracker;
	private LoginButton mFBLoginButton;
	private CallbackManager mCallbackManager;
	
	private TextView mTitle = null;
	private TextView mSignInIntroText = null;
	/**
	 * Passed as the login type to the profile image request; each login success branch sets it
	 * before the profile request starts.
	 */
	private String mLoginProvider = LOCAL_ROVIDER;
	/**
	 * Set to true when the image or name request finishes, on success or failure; whichever of the
	 * two finishes second starts the rewards step.
	 */
	private boolean mIsProfileImgComplete = false;
	private boolean mIsUserNameComplete = false;
	/**
	 * Only the two login callbacks and onFaceBookLogin do work here; every other page callback is
	 * an empty no-op on this screen.
	 */
	private LitbJavaScriptInterface.JavaScriptInterface mInterface = new LitbJavaScriptInterface.JavaScriptInterface() {
		@Override
		public void onPaymentSuccess() {
		}
		@Override
		public void onPlaceOrder(String type, String id) {
		}
		@Override
		public void onOpenUrl(String url) {
		}
		@Override
		public void onOrderDetailWriteReview(String itemId, String itemName, String imgUrl, String price, String currency, String itemUrl) {
		}
		@Override
		public void onOrderDetailProductClicked(String id) {
		}
		@Override
		public void goOrders() {
		}
		@Override
		public void goOrderDetail(String orderId) {
		}
		@Override
		public void onGroupBuyingShare(String url, String imgUrl, String desc) {
		}
		@Override
		public void onGoHome() {
		}
		@Override
		public void onFaceBookLoginSuccess(String email, String uid,	String access_token) {
			// The page's uid becomes identifier, and access_token is passed as the session key, so
			// the social login branch of onSuccess runs.
			JupiterWebLoginActivity.this.email = email;
			JupiterWebLoginActivity.this.identifier = uid;
			postLoginTodo(RequestType.TYPE_USER_SOCIAL_LOGIN, access_token);
			
		}
		@Override
		public void onFaceBookLogin() {
			// Starts the native Facebook flow from the hidden button; an OK result reaches
			// onActivityResult and is forwarded to mCallbackManager, and the token change is
			// picked up by mAccessTokenTracker.
			mFBLoginButton.performClick();
		}
		@Override
		public void onEidtBillingAddress(String cartType, String url) {
		}
		@Override
		public void onEditShippingAddress(String country, String area, String url) {
		}
		@Override
		public void onEditPreOrder(String url) {
		}
		@Override
		public void onCallBackToCart(String datas, String dataType) {
		}
		@Override
		public void onLocalLogin(String email, String pwd, String sessionKey, String countryId,String countryName) {
			JupiterWebLoginActivity.this.email = email;
			JupiterWebLoginActivity.this.pass = pwd;
			// The app country changes only when both the id and the name are non-empty.
			if(!TextUtils.isEmpty(countryId)&&!TextUtils.isEmpty(countryName)){
				AppUtil.changeAppCountry(JupiterWebLoginActivity.this, countryId, countryName);
			}
			
			postLoginTodo(RequestType.TYPE_USER_LOGIN, sessionKey);
			
		}
		@Override
		public void setCheckoutSessionKey(String sessionKey) {
			
		}
		
	};
	
	/**
	 * A null or empty key does nothing: no onSuccess call and no progress change. Otherwise the
	 * key is stored, the device registered and favorites uploaded, and onSuccess is called with a
	 * null result, as if a login request had succeeded.
	 */
	private void postLoginTodo(RequestType requestType, String sessionKey) {
		if (!TextUtils.isEmpty(sessionKey)) {
			AppUtil.handleSessionKey(AppUtil.getAppContext(), 1, sessionKey);
			AppUtil.registerDevice(AppUtil.getAppContext());
			AppUtil.continuousLogin(AppUtil.getAppContext());
			LocalFavorites.getInstance().upload();
			onSuccess(requestType, null);
			logger.v("sessionKey received");
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The "url" and "title" extras are written into the activity's own intent before
		// super.onCreate, so base setup reads these values; for example host "h" and language "en"
		// give "h/en/signin?part=1".
		String url = MatchInterfaceFactory.getMatchInterface().getJupiterHost()+"/"+FileUtil.loadString("pref_language")+"/signin?part=1";
		getIntent().putExtra("url", url);
		getIntent().putExtra("title", getResources().getString(R.string.sign_in_name));
		mLitbJavaScriptInterface.setJavaScriptInterface(mInterface);
		super.onCreate(savedInstanceState);
		
		// Read after super.onCreate; it chooses the route in finishActivity and is passed on to
		// registration.
		fromType = getIntent().getStringExtra("fromtype"); 
		mCallbackManager = CallbackManager.Factory.create();
		// Created in code and never added to the layout; it is used only through performClick and
		// setClickable.
		mFBLoginButton = new LoginButton(this);
		mFBLoginButton.setReadPermissions("email");
		mAccessTokenTracker = new AccessTokenTracker() {
			@Override
			protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
				// Reads the current token, not the callback argument, and fetches the Graph
				// profile for it.
				accessToken = AccessToken.getCurrentAccessToken();
				getFBGraph(accessToken);
			}
		};
		
		findViewById(R.id.btn_title_back).setOnClickListener(mBackListener);
		findViewById(R.id.btn_title_search).setVisibility(View.VISIBLE);
		// The title's search button is used here to open registration.
		findViewById(R.id.btn_title_search).setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_title_search:{
			Intent intent=new Intent();
			intent.setClass(this, JupiterRegistWebViewAcivity.class);
			intent.putExtra("fromtype", fromType);
			// Request code 10086 is matched in onActivityResult, where an OK result from
			// registration completes the login through finishActivity.
			startActivityForResult(intent, 10086);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
		default:
			break;
		}
		
	}
	
	@Override
	protected void setContentView() {
		isFromJupiter = true;
		setContentView(R.layout.activity_jupiter_login);
	}
	
	@Override
	protected boolean urlLoading(WebView view, String url) {
		// Cookies are synced for every intercepted URL before deciding how it is handled.
		synCookies(this,url);
		
		boolean isUrlLoading=true;
		// Any URL containing "forgot" opens its own activity and returns the initial true; every
		// other URL takes the base class's decision.
		if(url.contains("forgot")){//忘记密码
			Intent intent=new Intent(this, JupiterForgotPasswordWebViewActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}else{
			isUrlLoading=super.urlLoading(view, url);
		}
		
		return isUrlLoading;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Back first walks the WebView history. Only with no history does it finish, cancel
			// HTTP requests tagged with this activity and play the close animation.
			if (mWebView != null && mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				finish();
				overridePendingTransition(R.anim.activity_close_in, R.anim.activity_close_out);
				Log.v("keydown", "you have press back key");
				HttpManager.getInstance().cancelAll(this);
			}
		}
		return false;
	}
	
	/**
	 * The answer comes back through onSuccess or onFailure as TYPE_USER_PROFILE_GET.
	 */
	private void loadUserProfileData() {
		UserProfileGetRequest r = new UserProfileGetRequest(this);
		r.get();
	}
	
	private void getUserProfileHeaderImg(String loginType){
		GetUserProfileImage r=new GetUserProfileImage(this);
		// The user id is read from preferences at call time; this request is only made after the
		// profile request succeeds.
		r.get(loginType,FileUtil.loadInt("pref_user_id"));
	}
	
	private void getNickNameAndDefaultName(){
		GetNickNameAndDefaultNameRequest r=new GetNickNameAndDefaultNameRequest(this);
		r.get(FileUtil.loadInt("pref_user_id"));
	}
	
	@Override
	public void onSuccess(RequestType requestType, Object result) {
		switch (requestType) {
		case TYPE_USER_LOGIN:{
			logger.d("login onSuccess email:"+email);
			// Both values are needed to store a local login; otherwise the progress bar is hidden
			// and the chain stops here.
			if(!TextUtils.isEmpty(pass)&&!TextUtils.isEmpty(email)){
				FileUtil.saveString(this, "pref_passwd", pass);
				FileUtil.saveString(this, "pref_email", email);
				mLoginProvider = LOCAL_ROVIDER;
				loadUserProfileData();
			}else{
				hideProgressBar();
			}
			break;
		}
		case TYPE_USER_SOCIAL_LOGIN:{
			logger.d("facebook bind onSuccess email:"+email);
			if(!TextUtils.isEmpty(email)&&!TextUtils.isEmpty(identifier)){
				FileUtil.saveString(this, "pref_email", email);
				FileUtil.saveString(this, "pref_facebook", identifier);
				// The stored password is cleared so that a Facebook login does not keep a local
				// password.
				FileUtil.saveString(this, "pref_passwd", null);
				mLoginProvider = FACEBOOK_ROVIDER;
				loadUserProfileData();
			}else{
				hideProgressBar();
			}
			break;
		}
		case TYPE_USER_PROFILE_GET:{
			// Image and names are requested together; their completion order does not matter
			// because of the two flags.
			getUserProfileHeaderImg(mLoginProvider);
			getNickNameAndDefaultName();//get user name
			break;
		}
		case TYPE_NICKNAME_AND_DEFAULTNAME:{
			mIsUserNameComplete = true;
			if(mIsProfileImgComplete && mIsUserNameComplete){
				Rewards.getInstance().setCheckRewardStatus();
				getRewards();
				AppUtil.sendLoginIntent();
			}
			break;
		}
		case TYPE_PROFILE_IMG_GET:{
			mIsProfileImgComplete = true;
			if(mIsProfileImgComplete && mIsUserNameComplete){
				Rewards.getInstance().setCheckRewardStatus();
				getRewards();
				AppUtil.sendLoginIntent();
			}
			break;
		}
		case TYPE_USER_REWARD_CREDITS:{
			RewardData rd=(RewardData) result;
			// Expired rewards are filtered only when the list is non-empty; finishActivity runs in
			// either case.
			if (!rd.rewardList.isEmpty()) {
				Rewards.getInstance().filterReadExpiredRewards(rd.rewardList);
			}
			finishActivity();
			break;
		}
		default:
			break;
		}
	}

	@Override	
	public void onFailure(RequestType requestType, Object result) {
		switch (requestType) {
		case TYPE_USER_LOGIN:{
			hideProgressBar();
			String msg = (String) result;
			if (!TextUtils.isEmpty(msg))
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			break;
		}
		case TYPE_USER_SOCIAL_LOGIN:{
			hideProgressBar();
			String msg = (String) result;
			if (!TextUtils.isEmpty(msg))
				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			break;
		}
		case TYPE_USER_PROFILE_GET:
		case TYPE_NICKNAME_AND_DEFAULTNAME:
		case TYPE_PROFILE_IMG_GET:{
			if (requestType == RequestType.TYPE_NICKNAME_AND_DEFAULTNAME) {
				mIsUserNameComplete = true;
			} else if (requestType == RequestType.TYPE_PROFILE_IMG_GET) {
				mIsProfileImgComplete = true;
			}
			// A failed profile request skips the image and names and goes straight to rewards. A
			// failed image or name request counts as finished, so rewards start once the other one
			// is done too.
			if (requestType != RequestType.TYPE_USER_PROFILE_GET && !(mIsProfileImgComplete && mIsUserNameComplete)) {
				break;
			}
			Rewards.getInstance().setCheckRewardStatus();
			getRewards();
			AppUtil.sendLoginIntent();
			break;
		}
		case TYPE_USER_REWARD_CREDITS:{
			// A failed rewards request still ends the login.
			finishActivity();
			break;
		}
		default:{
			break;
		}
		}
	}

	/**
	 * The first fromType that matches wins. A null or unknown value falls to the last branch, and
	 * finish() runs after every branch.
	 */
	private void finishActivity() {
		hideProgressBar();
		if ("checkout".equals(fromType)) {
			Intent intent = new Intent(this, ShoppingCartActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else if ("product_detail".equals(fromType)){
			Intent intent = new Intent();
			// Tells the product screen the login came from a favorite action.
			intent.putExtra("result", "Favorite");
			setResult(Activity.RESULT_OK, intent);
		} else if ("fromAddress".equals(fromType)){
			Intent intent = new Intent(this, MyAddressBookActivity.class);
			intent.putExtra("type", "TYPE_USER_CENTER");
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}else if("fromRewards".equals(fromType)){
			Intent intent=new Intent(this, RewardsAndCreditActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else if("fromOrders".equals(fromType)){
			Intent intent=new Intent(this, MyOrderActitity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else if ("fromRootOrders".equals(fromType)) {
			setResult(Activity.RESULT_OK);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}else if("fromTickets".equals(fromType)){
			Intent intent=new Intent(this, TicketsWebView.class);
			String language=FileUtil.loadString("pref_language");
			String url=MatchInterfaceFactory.getMatchInterface().getJupiterHost()+"/"+language+"/ticket/list";
			intent.putExtra("url", url);
			intent.putExtra("title", getString(R.string.my_ticket_name));
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else if ("fromRootOrders".equals(fromType)) {
			setResult(Activity.RESULT_OK);
		} else if ("fromMyAccount".equals(fromType)) {
			setResult(Activity.RESULT_OK);
		} else if ("fromMyReviews".equals(fromType)) {
			Intent intent = new Intent(this, ReviewsPostsActivity.class).putExtra("type", "type_reviews");
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else if ("fromMyPosts".equals(fromType)) {
			Intent intent = new Intent(this, ReviewsPostsActivity.class).putExtra("type", "type_posts");
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else if ("fromMyQas".equals(fromType)) {
			Intent intent = new Intent(this, MyQAActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else if("fromCredit".equals(fromType)){
			Intent intent=new Intent(this, ManagePaymentActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}else if("fromReviews".equals(fromType)){
			setResult(Activity.RESULT_OK);
		}else if("fromQaList".equals(fromType)||"fromQaSubmit".equals(fromType)){
			setResult(Activity.RESULT_OK);
		}else if("fromProductDetail".equals(fromType)){
			setResult(Activity.RESULT_OK);
		}else if("fromJupiterWeb".equals(fromType)){
			setResult(Activity.RESULT_OK);
		} else if ("fromChooseSelections".equals(fromType)) {
			setResult(Activity.RESULT_OK);
		} else if ("fromOrderDetail".equals(fromType)) {
			String preorder = getIntent().getStringExtra("unique_preorder_id");
			Intent intent = new Intent(this, MyOrderDetailWebViewActivity.class);
			// A preorder id that is non-empty and not "-1" gives "order/<id>/preorder", for
			// example "order/77/preorder"; otherwise the "order_id" extra is used.
			intent.putExtra("url", MatchInterfaceFactory.getMatchInterface().getJupiterHost() + "/" + FileUtil.loadString("pref_language") + "/order/"
					+ (!TextUtils.isEmpty(preorder) && !"-1".equals(preorder) ? preorder + "/preorder" : getIntent().getStringExtra("order_id")));
			intent.putExtra("title", getString(R.string.order_details));
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}else{
			// Opens the personalize screen only when both birthday and gender are empty.
			if(TextUtils.isEmpty(FileUtil.loadString("pref_birthday"))&&TextUtils.isEmpty(FileUtil.loadString("pref_gender"))){
				Intent intent=new Intent(this, PersonalizeActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
		finish();
	}

	@Override
	protected void onLogin() {
		super.onLogin();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Non-OK results are ignored. Code 10086 means registration succeeded, and any other code
		// goes to the Facebook callback manager.
		if(resultCode==Activity.RESULT_OK){
			if(10086==requestCode){
				finishActivity();
			}else{
				mCallbackManager.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// Stops tracking so a token change after destroy cannot call getFBGraph.
		mAccessTokenTracker.stopTracking();
		super.onDestroy();
	}

	public void getRewards() {
		RewardCreditsRequest r = new RewardCreditsRequest(this);
		r.get();
	}
	private void getFBGraph(AccessToken accessToken) {
		showProgressBar();
		// Cancelling the dialog aborts pending requests and clicks the login button again,
		// restarting the Facebook flow.
		mProgress.setCancelable(true);
		mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				HttpManager.getInstance().cancelAll(JupiterWebLoginActivity.this);
				mFBLoginButton.setClickable(true);
				mFBLoginButton.performClick();			
			}
		});
		// The button stays disabled while the Graph request is in flight, so it cannot start a
		// second flow.
		mFBLoginButton.setClickable(false);
		GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(JSONObject object,GraphResponse response) {
				// A null object means the Graph request failed; the progress bar is hidden and the
				// button enabled again.
				if (object == null) {
					hideProgressBar();
					mFBLoginButton.setClickable(true);
				} else {
					try{
						// optString returns "" for a missing key, so absent fields go into the URL
						// as empty parameters.
						email = object.optString("email");
						identifier = object.optString("id");
						verified = object.optString("verified");
					}catch(Exception e){
						
					}
					mWebView.loadUrl(getFBSigninUrl(accessToken.getToken(),email, identifier, verified));
					// The progress bar stays up while the page loads, unless the current token has
					// gone null.
					if(AccessToken.getCurrentAccessToken()==null) {
						hideProgressBar();
						mFBLoginButton.setClickable(true);
					}
				}
			}
		});
		Bundle parameters = new Bundle();
		// Only these three Graph fields are requested.
		parameters.putString("fields", "id,email,verified");
		request.setParameters(parameters);
		request.executeAsync();
	}
	
	private String getFBSigninUrl(String token, String email, String identifier, String verified) {
		StringBuilder sb=new StringBuilder();
		sb.append("https://");
		sb.append(MatchInterfaceFactory.getMatchInterface().getJupiterHost());
		sb.append("/");
		sb.append(FileUtil.loadString("pref_language"));
		sb.append("/signin/facebook?fb_token=");
		sb.append(Uri.encode(token));
		sb.append("&fb_id=");
		sb.append(Uri.encode(identifier));
		sb.append("&fb_verified=");
		sb.append(Uri.encode(verified));
		sb.append("&email=");
		sb.append(Uri.encode(email));
		return sb.toString();
	}
	
}
