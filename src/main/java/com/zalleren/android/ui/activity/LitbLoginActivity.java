package com.zalleren.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.zalleren.android.R;
import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.match.MatchInterfaceFactory;
import com.zalleren.android.model.FaceBookModel;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.RequestUtil;
import com.zalleren.android.request.user.FacebookBindingZeusRequest;
import com.zalleren.android.request.user.GetNickNameAndDefaultNameRequest;
import com.zalleren.android.request.user.GetUserProfileImage;
import com.zalleren.android.request.user.UserProfileGetRequest;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;
import com.zalleren.android.util.Rewards;

import java.util.Arrays;

/**
 * The sign-in screen: email (LoginActivity), Facebook (when the Facebook SDK is set up; asks for an
 * email in FaceBookLoginWithEmailActivity when Facebook gives none) or a new account
 * (RegistActivity). Once signed in it opens what the extra "fromtype" names (getTargetIntent),
 * answers RESULT_OK to a caller waiting for the sign-in, or offers PersonalizeActivity.
 */
public class LitbLoginActivity extends SwipeBackBaseActivity implements View.OnClickListener {

    private static final ILogger logger = LoggerFactory.getLogger("LitbLoginActivity");
    private static final int REQUEST_SIGN_IN = 1;
    private static final int REQUEST_FACEBOOK_EMAIL = 2;

