/*
 * Signs the user in with an email and password, then loads profile data before the screen closes.
 * doLogin checks the input, encrypts the password with AppUtil.encryptDES and sends a
 * LoginRequest. A successful login stores the credentials and requests the user profile. That
 * success starts the header image and nickname requests, plus a recommendation request when a
 * stored feature flag allows it. Each follow-up, whether it succeeds or fails, sets its own
 * completion flag. The one that finishes last sends the reward check and AppUtil.sendLoginIntent,
 * and the reward reply closes the screen with RESULT_OK. A skip button, shown only when the screen
 * is opened from "homefragment", closes it with result code 1023 instead.
 */
package com.zalleren.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.R;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.model.RewardData;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.reward.RewardCreditsRequest;
import com.zalleren.android.request.user.GetNickNameAndDefaultNameRequest;
import com.zalleren.android.request.user.GetUserProfileImage;
import com.zalleren.android.request.user.LoadUserRecommendProfile;
import com.zalleren.android.request.user.LoginRequest;
import com.zalleren.android.request.user.UserProfileGetRequest;
import com.zalleren.android.ui.view.EmailAutoCompleteTextView;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;
import com.zalleren.android.util.Rewards;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private final static ILogger logger = LoggerFactory.getLogger("LoginActivity");

    /**
     * Provider names passed to the profile image request; mLoginProvider holds the one used by the
     * latest successful login.
     */
    private static String LOCAL_ROVIDER="LOCAL";
    private static String FACEBOOK_ROVIDER="FACEBOOK";
    /**
     * Comes from the "fromtype" intent extra. It decides whether the skip button is shown and
     * whether onResume honours the "pre_skip" flag, and it is passed on to the registration
     * screen.
     */
    private String fromType;


    private EmailAutoCompleteTextView mEmail;

    private EditText mPassword;

    private ImageView mBtnEmailClearText;
    private ImageView mBtnPwdClearText;
    private ImageView mPasswdShowIcon;

    /**
     * False while the password is masked; showPwdEditTextContent flips it on each tap of the eye
     * icon.
     */
    private boolean mIsShowPwdText = false;

    /**
     * Kept in fields so the login success callback can store the same values that were sent.
     */
    String email = null;
    /**
     * Holds the encrypted password, or null when encryption threw.
     */
    String pass;

    /**
     * Social account identifier; the TYPE_USER_SOCIAL_LOGIN success branch requires it to be
     * non-empty and stores it under "pref_facebook".
     */
    String identifier = null;


    private TextView mTitle = null;
    private TextView mSignInIntroText = null;

    private String mLoginProvider=LOCAL_ROVIDER;
    /**
     * Completion flags for the three requests that follow a profile load; the login finishes only
     * once all three are true.
     */
    private boolean mIsProfileImgComplete=false;
    private boolean mIsUserNameComplete=false;
    private boolean mIsUserRecommendComplete=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mTitle = findViewById(R.id.title);
        mTitle.setText(mResources.getString(R.string.login_title));

        mSignInIntroText = findViewById(R.id.sign_in_intro_text);
        // The string "Flash" is substituted into the login_intro format string.
        String SignInItroStr=String.format(getString(R.string.login_intro), "Flash");
        mSignInIntroText.setText(SignInItroStr);

        mBtnPwdClearText = findViewById(R.id.login_btn_pwd_clear);
        mBtnPwdClearText.setOnClickListener(this);

        mBtnEmailClearText = findViewById(R.id.btn_email_clear_text);
        mBtnEmailClearText.setOnClickListener(this);

        mPasswdShowIcon=findViewById(R.id.login_passwd_show_icon);
        mPasswdShowIcon.setOnClickListener(this);

        mEmail = findViewById(com.google.android.gms.R.id.email);
        mEmail.setTypeface(Typeface.SANS_SERIF);
        // The dimension is truncated to whole pixels for the drop-down offset.
        mEmail.setDropDownVerticalOffset((int)getResources().getDimension(R.dimen.spacing_small));
        mEmail.setDropDownBackgroundDrawable(getResources()
                .getDrawable(R.drawable.bg_email_dropdown));

        // create account button
        View createAccountBtn=findViewById(R.id.login_create_account);
        createAccountBtn.setOnClickListener(this);
        // The clear button is shown only while the email field holds text; it is checked on every
        // edit.
        mEmail.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String strText = mEmail.getText().toString();
                if (strText.length() == 0) {
                    mBtnEmailClearText.setVisibility(View.GONE);
                } else {
                    mBtnEmailClearText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Together with the text watcher, this keeps the clear button visible only while the field
        // is focused and not empty.
        mEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    if (mBtnEmailClearText.getVisibility() == View.VISIBLE) {
                        mBtnEmailClearText.setVisibility(View.GONE);
                    }
                } else {
                    if (mEmail.getText().toString().length() > 0) {
                        mBtnEmailClearText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        mPassword = findViewById(R.id.login_password);
        mPassword.setTypeface(Typeface.SANS_SERIF);

        // Mirrors the email field's clear-button logic for the password field.
        mPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String strText = mPassword.getText().toString();
                if (strText.length() == 0) {
                    mBtnPwdClearText.setVisibility(View.GONE);
                } else {
                    mBtnPwdClearText.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The password clear button is hidden on blur and shown on focus only when there is text,
        // as for the email field.
        mPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (!hasFocus) {
                    if (mBtnPwdClearText.getVisibility() == View.VISIBLE) {
                        mBtnPwdClearText.setVisibility(View.GONE);
                    }
                } else {
                    if (mPassword.getText().toString().length() > 0) {
                        mBtnPwdClearText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        View backBtn=findViewById(R.id.title_back_btn);
        backBtn.setOnClickListener(this);
        View loginbtn=findViewById(R.id.login_btn);
        loginbtn.setOnClickListener(this);
        // skip sign-in button
        findViewById(R.id.title_skip_btn).setOnClickListener(this);
        //忘记密码
        TextView tv_forgetpwd = findViewById(R.id.login_forget_pwd);
        // ORs in the underline flag so the paint's existing flags are kept.
        tv_forgetpwd.getPaint().setFlags(tv_forgetpwd.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG); //下划线
        tv_forgetpwd.setOnClickListener(this);

        // The literal comes first in equals, so a missing extra (null) simply hides the skip
        // button.
        fromType = getIntent().getStringExtra("fromtype");//homefragment
        if ("homefragment".equals(fromType)) {
            findViewById(R.id.title_skip_btn).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.title_skip_btn).setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_btn: {
                finish();
                break;
            }
            case R.id.btn_email_clear_text:
                mEmail.setText("");
                break;
            case R.id.login_btn_pwd_clear:
                mPassword.setText("");
                break;
            // Hides the keyboard using the focused field's window token, falling back to the email
            // field when the password field is not focused.
            case R.id.login_btn: {
                InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                EditText focusedEditText=mEmail;
                if(mPassword.isFocused()){
                    focusedEditText=mPassword;
                }
                imm.hideSoftInputFromWindow(focusedEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                doLogin();
                break;
            }
            case R.id.login_forget_pwd: {
                Intent intent = new Intent(this, ForgotPassWordActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
                break;
            }
            case R.id.login_create_account: {
                Intent intent = new Intent(this, RegistActivity.class);
                intent.putExtra("fromtype", fromType);
                startActivity(intent);
                overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
                break;
            }

            case R.id.login_passwd_show_icon: {
                showPwdEditTextContent();
                break;
            }
            // Result code 1023 tells the caller the user skipped. The stored "pre_skip" flag is
            // read back in onResume.
            case R.id.title_skip_btn:
                // skip sign-in
                setResult(1023);
                FileUtil.saveBoolean("pre_skip", true);
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * When the password is masked, the first branch shows plain text and swaps the icon; the
     * second branch masks it again. Afterwards the cursor is placed after the last character if
     * the field has focus.
     */
    private void showPwdEditTextContent() {
        if (!mIsShowPwdText) {
            mPasswdShowIcon.setImageResource(R.drawable.ic_password_hidden);
            mPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            mPasswdShowIcon.setImageResource(R.drawable.ic_password_shown);
            mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        mIsShowPwdText = !mIsShowPwdText;
        mPassword.postInvalidate();
        if (mPassword.isFocused()) {
            CharSequence charSequence = mPassword.getText();
            if (charSequence instanceof Spannable) {
                Spannable spanText = (Spannable) charSequence;
                Selection.setSelection(spanText, charSequence.length());
            }
        }
    }

    /**
     * Checks run in order and only the first failure is shown: empty email, malformed email (same
     * message as empty), empty password, then length. For example, a 4-character password is
     * rejected, while 5 and 40 characters pass and 41 fails.
     */
    private void doLogin(){
        email= mEmail.getText().toString();
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(LoginActivity.this,
                    mResources.getString(R.string.error_email_invalid),
                    Toast.LENGTH_LONG).show();
        } else if (!AppUtil.isEmail(email)) {
            Toast.makeText(
                    LoginActivity.this,
                    mResources
                            .getString(R.string.error_email_invalid),
                    Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(mPassword.getText().toString())) {
            Toast.makeText(
                    LoginActivity.this,
                    mResources
                            .getString(R.string.error_password_empty),
                    Toast.LENGTH_LONG).show();
        } else {
            int passwdLength = mPassword.getText()
                    .toString().length();
            if (passwdLength < 5 || passwdLength > 40) {
                Toast.makeText(
                        LoginActivity.this,
                        mResources
                                .getString(R.string.error_password_length),
                        Toast.LENGTH_LONG).show();
            } else {
                // Reset before encrypting so a failed encryption leaves null rather than the
                // previous attempt's value. The request is still sent in that case, and the login
                // success branch then only hides the progress bar.
                pass = null;
                try {
                    pass = AppUtil.encryptDES(mPassword
                            .getText().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                LoginRequest loginRequest = new LoginRequest(this);
                loginRequest.get(email, pass);
                // The progress bar stays up until a login failure, an empty stored value, or
                // finishActivity hides it.
                showProgressBar();
            }
        }
    }

    /**
     * Only the first back-key event (repeat count 0) acts: it closes with a slide-down transition
     * and cancels this activity's pending requests through HttpManager. Every key returns false,
     * reporting the event as not handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(R.anim.page_stay, R.anim.page_exit_to_bottom);
            Log.v("keydown", "you have press back key");
            HttpManager.getInstance().cancelAll(this);
        }
        return false;
    }

    private void loadUserProfileData() {
        UserProfileGetRequest userProfileRequest=new UserProfileGetRequest(this);
        userProfileRequest.get();

    }

    private void loadUserRecommendProfileData() {
        LoadUserRecommendProfile userRecommendProfile=new LoadUserRecommendProfile(this);
        userRecommendProfile.post();
    }

    /**
     * The user id is read from storage, so it must already have been saved by the time the profile
     * load succeeds.
     */
    private void getUserProfileHeaderImg(String provider){
        GetUserProfileImage profileImgRequest=new GetUserProfileImage(LoginActivity.this);
        profileImgRequest.get(provider, FileUtil.loadInt("pref_user_id"));
    }


    private void getNickNameAndDefaultName(){
        GetNickNameAndDefaultNameRequest nicknameRequest=new GetNickNameAndDefaultNameRequest(LoginActivity.this);
        nicknameRequest.get(FileUtil.loadInt("pref_user_id"));
    }
    


    /**
     * Drives the post-login chain: login, then profile, then image, nickname and recommendation,
     * then rewards. Each reply arrives here with its request type.
     */
    @Override
    public void onSuccess(RequestType requestType, Object result) {
        switch (requestType) {
            case TYPE_USER_LOGIN: {
                logger.d("login onSuccess email:"+email);

                // The chain stops here if either value is empty, for example when encryption left
                // pass null.
                if (TextUtils.isEmpty(pass)||TextUtils.isEmpty(email)) {
                    hideProgressBar();
                    return;
                }else{
                    FileUtil.saveString(LoginActivity.this, "pref_passwd", pass);
                    FileUtil.saveString(LoginActivity.this, "pref_email", email);
                    mLoginProvider=LOCAL_ROVIDER;
                    loadUserProfileData();
                }

                break;
            }

            case TYPE_USER_SOCIAL_LOGIN: {
                logger.d("facebook bind onSuccess email:"+email);
                if (TextUtils.isEmpty(email)||TextUtils.isEmpty(identifier)) {
                    hideProgressBar();
                    return;
                }else{
                    FileUtil.saveString(LoginActivity.this, "pref_email", email);
                    FileUtil.saveString(LoginActivity.this, "pref_facebook", identifier);
                    // A social login keeps no password, so null is written under the password key.
                    FileUtil.saveString(LoginActivity.this, "pref_passwd", null);
                    mLoginProvider=FACEBOOK_ROVIDER;
                    loadUserProfileData();
                }
                break;
            }

            // Starts the follow-up requests. When "feature_ab_personalize_recommend" is stored as
            // false (it defaults to true), the recommendation step is marked done at once, so only
            // the image and nickname replies are awaited.
            case TYPE_USER_PROFILE_GET: {

                getUserProfileHeaderImg(mLoginProvider);
                getNickNameAndDefaultName();

                if(FileUtil.loadBoolean("feature_ab_personalize_recommend", true)){
                    loadUserRecommendProfileData();
                }else{
                    mIsUserRecommendComplete=true;
                }

                break;
            }

            // Each of the three follow-up branches sets its own flag and continues only if the
            // other two are already set, so only the last reply goes on. For example, if the image
            // reply comes first, then the nickname, then the recommendation, only this
            // recommendation branch sees both other flags true.
            case TYPE_PROFILE_RECOMMEND_GET:{
                mIsUserRecommendComplete=true;
                if(mIsProfileImgComplete&&mIsUserNameComplete){
                    Rewards.getInstance().setCheckRewardStatus();
                    getRewards();
                    AppUtil.sendLoginIntent();
                }

                break;
            }

            case TYPE_NICKNAME_AND_DEFAULTNAME:{
                mIsUserNameComplete=true;
                if(mIsProfileImgComplete&&mIsUserRecommendComplete){
                    Rewards.getInstance().setCheckRewardStatus();
                    getRewards();
                    AppUtil.sendLoginIntent();
                }

                break;
            }

            case TYPE_PROFILE_IMG_GET:{
                mIsProfileImgComplete=true;
                if(mIsUserNameComplete&&mIsUserRecommendComplete){
                    Rewards.getInstance().setCheckRewardStatus();
                    getRewards();
                    AppUtil.sendLoginIntent();
                }

                break;
            }

            // Only a non-empty reward list is filtered, but the screen closes in either case.
            case TYPE_USER_REWARD_CREDITS: {
                RewardData rewardData = (RewardData) result;
                if (!rewardData.rewardList.isEmpty()) {
                    Rewards.getInstance().filterReadExpiredRewards(rewardData.rewardList);
                }
                finishActivity();
                break;
            }

        }
    }

    /**
     * Failed follow-ups count as complete, so a failing step cannot stall the chain. A failed
     * profile load skips the three follow-ups and goes straight to rewards.
     */
    @Override
    public void onFailure(RequestType requestType, Object result) {
        switch (requestType) {
            case TYPE_USER_PROFILE_GET:
            case TYPE_PROFILE_RECOMMEND_GET:
            case TYPE_NICKNAME_AND_DEFAULTNAME:
            case TYPE_PROFILE_IMG_GET:
            {
                if(requestType==RequestType.TYPE_PROFILE_RECOMMEND_GET){
                    mIsUserRecommendComplete=true;
                }else if(requestType==RequestType.TYPE_NICKNAME_AND_DEFAULTNAME){
                    mIsUserNameComplete=true;
                }else if(requestType==RequestType.TYPE_PROFILE_IMG_GET){
                    mIsProfileImgComplete=true;
                }
                // Returns early unless this is the profile-load failure or all three flags are now
                // set.
                if(requestType!=RequestType.TYPE_USER_PROFILE_GET&&!(mIsProfileImgComplete&&mIsUserNameComplete&&mIsUserRecommendComplete)){
                    break;
                }
                Rewards.getInstance().setCheckRewardStatus();
                getRewards();
                AppUtil.sendLoginIntent();
                break;
            }

            // A failed reward request still closes the screen with RESULT_OK, as a successful one
            // does.
            case TYPE_USER_REWARD_CREDITS: {
                finishActivity();
                break;
            }

            // For both login kinds, the failure result is cast to a String and shown only when
            // non-empty.
            case TYPE_USER_LOGIN:
            case TYPE_USER_SOCIAL_LOGIN: {
                hideProgressBar();
                String msg=(String)result;
                if (!TextUtils.isEmpty(msg)) {
                    Toast.makeText(this, (String)result, Toast.LENGTH_LONG).show();
                }
                break;
            }
        }


    }

    /**
     * Ends the flow: it hides the progress bar and reports RESULT_OK to the caller before closing.
     */
    private void finishActivity() {
        hideProgressBar();
        hideProgressBar();

        setResult(RESULT_OK);
        finish();
    }



    @Override
    protected void onLogin() {
        super.onLogin();
    }

    /**
     * Closes the screen if the user is already logged in. When the screen was opened from
     * "homefragment" and "pre_skip" is set, the flag is cleared so it applies only once, and the
     * screen closes with result code 1023.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(AppUtil.isLogin(LoginActivity.this)){
            finish();
        }
        if(FileUtil.loadBoolean("pre_skip", false)&&"homefragment".equals(fromType)){
            FileUtil.saveBoolean("pre_skip", false);
            setResult(1023);
            finish();
        }

    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onRestart() {

        super.onRestart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Request code 1023 is passed back to this screen's caller as result 1023. Any other result
     * closes the screen only if the user is now logged in.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==1023){
            setResult(1023);
            finish();
        } else if (AppUtil.isLogin(this)) {
            finish();
        }
    }

    /**
     * Detaches the focus listeners and dismisses the email suggestion drop-down before the
     * activity is destroyed.
     */
    @Override
    public void onDestroy() {
        if(mEmail!=null){
            mEmail.setOnFocusChangeListener(null);
            mEmail.dismissDropDown();
        }
        
        if(mPassword!=null){
            mPassword.setOnFocusChangeListener(null);
            
        }
        
        super.onDestroy();
    }

    /**
     * Its reply comes back as TYPE_USER_REWARD_CREDITS, and either outcome ends with
     * finishActivity.
     */
    public void getRewards() {

        RewardCreditsRequest rewardsRequest = new RewardCreditsRequest(LoginActivity.this);
        rewardsRequest.get();
    }
}
