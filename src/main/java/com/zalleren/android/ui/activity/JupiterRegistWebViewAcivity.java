/*
 * Hosts the registration web page and completes sign-up natively once the page reports a login
 * through the JavaScript bridge. onLocalLogin records the email and password value, may switch the
 * app country, and passes the session key to postRegistTodo, which stores it and starts a chain of
 * requests through onSuccess: first the user profile, then the profile image and the nickname
 * together. Each of those two sets its own flag on success or failure, and onRegisterFinished runs
 * once both are set, or at once if the profile request fails. onRegisterFinished saves the
 * credentials, sends the login intent and finishes with RESULT_OK.
 */
package com.zalleren.android.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.zalleren.android.R;
import com.zalleren.android.javascriptinterface.LitbJavaScriptInterface;
import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.match.MatchInterfaceFactory;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.user.GetNickNameAndDefaultNameRequest;
import com.zalleren.android.request.user.GetUserProfileImage;
import com.zalleren.android.request.user.UserProfileGetRequest;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;
import com.zalleren.android.util.LocalFavorites;

public class JupiterRegistWebViewAcivity extends WebViewCookiesBaseActivity {

    private static final ILogger logger = LoggerFactory.getLogger(JupiterRegistWebViewAcivity.class.getSimpleName());

    /**
     * Cleared when an email-exists check returns.
     */
    boolean ischeck = false;
    /**
     * Set when the profile image request ends either way; together with mIsUserNameComplete it
     * gates onRegisterFinished.
     */
    private boolean mIsProfileImgComplete = false;
    private boolean mIsUserNameComplete = false;
    /**
     * Filled by onLocalLogin and saved in onRegisterFinished only if both values are non-empty.
     */
    private String mEmailText;
    private String mPasswordText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The page URL, the title and the bridge callback are all set before super.onCreate, so
        // they are already in place when the base class runs.
        String url = MatchInterfaceFactory.getMatchInterface().getJupiterHost() + "/"
                + FileUtil.loadString("pref_language") + "/signin?part=2";
        getIntent().putExtra("url",url);
        getIntent().putExtra("title", getResources().getString(R.string.title_regist));
        mLitbJavaScriptInterface.setJavaScriptInterface(mInterface);
        super.onCreate(savedInstanceState);
    }

    /**
     * Of the bridge callbacks, only onLocalLogin does anything in this activity; the rest have
     * empty bodies.
     */
    private LitbJavaScriptInterface.JavaScriptInterface mInterface = new LitbJavaScriptInterface.JavaScriptInterface() {
        @Override
        public void setCheckoutSessionKey(String checkoutSessionKey) {

        }

        @Override
        public void onFaceBookLogin() {

        }

        @Override
        public void onFaceBookLoginSuccess(String emailString, String id, String sessionKey) {

        }

        @Override
        public void onLocalLogin(String email, String passwdMD5, String sessionKey, String countryId, String countryName) {
            mEmailText = email;
            mPasswordText = passwdMD5;
            // The country changes only when both the id and the name are non-empty.
            if (!TextUtils.isEmpty(countryId) && !TextUtils.isEmpty(countryName)) {
                AppUtil.changeAppCountry(JupiterRegistWebViewAcivity.this, countryId, countryName);
            }

            postRegistTodo(RequestType.TYPE_USER_REGISTER, sessionKey);
        }

        @Override
        public void onCallBackToCart(String itemsWithInvalidAttributes, String preOrderId) {

        }

        @Override
        public void onEidtBillingAddress(String addressId, String path) {

        }

        @Override
        public void goOrderDetail(String orderId) {

        }

        @Override
        public void goOrders() {

        }

        @Override
        public void onOpenUrl(String url) {

        }

        @Override
        public void onGoHome() {

        }

        @Override
        public void onPaymentSuccess() {

        }

        @Override
        public void onEditShippingAddress(String addressId, String backUrl, String jsonBody) {

        }

        @Override
        public void onPlaceOrder(String preorderId, String pmCode) {

        }

        @Override
        public void onEditPreOrder(String preorderId) {

        }

        @Override
        public void onGroupBuyingShare(String product_url, String product_image, String content_text) {

        }

        @Override
        public void onOrderDetailProductClicked(String item_id) {

        }

        @Override
        public void onOrderDetailWriteReview(String item_id, String item_name, String thumbnail_img_url, String price, String item_pc_url, String currency) {

        }

    };

    private void postRegistTodo(RequestType requestType, String sessionKey) {
        // With a null or empty session key nothing happens and the request chain never starts.
        // Otherwise the key is stored, the device registered and local favorites uploaded before
        // onSuccess with TYPE_USER_REGISTER starts the profile load; the null argument only
        // affects the log line there.
        if (!TextUtils.isEmpty(sessionKey)) {
            // 注册成功
            AppUtil.handleSessionKey(AppUtil.getAppContext(), 1, sessionKey);
            AppUtil.registerDevice(AppUtil.getAppContext());
            //登录成功时，获取本地收藏数据并同步到服务端
            LocalFavorites.getInstance().upload();
            onSuccess(requestType,null);
            logger.v("sessionKey received");
        }
    }

    @Override
    protected boolean urlLoading(WebView view, String url) {
        // Calls synCookies for each URL before the base handling.
        synCookies(this, url);
        return super.urlLoading(view, url);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void loadUserProfileData() {
        UserProfileGetRequest userProfileRequest = new UserProfileGetRequest(this);
        userProfileRequest.get();
    }

    private void getUserProfileHeaderImg(String provider) {
        GetUserProfileImage imgRequest = new GetUserProfileImage(this);
        imgRequest.get(provider, FileUtil.loadInt("pref_user_id"));
    }

    private void getNickNameAndDefaultName() {
        GetNickNameAndDefaultNameRequest getNickNameAndDefaultNameRequest = new GetNickNameAndDefaultNameRequest(this);
        getNickNameAndDefaultNameRequest.get(FileUtil.loadInt("pref_user_id"));
    }

    /**
     * Ends the flow: the credentials are saved only when both are non-empty, then the progress bar
     * is hidden, AppUtil.sendLoginIntent is called and the activity finishes with RESULT_OK.
     */
    private void onRegisterFinished() {
        if (!TextUtils.isEmpty(mEmailText) && !TextUtils.isEmpty(mPasswordText)) {
            logger.v("onSuccess email:" + mEmailText);
            FileUtil.saveString(this, "pref_email", mEmailText);
            FileUtil.saveString(this, "pref_passwd", mPasswordText);
        }
        hideProgressBar();
        AppUtil.sendLoginIntent();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onSuccess(RequestType requestType, Object o) {
        switch (requestType) {

            case TYPE_USER_REGISTER_TOKEN_GET:
                String registToken = (String) o;
                // Only whether a value arrived is logged, not the value itself.
                logger.v("onSuccess regist token received: " + (registToken != null));
                break;
            case TYPE_USER_REGISTER:

                String sessionkey = (String)o;
                logger.v("onSuccess sessionkey received: " + (sessionkey != null));
                loadUserProfileData();
                break;
            case TYPE_USER_PROFILE_GET:
                // Both follow-up requests start together and may return in either order, which is
                // why each result sets its own flag and checks both.
                getUserProfileHeaderImg("LOCAL");
                getNickNameAndDefaultName();
                break;
            case TYPE_PROFILE_IMG_GET:
                mIsProfileImgComplete = true;
                // Example: if the nickname result arrives first, only mIsUserNameComplete is set
                // and nothing happens; the later image result sets the second flag and finishes.
                if (mIsProfileImgComplete && mIsUserNameComplete) {
                    onRegisterFinished();
                }
                break;
            case TYPE_NICKNAME_AND_DEFAULTNAME:
                mIsUserNameComplete = true;
                if (mIsProfileImgComplete && mIsUserNameComplete) {
                    onRegisterFinished();
                }
                break;
            case TYPE_USER_IS_EXISTS:
                ischeck = false;
                Boolean isExist = (Boolean)o;
                // Shows an error only when the server reports that the email already exists.
                if(isExist){
                    Toast.makeText(this, mResources.getString(R.string.email_exist_error), Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onFailure(RequestType requestType, Object o) {
        // The progress bar is hidden for every failure type before the switch.
        hideProgressBar();
        switch (requestType) {
            case TYPE_USER_REGISTER_TOKEN_GET:
            case TYPE_USER_REGISTER:
                // A register failure shows its payload only when it is a String; otherwise nothing
                // is shown and the screen stays open.
                if (o != null && o instanceof String) {
                    Toast.makeText(this, (String) o, Toast.LENGTH_SHORT).show();
                }
                break;
            case TYPE_USER_PROFILE_GET:
                // A failed profile load skips the image and nickname requests and finishes
                // registration directly.
                onRegisterFinished();
                break;
            case TYPE_PROFILE_IMG_GET:
                // A failure counts as done, so one failed side request does not stop registration
                // from finishing.
                mIsProfileImgComplete = true;
                if (mIsProfileImgComplete && mIsUserNameComplete) {
                    onRegisterFinished();
                }
                break;
            case TYPE_NICKNAME_AND_DEFAULTNAME:
                mIsUserNameComplete = true;
                if (mIsProfileImgComplete && mIsUserNameComplete) {
                    onRegisterFinished();
                }
                break;
            case TYPE_USER_IS_EXISTS:
                ischeck = false;
                break;
            default:
                break;
        }

    }

}
