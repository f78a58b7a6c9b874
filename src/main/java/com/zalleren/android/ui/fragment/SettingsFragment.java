/*
 * Builds the settings screen: it inflates the layout, shows the installed version name, labels
 * every row from the current resources and sends each tap to a select screen, another app, a
 * scanner or a web page. Each call to onLanguageChange re-labels the rows, asks for the list of
 * knowledge URLs and shows the progress bar. onSuccess keeps that JSON in mUrlsJsonObject, which
 * the policy, payment and shipping rows later read to build WebViewActivity URLs. Sign-out runs
 * from a confirmation dialog to requestLoginff, then LogoutRequest, then onSuccess and finally
 * onLoginOff, which clears local session state. The ifLogin flag lets a click that already opened
 * its own screen skip the shared WebViewActivity launch at the end of onClick.
 */
package com.zalleren.android.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalleren.android.R;
import com.zalleren.android.match.MatchInterfaceFactory;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.RequestUtil;
import com.zalleren.android.request.user.LogoutRequest;
import com.zalleren.android.ui.activity.ContinuousCaptureActivity;
import com.zalleren.android.ui.activity.CountrySelectActivity;
import com.zalleren.android.ui.activity.CurrencySelectActivity;
import com.zalleren.android.ui.activity.FeatureABChooseActivity;
import com.zalleren.android.ui.activity.LanguageSelectActivity;
import com.zalleren.android.ui.activity.LitbWebViewActivity;
import com.zalleren.android.ui.activity.MyAddressBookActivity;
import com.zalleren.android.ui.activity.MyFavoritesActivity;
import com.zalleren.android.ui.activity.MyOrderActitity;
import com.zalleren.android.ui.activity.RewardsAndCreditActivity;
import com.zalleren.android.ui.activity.RootActivity;
import com.zalleren.android.ui.activity.WebViewActivity;
import com.zalleren.android.ui.view.AlertDialog;
import com.zalleren.android.ui.widget.LoadingInfoView;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;
import com.zalleren.android.util.OpenAppUtils;

import org.json.JSONObject;

public class SettingsFragment extends HomeBaseFragment implements View.OnClickListener{

    private View mView;
    private TextView mCountry;
    private TextView mCountryName;
    private TextView mLanguage;
    private TextView mLanguageName;
    private TextView mCurrency;
    private TextView mCurrencyName;

    private TextView Rate_App;
    private TextView follow_Facebook;
    private TextView scan_view;
    private TextView mReturnPolicy;
    private TextView mPrivacy;
    private TextView mTermsofuse;
    private TextView mPayment;
    private TextView mShipping;

    private LinearLayout mAppView;

    private TextView mVersion;
    private TextView mSignOut;
    private String mVersionName;
    /**
     * Stays null until the first knowledge-list request succeeds; policy, payment and shipping
     * taps before then open WebViewActivity with an empty url.
     */
    JSONObject mUrlsJsonObject;
    LoadingInfoView mLoadingInfoView = null;

    /**
     * Cases that start their own screen set this to 1 so the trailing WebViewActivity launch in
     * onClick is skipped; that block puts it back to 0 after every click it handles.
     */
    public int ifLogin = 0;

    /**
     * Read once in onCreate; when true, onLoginOff sends the user to RootActivity after the local
     * session is cleared.
     */
    private boolean isABForceLogin = false;

    private LinearLayout mAppContainer;
    private LinearLayout mLitb;
    private LinearLayout mMini;
    private LinearLayout mFalshSale;
    private LinearLayout mWeStore;

    /**
     * Shared by the four app-shortcut rows; it is built lazily in onViewCreated and released in
     * onDestroy.
     */
    private View.OnClickListener IM_Click;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isABForceLogin = FileUtil.loadBoolean("feature_ab_flash_force_login",false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_setting, container,false);