    private String mFromType;
    private CallbackManager mCallbackManager;
    private FacebookAccessTokenTracker mAccessTokenTracker;
    private AccessToken mAccessToken;
    private String mFacebookId;
    private String mEmail;
    private int mProfilePartsLeft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_litb_login);
        mFromType = getIntent().getStringExtra("fromtype");
        ((TextView) findViewById(R.id.entry_title)).setText(R.string.sign_in_name);
        findViewById(R.id.entry_back).setOnClickListener(mBackListener1);
        findViewById(R.id.login_email).setOnClickListener(this);
        findViewById(R.id.login_create_account).setOnClickListener(this);
        View facebook = findViewById(R.id.login_facebook);
        if (FacebookSdk.isInitialized()) {
            mCallbackManager = CallbackManager.Factory.create();
            mAccessTokenTracker = new FacebookAccessTokenTracker(this);
            facebook.setOnClickListener(this);
        } else {
            facebook.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login_facebook) {
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        } else {
            Intent intent = new Intent(this, id == R.id.login_email ? LoginActivity.class : RegistActivity.class);
            intent.putExtra("fromtype", mFromType);
            startActivityForResult(intent, REQUEST_SIGN_IN);
        }
    }

    /** Called by FacebookAccessTokenTracker with the token of a Facebook sign-in (null when signed out). */
    void getFBGraph(AccessToken accessToken) {
        if (accessToken == null) {
            return;
        }
        mAccessToken = accessToken;
        showProgressBar();
        GraphRequest request = GraphRequest.newMeRequest(accessToken, (object, response) -> {
            if (object == null) {
                hideProgressBar();
                Toast.makeText(this, R.string.user_login_faild, Toast.LENGTH_LONG).show();
                return;
            }
            mFacebookId = object.optString("id");
            mEmail = object.optString("email");
            if (TextUtils.isEmpty(mEmail)) {
                hideProgressBar();
                startActivityForResult(new Intent(this, FaceBookLoginWithEmailActivity.class), REQUEST_FACEBOOK_EMAIL);
            } else {
                bindFacebook();
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void bindFacebook() {
        showProgressBar();
        new FacebookBindingZeusRequest(this).send(mAccessToken.getToken(), mEmail, mFacebookId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mCallbackManager != null && mCallbackManager.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if (requestCode == REQUEST_FACEBOOK_EMAIL) {
            if (resultCode == RESULT_OK) {
                mEmail = FileUtil.loadString("pref_facebook_email");
                bindFacebook();
            }
        } else if (AppUtil.isLogin(this)) {
            finishLogin();
        }
    }

    @Override
    public void onSuccess(RequestType requestType, Object result) {
        switch (requestType) {
            case TYPE_UESR_SOCIAL_FACEBOOK_LOGIN: {
                FaceBookModel model = (FaceBookModel) result;
                if (model == null || TextUtils.isEmpty(model.session)) {
                    onFailure(requestType, getString(R.string.user_login_faild));
                    break;
                }
                logger.d("facebook sign-in of " + mFacebookId);
                FileUtil.saveString(this, "pref_email", TextUtils.isEmpty(model.email) ? mEmail : model.email);
                FileUtil.saveString(this, "pref_facebook", mFacebookId);
                FileUtil.saveString(this, "pref_passwd", null);
                new UserProfileGetRequest(this).get();
                break;
            }
            case TYPE_USER_PROFILE_GET: {
                mProfilePartsLeft = 2;
                new GetUserProfileImage(this).get("FACEBOOK", FileUtil.loadInt("pref_user_id"));
                new GetNickNameAndDefaultNameRequest(this).get(FileUtil.loadInt("pref_user_id"));
                break;
            }
            case TYPE_PROFILE_IMG_GET:
            case TYPE_NICKNAME_AND_DEFAULTNAME:
                onProfilePartLoaded();
                break;
            default:
                break;
        }
    }

    /** A missing profile part does not stop the sign-in. */
    @Override
    public void onFailure(RequestType requestType, Object result) {
        switch (requestType) {
            case TYPE_USER_PROFILE_GET:
                mProfilePartsLeft = 1;
                onProfilePartLoaded();
                break;
            case TYPE_PROFILE_IMG_GET:
            case TYPE_NICKNAME_AND_DEFAULTNAME:
                onProfilePartLoaded();
                break;
            default:
                super.onFailure(requestType, result);
                break;
        }
    }

    private void onProfilePartLoaded() {
        if (--mProfilePartsLeft > 0) {
            return;
        }
        hideProgressBar();
        Rewards.getInstance().setCheckRewardStatus();
        RequestUtil.getRewards(this);
        AppUtil.sendLoginIntent();
        finishLogin();
    }

    private void finishLogin() {
        Intent target = getTargetIntent(this, mFromType, getIntent());
        if (target != null) {
            startActivity(target);
        } else if (!TextUtils.isEmpty(mFromType)) {
            setResult(RESULT_OK, "product_detail".equals(mFromType) ? new Intent().putExtra("result", "Favorite") : null);
        } else if (TextUtils.isEmpty(FileUtil.loadString("pref_birthday")) && TextUtils.isEmpty(FileUtil.loadString("pref_gender"))) {
            startActivity(new Intent(this, PersonalizeActivity.class));
        }
        finish();
    }

    /**
     * The screen a sign-in for fromType leads to, or null when the caller goes on itself. For
     * "fromOrderDetail" extras gives "order_id" and "unique_preorder_id" ("-1" for none).
     */
    static Intent getTargetIntent(Context context, String fromType, Intent extras) {
        if (fromType == null) {
            return null;
        }
        String web = MatchInterfaceFactory.getMatchInterface().getJupiterHost() + "/" + FileUtil.loadString("pref_language");
        switch (fromType) {
            case "checkout":
                return new Intent(context, ShoppingCartActivity.class);
            case "fromAddress":
                return new Intent(context, MyAddressBookActivity.class).putExtra("type", "TYPE_USER_CENTER");
            case "fromRewards":
                return new Intent(context, RewardsAndCreditActivity.class);
            case "fromOrders":
                return new Intent(context, MyOrderActitity.class).putExtra("orderType", 0);
            case "fromMyReviews":
                return new Intent(context, ReviewsPostsActivity.class).putExtra("type", "type_reviews");
            case "fromMyPosts":
                return new Intent(context, ReviewsPostsActivity.class).putExtra("type", "type_posts");
            case "fromMyQas":
                return new Intent(context, MyQAActivity.class);
            case "fromCredit":
                return new Intent(context, ManagePaymentActivity.class);
            case "fromTickets":
                return new Intent(context, TicketsWebView.class).putExtra("url", web + "/ticket/list")
                        .putExtra("title", context.getString(R.string.my_ticket_name));
            case "fromOrderDetail": {
                String preorder = extras.getStringExtra("unique_preorder_id");
                String url = web + "/order/" + (!TextUtils.isEmpty(preorder) && !"-1".equals(preorder)
                        ? preorder + "/preorder" : extras.getStringExtra("order_id"));
                return new Intent(context, MyOrderDetailWebViewActivity.class).putExtra("url", url)
                        .putExtra("title", context.getString(R.string.order_details));
            }
            default:
                return null;
        }
    }

    @Override
    protected void onDestroy() {
        if (mAccessTokenTracker != null) {
            mAccessTokenTracker.stopTracking();
        }
        super.onDestroy();
    }
}
