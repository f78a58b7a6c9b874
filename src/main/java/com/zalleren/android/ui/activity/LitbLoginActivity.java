/*
 * Runs the sign-in choices and the Facebook sign-in chain. The email and create-account rows open
 * their screens for REQUEST_SIGN_IN, and onActivityResult closes this screen once AppUtil reports
 * a signed-in user. The Facebook row starts LoginManager, and the resulting token reaches
 * getFBGraph, which asks the Graph API for the id and email. When the email is missing,
 * FaceBookLoginWithEmailActivity is opened first. bindFacebook then sends the token, email and id
 * to the server, and onSuccess stores the account and finishes. mAccessToken, mFacebookId and
 * mEmail carry state across these steps, so getFBGraph must run before bindFacebook.
 */
package com.zalleren.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.zalleren.android.R;
import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.model.FaceBookModel;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.user.FacebookBindingZeusRequest;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * The sign-in hub of the drawer and the guide: email (LoginActivity), Facebook (when the Facebook
 * SDK is set up; asks for an email in FaceBookLoginWithEmailActivity when Facebook gives none) or a
 * new account (RegistActivity). It closes once signed in; the drawer loads the profile. Sign-in
 * before an action goes through JupiterWebLoginActivity (AppUtil.jumpLogin).
 */
public class LitbLoginActivity extends SwipeBackBaseActivity implements View.OnClickListener {

    private static final ILogger logger = LoggerFactory.getLogger("LitbLoginActivity");
    private static final int REQUEST_SIGN_IN = 1;
    /**
     * Marks a return from the screen that asks for an email Facebook did not give. Every other
     * request code is treated as a plain sign-in.
     */
    private static final int REQUEST_FACEBOOK_EMAIL = 2;

    /**
     * Stays null when the Facebook SDK is not initialized. onActivityResult and onDestroy both
     * check for that.
     */
    private CallbackManager mCallbackManager;
    private FacebookAccessTokenTracker mAccessTokenTracker;
    private AccessToken mAccessToken;
    private String mFacebookId;
    private String mEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_litb_login);
        ((TextView) findViewById(R.id.entry_title)).setText(R.string.sign_in_name);
        findViewById(R.id.entry_back).setOnClickListener(mBackListener1);
        findViewById(R.id.login_email).setOnClickListener(this);
        findViewById(R.id.login_create_account).setOnClickListener(this);
        View facebook = findViewById(R.id.login_facebook);
        // Without an initialized SDK the Facebook row is hidden and gets no listener, so none of
        // the Facebook code can run.
        if (FacebookSdk.isInitialized()) {
            mCallbackManager = CallbackManager.Factory.create();
            mAccessTokenTracker = new FacebookAccessTokenTracker(this);
            // a sign-in goes on in getFBGraph through the token tracker; a failed one ends as a failed request
            LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult result) {
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(FacebookException error) {
                    logger.d("facebook sign-in failed: " + error.getMessage());
                    // A Facebook error goes through the same failure path as a failed bind
                    // request.
                    onFailure(RequestType.TYPE_UESR_SOCIAL_FACEBOOK_LOGIN, getString(R.string.request_failure_msg));
                }
            });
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
            // Any click that is not Facebook opens LoginActivity for the email row, or
            // RegistActivity otherwise.
            startActivityForResult(new Intent(this, id == R.id.login_email ? LoginActivity.class : RegistActivity.class), REQUEST_SIGN_IN);
        }
    }

    /** Called by FacebookAccessTokenTracker with the token of a Facebook sign-in (null when signed out). */
    void getFBGraph(AccessToken accessToken) {
        if (accessToken == null) {
            return;
        }
        mAccessToken = accessToken;
        // The progress bar stays up until one of three things happens: the Graph call fails, the
        // email screen is opened, or onSuccess finishes the bind.
        showProgressBar();
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // A null object means the Graph call returned no profile, so the sign-in stops
                // here.
                if (object == null) {
                    hideProgressBar();
                    Toast.makeText(LitbLoginActivity.this, R.string.user_login_faild, Toast.LENGTH_LONG).show();
                    return;
                }
                mFacebookId = object.optString("id");
                mEmail = object.optString("email");
                if (TextUtils.isEmpty(mEmail)) {
                    hideProgressBar();
                    startActivityForResult(new Intent(LitbLoginActivity.this, FaceBookLoginWithEmailActivity.class), REQUEST_FACEBOOK_EMAIL);
                } else {
                    bindFacebook();
                }
            }
        });
        Bundle parameters = new Bundle();
        // Only the id and email fields are requested from the Graph API.
        parameters.putString("fields", "id,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void bindFacebook() {
        showProgressBar();
        // This depends on mAccessToken, which getFBGraph set. Calling this before a token has
        // arrived would throw.
        new FacebookBindingZeusRequest(this).send(mAccessToken.getToken(), mEmail, mFacebookId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook login screen's result goes to the callback manager first. Later checks run
        // only if the manager does not consume it.
        if (mCallbackManager != null && mCallbackManager.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if (requestCode == REQUEST_FACEBOOK_EMAIL) {
            if (resultCode == RESULT_OK) {
                // On RESULT_OK the email is read from the stored "pref_facebook_email" preference,
                // not from data. Any other result leaves the Facebook sign-in unfinished.
                mEmail = FileUtil.loadString("pref_facebook_email");
                bindFacebook();
            }
        } else if (AppUtil.isLogin(this)) {
            finish();
        }
    }

    @Override
    public void onSuccess(RequestType requestType, Object result) {
        FaceBookModel model = (FaceBookModel) result;
        // A missing model or an empty session counts as a failed sign-in.
        if (model == null || TextUtils.isEmpty(model.session)) {
            onFailure(requestType, getString(R.string.user_login_faild));
            return;
        }
        logger.d("facebook sign-in of " + mFacebookId);
        // The server's email is preferred. When it is empty, the Facebook or typed email is stored
        // instead.
        FileUtil.saveString(this, "pref_email", TextUtils.isEmpty(model.email) ? mEmail : model.email);
        FileUtil.saveString(this, "pref_facebook", mFacebookId);
        // null is passed for the saved password, alongside the Facebook id stored just above.
        FileUtil.saveString(this, "pref_passwd", null);
        hideProgressBar();
        AppUtil.sendLoginIntent();
        finish();
    }

    @Override
    protected void onDestroy() {
        // The tracker exists only when the SDK was initialized.
        if (mAccessTokenTracker != null) {
            mAccessTokenTracker.stopTracking();
        }
        super.onDestroy();
    }
}