        mVersion = mView.findViewById(R.id.txt_version);
        mVersion.setOnClickListener(this);
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            mVersionName = packageInfo.versionName;
            // If versionName is empty or the package lookup throws, the version label keeps
            // whatever text the layout gives it.
            if (!TextUtils.isEmpty(mVersionName)) {
                mVersion.setText("Version " + mVersionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            //name_not_found
        }
        return mView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoadingInfoView = view.findViewById(R.id.loading_info_view);
        // Some rows register the click on their container layout and others on the TextView
        // itself; onClick switches on whichever id was registered here.
        mSignOut = view.findViewById(R.id.txt_sign_out);   //退出
        mSignOut.setOnClickListener(this);
        mCountry = view.findViewById(R.id.txt_country);          //txt_country国家
        mCountryName = view.findViewById(R.id.txt_country_name);
        view.findViewById(R.id.linear_country).setOnClickListener(this);

        mLanguage = view.findViewById(R.id.txt_language);      //语言
        mLanguageName = view.findViewById(R.id.txt_language_name);
        view.findViewById(R.id.linear_language).setOnClickListener(this);

        mCurrency = view.findViewById(R.id.txt_currency);      //txt_currency货币
        mCurrencyName = view.findViewById(R.id.txt_currency_name);
        view.findViewById(R.id.linear_currency).setOnClickListener(this);

        Rate_App = view.findViewById(R.id.txt_rate_app);        //txt_rate评价
        view.findViewById(R.id.linear_rate_app).setOnClickListener(this);

        follow_Facebook = view.findViewById(R.id.txt_follow_facebook);
        view.findViewById(R.id.txt_follow_fackbook_layout).setOnClickListener(this);


        scan_view = view.findViewById(R.id.txt_scan);
        view.findViewById(R.id.txt_scan_layout).setOnClickListener(this);

        mReturnPolicy = view.findViewById(R.id.txt_return_policy);  //退货政策
        mReturnPolicy.setOnClickListener(this);
        mPrivacy = view.findViewById(R.id.txt_privacy_policy);   //隐私政策
        mPrivacy.setOnClickListener(this);
        mTermsofuse = view.findViewById(R.id.txt_terms_of_use);      //TERMS of使用
        mTermsofuse.setOnClickListener(this);
        mPayment = view.findViewById(R.id.txt_payment);      //付款
        mPayment.setOnClickListener(this);
        mShipping = view.findViewById(R.id.txt_shipping);       //配送
        mShipping.setOnClickListener(this);

        // The rate-app row is hidden only when this value exactly matches the one channel literal
        // below; a missing (null) value fails the equals check, so the row stays visible.
        String channel_name = FileUtil.loadString("current_channel");//amazon

        mAppContainer = view.findViewById(R.id.linear_app_container);
        mAppView = view.findViewById(R.id.linear_rate_app);

        if(!"Amazon".equals(channel_name)){
            mAppView.setVisibility(View.VISIBLE);
        }else{
            mAppView.setVisibility(View.GONE);
        }

        mLitb = view.findViewById(R.id.linear_litb);
        mMini = view.findViewById(R.id.linear_mini);
        mFalshSale = view.findViewById(R.id.linear_falshsale);
        mWeStore = view.findViewById(R.id.linear_westore);

        // Created only when null, so a recreated view reuses the same listener; it is nulled only
        // in onDestroy, not when the view is destroyed.
        if (IM_Click == null){
        IM_Click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each branch hands one package name to OpenAppUtils.startNewActivity; a view with
                // any other id does nothing.
                if (v.getId() == R.id.linear_mini) {
                    OpenAppUtils.startNewActivity(getActivity(),"com.miniinthebox.android");
                }else if (v.getId() == R.id.linear_falshsale){
                    OpenAppUtils.startNewActivity(getActivity(),"com.flashinthebox.android");
                }else if (v.getId() == R.id.linear_litb){

                    OpenAppUtils.startNewActivity(getActivity(),"com.zalleren.android");
                }else if (v.getId() == R.id.linear_westore){
                    OpenAppUtils.startNewActivity(getActivity(),"com.zalleren.westore");
                }
            }
        };
    }
        mLitb.setOnClickListener(IM_Click);
        mMini.setOnClickListener(IM_Click);
        mFalshSale.setOnClickListener(IM_Click);
        mWeStore.setOnClickListener(IM_Click);
        // Together with the call in onResume, a first display runs onLanguageChange twice, so two
        // URL-list requests are sent and the progress bar is shown twice.
        onLanguageChange();
    }

    /**
     * Reads the three saved selections. Language falls back to "English" and currency to "US
     * Dollar" when empty, but country has no fallback, so a missing value leaves its label blank.
     */
    private void refreshCurrentSystemText() {
        String cStringLanuage = FileUtil.loadString(mContext,"pref_language_show");
        if(TextUtils.isEmpty(cStringLanuage)){
            cStringLanuage = "English";
        }
        String cStringCurrency = FileUtil.loadString(mContext,"pref_currency_text");
        if(TextUtils.isEmpty(cStringCurrency)){
            cStringCurrency = "US Dollar";
        }
        String cStringCountry = FileUtil.loadString(mContext,"pref_country_name");
        mCountryName.setText(cStringCountry);
        mLanguageName.setText(cStringLanuage);
        mCurrencyName.setText(cStringCurrency);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Running this on every resume shows a country, language or currency picked in the select
        // activities as soon as the user returns.
        onLanguageChange();
        refreshCurrentSystemText();
        // Login state is checked on every resume, so the sign-out row appears or disappears after
        // logging in or out elsewhere.
        if(AppUtil.isLogin(mContext)) {
            mSignOut.setVisibility(View.VISIBLE);
        } else {
            mSignOut.setVisibility(View.GONE);
        }
    }


    @Override
    public void onDestroy() {
        IM_Click = null;
        super.onDestroy();
    }

    /**
     * Reloads every row label from mResources so a language switch takes effect without rebuilding
     * the view. It also starts a new URL-list request whose reply replaces mUrlsJsonObject.
     */
    protected void onLanguageChange() {
        mCountry.setText(mResources.getString(R.string.country));          //国家
        mLanguage.setText(mResources.getString(R.string.language));  ///语言
        mCurrency.setText(mResources.getString(R.string.currency_str));//货币
        // The rate label is a format string filled with a fixed word; it is read through the
        // fragment's getString rather than mResources.
        String RateStr = String.format(getString(R.string.more_rate_app),"Flash");
        Rate_App.setText(RateStr);
        follow_Facebook.setText(mResources.getString(R.string.follow_fb));
        scan_view.setText(mResources.getString(R.string.scan_text));
        mReturnPolicy.setText(mResources.getString(R.string.return_policy));  //退货政策
        mPrivacy.setText(mResources.getString(R.string.privacy_policy_new));           ///隐私政策
        mTermsofuse.setText(mResources.getString(R.string.terms_of_use));  ///使用条款
        mPayment.setText(mResources.getString(R.string.setting_payment_methods));
        mShipping.setText(mResources.getString(R.string.shipping_guide));


        RequestUtil.getKnowledgeUrlList(this);
        showProgressBar();

        refreshCurrentSystemText();
    }

    @Override
    public void onClick(View v) {
        // Each case fills url and title or starts its own screen. Example: tapping
        // txt_privacy_policy leaves ifLogin at 0, so the trailing block opens WebViewActivity with
        // the privacy_policy URL and its title. Tapping linear_country sets ifLogin to 1, so only
        // CountrySelectActivity starts and ifLogin drops back to 0.
        Intent intent = null;
        String url = null;
        String title = null;
        switch (v.getId()) {
            case R.id.linear_country: {                                                  //国家
                ifLogin = 1;
                Intent intent1 = new Intent(mContext, CountrySelectActivity.class);
                mContext.startActivity(intent1);
                ((Activity) mContext).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
                break;
            }
            case R.id.linear_language:{                                         //语言
                ifLogin = 1;
                Intent intent1 = new Intent(mContext, LanguageSelectActivity.class);
                mContext.startActivity(intent1);
                ((Activity)mContext).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
                break;
            }
            case R.id.linear_currency:{                                   //货币
                ifLogin = 1;
                Intent intent1 = new Intent(mContext, CurrencySelectActivity.class);
                mContext.startActivity(intent1);
                ((Activity)mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            }
            case R.id.linear_rate_app:{                                         //评价程序
                ifLogin = 1;
                url = MatchInterfaceFactory.getMatchInterface().getRateAppUrl();
                // A non-null launch intent shows the store app is installed; only then, and only
                // with a non-empty URL, is the link sent straight to that app's browser activity.
                Intent packageIntent = mContext.getPackageManager().getLaunchIntentForPackage("com.android.vending");
                if(packageIntent!=null&&!TextUtils.isEmpty(url)){                       //谷歌市场
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    browserIntent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(browserIntent);
                }else{
                    // Without the store app, a generic VIEW intent is tried; any exception, such
                    // as no matching handler, drops to the in-app LitbWebViewActivity with the
                    // same url.
                    try {
                        Intent intent1=new Intent("android.intent.action.VIEW");
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent1.setData(Uri.parse(url));
                        startActivity(intent1);
                    }catch (Exception e){
                        e.printStackTrace();
                        intent = new Intent(mContext, LitbWebViewActivity.class);
                        intent.putExtra("url",url);
                        mContext.startActivity(intent);
                        ((Activity)mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }
                }
                break;
            }
            case R.id.txt_follow_fackbook_layout:
                ifLogin = 1;
                url = MatchInterfaceFactory.getMatchInterface().getFaceBookFollowUrl();
                // Opened with the fragment's startActivity and no slide transition; ifLogin stops
                // the trailing block from launching a second page.
                Intent Efacebookintent = new Intent(mContext,LitbWebViewActivity.class);
                Efacebookintent.putExtra("url",url);
                startActivity(Efacebookintent);
                break;
            case R.id.txt_scan_layout:
                // Scan is one of the three ids excluded from the trailing block, so only the
                // capture screen opens.
                scanContinuous();
                break;
            case R.id.txt_return_policy:                   //退货政策
                 // When the JSON has not arrived yet, url stays null and the trailing block passes
                 // an empty url with the title.
                 if(mUrlsJsonObject != null){
                    url = mUrlsJsonObject.optJSONObject("company_policies").optString("return_policy");//退货政策
                }
                title = mResources.getString(R.string.return_policy);
                break;
            case R.id.txt_privacy_policy:                //隐私政策
                if(mUrlsJsonObject != null){
                    url = mUrlsJsonObject.optJSONObject("company_policies").optString("privacy_policy");
                }
                title = mResources.getString(R.string.privacy_policy_new);
                break;
            case R.id.txt_terms_of_use:                     //使用条件
                if(mUrlsJsonObject != null){
                    url = mUrlsJsonObject.optJSONObject("company_policies").optString("term_of_use");
                }
                title = mResources.getString(R.string.terms_of_use);
                break;
            case R.id.txt_payment:                          //付款
                if(mUrlsJsonObject != null){
                    url = mUrlsJsonObject.optJSONObject("payment_and_shipping").optString("payment_methods");
                }
                title = mResources.getString(R.string.setting_payment_methods);//付款
                break;
            case R.id.txt_shipping:                        //运货
                if(mUrlsJsonObject != null){
                    url = mUrlsJsonObject.optJSONObject("payment_and_shipping").optString("shipping_guide");//运货指南
                }
                title = mResources.getString(R.string.shipping_guide);
                break;
            case R.id.txt_version:
                // Three taps on the version within 3 seconds open the feature A/B chooser
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                if (3000L >= SystemClock.uptimeMillis() - mHits[0]) {
                    Intent i = new Intent(getActivity(), FeatureABChooseActivity.class);
                    getActivity().startActivity(i);
                }
                break;
            case R.id.txt_sign_out:
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setDialogMessage(getString(R.string.dialog_sure_sign_out));
                builder.setNegativeBut(getString(R.string.str_cancel), null);
                // OK sends the logout request and sets the cart's preorder id to 0 at once, before
                // the server replies.
                builder.setPositiveBut(getString(R.string.dlg_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestLoginff();
                        ShoppingCartFragment.reSetUnPreorderId(0);
                    }
                });
                builder.create().show();
                break;
            case R.id.txt_order:{
                ifLogin = 1;
                // The order screen opens only when jumpLogin returns false; when it returns true,
                // nothing else is started here.
                if(!AppUtil.jumpLogin((Activity) mContext, "fromOrders")) {
                    Intent intent1 = new Intent(mContext, MyOrderActitity.class);
                    mContext.startActivity(intent1);
                    ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
                break;
            }
            case R.id.txt_rewards:{                         //奖励
                ifLogin = 1;
                if(!AppUtil.jumpLogin(getActivity(), "fromRewards")) {
                    Intent intent1 = new Intent(getActivity(), RewardsAndCreditActivity.class);
                    mContext.startActivity(intent1);
                    ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
                break;
            }
            case R.id.txt_my_address:{
                ifLogin = 1;
                if(!AppUtil.jumpLogin((Activity) mContext, "fromAddress")) {
                    Intent intent1 = new Intent(mContext, MyAddressBookActivity.class);
                    intent1.putExtra("type", "TYPE_USER_CENTER");
                    mContext.startActivity(intent1);
                    ((Activity) mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
                    break;
            }
            case R.id.txt_favorite:{                   //喜欢
                ifLogin = 1;
                Intent intent1 = new Intent(mContext, MyFavoritesActivity.class);
                mContext.startActivity(intent1);
                ((Activity)mContext).overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            }
        }
        // Shared exit for the policy, payment and shipping rows, and for any case that set
        // ifLogin. Sign-out, version and scan never reach it, so their ifLogin value is left
        // unchanged.
        if(v.getId() != R.id.txt_sign_out && v.getId() != R.id.txt_version && v.getId() != R.id.txt_scan_layout) {
            intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("title", title);
            if (!TextUtils.isEmpty(url)) {
                intent.putExtra("url", url);
            } else {
                intent.putExtra("url","");
            }

            // The launch is skipped when mContext is null or a case already navigated; either way
            // ifLogin is reset below.
            if (mContext != null && ifLogin == 0) {
                mContext.startActivity(intent);

                ((Activity) mContext).overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
            }
            ifLogin = 0;
        }
    }
    /**
     * Starts the continuous barcode capture screen with the default transition.
     */
    public void  scanContinuous() {
        Intent intent = new Intent(mContext,ContinuousCaptureActivity.class);
        startActivity(intent);
    }
    /**
     * Uptime stamps of the last three version taps; they start at 0 and are only written by the
     * txt_version case.
     */
    long[] mHits = new long[3];


    @Override
    public void onSuccess(RequestType requestType, Object result) {
        switch (requestType) {
            case TYPE_USER_LOGOFF: {
                hideProgressBar();
                onLoginOff();
                break;
            }
            case TYPE_SYS_KNOWLEDGES_GET: {
                hideProgressBar();
                if (result != null) {
                    mUrlsJsonObject = (JSONObject) result;
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onFailure(RequestType requestType, Object result) {
        switch (requestType) {
            case TYPE_USER_LOGOFF: {
                // The failure toast appears only when the reply is a String; the progress bar is
                // hidden either way, so the user can tap sign-out again.
                if (result != null && result instanceof String) {
                    Toast.makeText(mContext, mResources.getString(R.string.sign_out_fail), Toast.LENGTH_LONG).show();
                }
                hideProgressBar();
                break;
            }
            case TYPE_SYS_KNOWLEDGES_GET:
                hideProgressBar();
                break;
            default: {
                break;
            }
        }
    }

    /**
     * The progress bar shown here is hidden by onSuccess or onFailure for TYPE_USER_LOGOFF, which
     * receive the reply because this fragment is the request's callback.
     */
    private void requestLoginff() {
        showProgressBar();
        LogoutRequest request = new LogoutRequest(this);
        request.get();
    }
    /**
     * Runs only after the server accepts the logout. It zeroes the cart id and saved user group,
     * drops HTTP cookies, hides the sign-out row and then calls AppUtil.logOff.
     */
    private void onLoginOff() {
        ShoppingCartFragment.reSetCartId(0);
        FileUtil.saveInt("pref_user_group_id", 0);
        HttpManager.getInstance().clearCookies();
        mSignOut.setVisibility(View.GONE);
        AppUtil.logOff();
        // Uses the flag cached in onCreate, so a change to the saved value takes effect only after
        // the fragment is recreated.
        if (isABForceLogin){
            Intent i = new Intent(getActivity(), RootActivity.class);
            getActivity().startActivity(i);
        }
    }
}
