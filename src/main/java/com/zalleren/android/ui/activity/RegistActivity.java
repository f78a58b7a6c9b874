/*
 * Runs an email sign-up form with email, password and confirmation fields, clear buttons,
 * show/hide toggles and a country picker, then drives a chain of asynchronous requests whose
 * answers arrive in onSuccess and onFailure. Submitting first validates the input locally, then
 * fetches a registration token. The token's answer sends the register request, whose success
 * starts a profile fetch and a country update. The profile answer fans out into an image request
 * and a name request, and two completion flags make onRegisterFinished run when the second of
 * those answers. The skip path uses result code 1023 and the "pre_skip" preference in onClick,
 * onActivityResult and onResume.
 */
package com.zalleren.android.ui.activity;

import android.content.Intent;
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.model.Country;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.user.GetNickNameAndDefaultNameRequest;
import com.zalleren.android.request.user.GetUserProfileImage;
import com.zalleren.android.request.user.IsEmailExitRequest;
import com.zalleren.android.request.user.RegisterRequest;
import com.zalleren.android.request.user.RegisterTokenRequest;
import com.zalleren.android.request.user.UpdateUserRecommendProfile;
import com.zalleren.android.request.user.UserProfileGetRequest;
import com.zalleren.android.ui.view.EmailAutoCompleteTextView;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;
import com.zalleren.android.util.Track;

public class RegistActivity extends SwipeBackBaseActivity implements View.OnClickListener {

    /**
     * Logger tagged with this screen's name; it logs the progress of the registration chain in
     * onSuccess and onRegisterFinished.
     */
    private static final ILogger logger = LoggerFactory.getLogger("RegistActivity");

    private EmailAutoCompleteTextView mEmail;

    /**
     * Each clear button is visible only while its field has focus and holds text; each show icon
     * toggles its password field between masked and plain text.
     */
    private ImageView mPasswdShowIcon;
    private ImageView mPwdConfirmShowIcon;
    private ImageView mBtnPwdClearText;
    private ImageView mBtnPwdConfirmClearText;
    private ImageView mBtnEmailClearText;

    private EditText mPassword;
    private EditText mConfirmPassword;

    private TextView mTitle = null;

    /**
     * True while the password field shows plain text; showPwdEditTextContent reads it to pick the
     * next state and then flips it.
     */
    private boolean mIsShowPwdText = false;
    private boolean mIsShowConfirmPwdText = false;

    /**
     * Counts how often the email field has gained focus; the existence check on focus loss runs
     * only when this is above zero.
     */
    int lastFocustime = 0;

    /**
     * True while an email-exists request is in flight; doCheck sends no new request until
     * onSuccess or onFailure clears it.
     */
    boolean ischeck = false;

    Country mSelectedCountry = null;

    /**
     * Each of these two flags is set when its request answers, whether it succeeds or fails;
     * whichever answer sets the second flag calls onRegisterFinished.
     */
    private boolean mIsProfileImgComplete = false;
    private boolean mIsUserNameComplete = false;

    private TextView mContryText;
    /**
     * Value of the "fromtype" extra; "homefragment" shows the skip button and enables the pre_skip
     * finish in onResume, and the value is forwarded to LoginActivity.
     */
    private String fromType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        mTitle = findViewById(R.id.title);
        mTitle.setText(mResources.getString(R.string.regist_title));

        mBtnPwdClearText = findViewById(R.id.btn_pwd_clear_text);
        mBtnPwdClearText.setOnClickListener(this);

        mBtnPwdConfirmClearText = findViewById(R.id.btn_pwd_confirm_clear_text);
        mBtnPwdConfirmClearText.setOnClickListener(this);

        mBtnEmailClearText = findViewById(R.id.btn_email_clear_text);
        mBtnEmailClearText.setOnClickListener(this);

        mPasswdShowIcon = findViewById(R.id.passwd_show_icon);
        mPasswdShowIcon.setOnClickListener(this);

        mPwdConfirmShowIcon = findViewById(R.id.pwd_confirm_show_icon);
        mPwdConfirmShowIcon.setOnClickListener(this);

        mEmail = findViewById(com.google.android.gms.R.id.email);
        mEmail.setTypeface(Typeface.SANS_SERIF);
        mEmail.setDropDownVerticalOffset((int) getResources().getDimension(R.dimen.spacing_small));
        mEmail.setDropDownBackgroundDrawable(getResources().getDrawable(R.drawable.bg_email_dropdown));
        // Shows the clear button while the email field holds any text, and hides it when the field
        // is emptied.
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // On focus loss, checks whether the email is already registered and hides the clear
        // button; on focus gain, counts the focus and shows the clear button if there is text.
        mEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (lastFocustime > 0) {

                        doCheck();
                    }
                    if (mBtnEmailClearText.getVisibility() == View.VISIBLE) {
                        mBtnEmailClearText.setVisibility(View.GONE);
                    }
                } else {
                    lastFocustime++;
                    if (mEmail.getText().toString().length() > 0) {
                        mBtnEmailClearText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        mPassword = findViewById(R.id.passwd);
        mPassword.setTypeface(Typeface.SANS_SERIF);
        // Same clear-button handling as the email field, without the existence check.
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

        mConfirmPassword = findViewById(R.id.pwd_confirm);
        mConfirmPassword.setTypeface(Typeface.SANS_SERIF);
        mConfirmPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String strText = mConfirmPassword.getText().toString();
                if (strText.length() == 0) {
                    mBtnPwdConfirmClearText.setVisibility(View.GONE);
                } else {
                    mBtnPwdConfirmClearText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mConfirmPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (mBtnPwdConfirmClearText.getVisibility() == View.VISIBLE) {
                        mBtnPwdConfirmClearText.setVisibility(View.GONE);
                    }
                } else {
                    if (mConfirmPassword.getText().toString().length() > 0) {
                        mBtnPwdConfirmClearText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        mContryText = findViewById(R.id.register_country_Text);
        mContryText.setOnClickListener(this);

        // Shows the saved country name in dark text, or a hint-coloured prompt when none is saved;
        // onResume repeats this so a choice made in CountrySelectActivity appears on return.
        if (TextUtils.isEmpty(FileUtil.loadString(this, "pref_country_name"))) {
            mContryText.setTextColor(mResources.getColor(R.color.text_hint));
            mContryText.setText(mResources.getString(R.string.regist_select_country));
        } else {
            mContryText.setTextColor(mResources.getColor(R.color.text_dark));
            mContryText.setText(FileUtil.loadString(this, "pref_country_name"));
        }

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.register_signin_btn).setOnClickListener(this);
        findViewById(R.id.register_loginBut).setOnClickListener(this);

        // The skip button exists only when the screen was opened with fromtype "homefragment".
        fromType = getIntent().getStringExtra("fromtype");
        if ("homefragment".equals(fromType)) {
            findViewById(R.id.skip).setVisibility(View.VISIBLE);
            findViewById(R.id.skip).setOnClickListener(this);
        } else {
            findViewById(R.id.skip).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (TextUtils.isEmpty(FileUtil.loadString(this, "pref_country_name"))) {
            mContryText.setTextColor(mResources.getColor(R.color.text_hint));
            mContryText.setText(mResources.getString(R.string.regist_select_country));
        } else {
            mContryText.setTextColor(mResources.getColor(R.color.text_dark));
            mContryText.setText(FileUtil.loadString(this, "pref_country_name"));
        }

        // Closes the screen if a login happened while it was in the background, for example
        // through LoginActivity.
        if (AppUtil.isLogin(this)) {
            finish();
        }
        // Consumes the skip flag set by another screen: it is reset to false first, and then this
        // screen also finishes with result 1023.
        if (FileUtil.loadBoolean("pre_skip", false) && "homefragment".equals(fromType)) {
            FileUtil.saveBoolean("pre_skip", false);
            setResult(1023);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the email suggestion dropdown and detaches the focus listeners before the
        // activity is torn down.
        if (mEmail != null) {
            mEmail.dismissDropDown();
            mEmail.setOnFocusChangeListener(null);
        }
        if (mPassword != null) {
            mPassword.setOnFocusChangeListener(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result for request code 1023 is passed on as this screen's result 1023 and sets
        // pre_skip, so the skip also reaches screens that read that flag; any other result only
        // closes the screen if the user is now logged in.
        if (requestCode == 1023) {
            setResult(1023);
            FileUtil.saveBoolean("pre_skip", true);
            finish();
        } else if (AppUtil.isLogin(this)) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skip:
                setResult(1023);
                FileUtil.saveBoolean("pre_skip", true);
                finish();
                break;
            case R.id.register_signin_btn:
                // Hides the keyboard using the password field's window token when it has focus,
                // otherwise the email field's token.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                EditText focusedEditText = mEmail;
                if (mPassword.isFocused()) {
                    focusedEditText = mPassword;
                }
                imm.hideSoftInputFromWindow(focusedEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // Validation happens inside getRegisterToken; nothing is sent if any check fails.
                getRegisterToken();
                break;
            case R.id.back:
                finish();
                break;
            case R.id.passwd_show_icon:
                showPwdEditTextContent();
                break;
            case R.id.pwd_confirm_show_icon:
                showPwdConfirmEditTextContent();
                break;
            case R.id.btn_email_clear_text:
                mEmail.setText("");
                break;
            case R.id.btn_pwd_clear_text:
                mPassword.setText("");
                break;
            case R.id.btn_pwd_confirm_clear_text:
                mConfirmPassword.setText("");
                break;
            case R.id.register_loginBut:
                // Opens the login screen and forwards fromType so it can apply the same skip
                // behaviour.
                Intent intent = new Intent(RegistActivity.this, LoginActivity.class);
                intent.putExtra("fromtype", fromType);
                startActivity(intent);
                overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
                break;
            case R.id.register_country_Text:
                showContryDialog();
                break;
        }
    }

    /**
     * Switches the confirmation field between plain and masked text and swaps the icon; the flag
     * then records the new state.
     */
    private void showPwdConfirmEditTextContent() {
        if (!mIsShowConfirmPwdText) {
            mPwdConfirmShowIcon.setImageResource(R.drawable.ic_password_hidden);
            mConfirmPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            mPwdConfirmShowIcon.setImageResource(R.drawable.ic_password_shown);
            mConfirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        mIsShowConfirmPwdText = !mIsShowConfirmPwdText;
        mPwdConfirmShowIcon.postInvalidate();

        // After the switch, the caret is moved to the end of the text when the field has focus.
        if (mConfirmPassword.isFocused()) {
            CharSequence charSequence = mConfirmPassword.getText();
            if (charSequence instanceof Spannable) {
                Spannable spanText = (Spannable) charSequence;
                Selection.setSelection(spanText, charSequence.length());
            }
        }
    }

    /**
     * Same toggle as showPwdConfirmEditTextContent, applied to the main password field and its own
     * flag.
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
     * Checks run in order and the first failure shows a toast and stops: empty or malformed email,
     * empty password, mismatch with the confirmation, spaces, then length. On success a token
     * request is sent and its answer continues in onSuccess.
     */
    private void getRegisterToken() {
        String email = mEmail.getText().toString();
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(this, mResources.getString(R.string.error_email_invalid), Toast.LENGTH_SHORT)
                        .show();
        } else if (!AppUtil.isEmail(email)) {
            Toast.makeText(this, mResources.getString(R.string.error_email_invalid), Toast.LENGTH_SHORT)
                        .show();
        } else {
            // Stored before the password checks, so it keeps the last valid email even when a
            // later check fails.
            mEmailText = email;
            String pwdString = mPassword.getText().toString();
            if (TextUtils.isEmpty(pwdString)) {
                Toast.makeText(this, mResources.getString(R.string.error_password_empty), Toast.LENGTH_SHORT).show();
            } else if (!pwdString.equals(mConfirmPassword.getText().toString())) {
                Toast.makeText(this, "Passwords do not match", Toast.LENGTH_SHORT).show();
            } else {
                // The two lengths differ when there are leading or trailing spaces. For example, "
                // abcde" gives 5 against 6 and is rejected, "ab cd" is rejected by the inner-space
                // test, "abcd" fails the 5 to 40 range, and "abcde" passes.
                int passwdLength = pwdString.trim().length();
                int entirePwdLength = pwdString.length();
                if(pwdString.trim().indexOf(" ") < 0 && entirePwdLength == passwdLength) {
                    if(passwdLength >= 5 && passwdLength <= 40) {
                    RegisterTokenRequest r = new RegisterTokenRequest(this);
                    r.get();
                    showProgressBar();
                    } else {
                        Toast.makeText(this, mResources.getString(R.string.error_password_length), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, mResources.getString(R.string.regist_password_spaces), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Encrypts the password with AppUtil.encryptDES; if that throws, the stack trace is printed
     * and mPasswordText keeps its earlier value, which is null on a first attempt.
     */
    private void doRegister(String registerToken) {
        try {
            mPasswordText = AppUtil.encryptDES(mPassword.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Uses the fixed id "223" unless a country name has been saved, in which case the saved
        // "pref_country" id is sent.
        String countryId = "223";
        if (!TextUtils.isEmpty(FileUtil.loadString(this, "pref_country_name"))) {
            countryId = FileUtil.loadString(this, "pref_country");
        }
        RegisterRequest request = new RegisterRequest(this);

        // Passes the email twice and the encrypted password twice, together with the token and the
        // country id.
        request.get(mEmailText, mEmailText, mPasswordText, mPasswordText, registerToken, countryId);
    }

    private void showContryDialog() {
        // Started without a result; the chosen country is read back from preferences in onResume.
        Intent intent = new Intent(this, CountrySelectActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
    }

    private void loadUserProfileData() {
        // Its answer, TYPE_USER_PROFILE_GET, triggers the image and name requests.
        UserProfileGetRequest request = new UserProfileGetRequest(this);
        request.get();
    }

    private void updateUserCountryData() {
        UpdateUserRecommendProfile request = new UpdateUserRecommendProfile(this);
        // Sends the saved three-letter country code, or "USA" when none is saved.
        String country = "USA";
        String code = FileUtil.loadString(this, "pref_country_code3");
        if (!TextUtils.isEmpty(code)) {
            country = code;
        }
        request.post(null, null, country);

    }

    private void getUserProfileHeaderImg(String type) {
        GetUserProfileImage request = new GetUserProfileImage(this);
        // Both this request and the name request use the user id stored in preferences under
        // "pref_user_id".
        request.get(type, FileUtil.loadInt("pref_user_id"));
    }

    private void getNickNameAndDefaultName() {
        GetNickNameAndDefaultNameRequest request = new GetNickNameAndDefaultNameRequest(this);
        request.get(FileUtil.loadInt("pref_user_id"));
    }

    /**
     * Set by getRegisterToken and doCheck, and read by doRegister and onRegisterFinished.
     */
    private String mEmailText;
    /**
     * Holds the encrypted password from doRegister, not the typed text.
     */
    private String mPasswordText;

    private void onRegisterFinished() {
        // Credentials are saved only when both values are non-empty, so a failed encryption stores
        // nothing.
        if (!TextUtils.isEmpty(mEmailText) && !TextUtils.isEmpty(mPasswordText)) {
            logger.v("onSuccess email:" + mEmailText);
            FileUtil.saveString(this, "pref_email", mEmailText);
            FileUtil.saveString(this, "pref_passwd", mPasswordText);
        }

        hideProgressBar();
        // The personalize screen opens unless the feature flag is saved as false; the flag
        // defaults to true when nothing is saved.
        if (FileUtil.loadBoolean("feature_ab_personalize_recommend", true)) {
            Intent intent = new Intent(this, PersonalizeActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
        }
        
        AppUtil.sendLoginIntent();

        // Always ends with RESULT_OK, whether or not the personalize screen was opened.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onSuccess(RequestType requestType, Object result) {
        switch (requestType) {
        case TYPE_USER_REGISTER_TOKEN_GET:
            // The token arrives as a String and is passed directly to the register request.
            String token = (String) result;
            logger.v("onSuccess regist token received");
            doRegister(token);
            break;
        case TYPE_USER_REGISTER:
            logger.v("onSuccess sessionkey received");

            // Both requests are sent together; only the profile answer continues the chain.
            loadUserProfileData();
            updateUserCountryData();

            Track.getSingleton().getAppEventsLogger().logEvent("fb_mobile_complete_registration");

            break;
        case TYPE_USER_PROFILE_GET:
            getUserProfileHeaderImg("LOCAL");
            getNickNameAndDefaultName();
            break;
        // The image and name answers can arrive in either order, and only the later one completes
        // registration.
        case TYPE_PROFILE_IMG_GET:
            mIsProfileImgComplete = true;
            if (mIsUserNameComplete) {
                onRegisterFinished();
            }
            break;
        case TYPE_NICKNAME_AND_DEFAULTNAME:
            mIsUserNameComplete = true;
            if (mIsProfileImgComplete) {
                onRegisterFinished();
            }
            break;
        case TYPE_USER_IS_EXISTS:
            ischeck = false;
            // The result is a Boolean; a toast appears only when the address is already
            // registered.
            String str = ((Boolean) result).toString();
            if (Boolean.parseBoolean(str)) {
                Toast.makeText(this,
                                mResources.getString(R.string.regist_email_exists),
                                            Toast.LENGTH_LONG).show();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onFailure(RequestType requestType, Object result) {
        hideProgressBar();
        switch (requestType) {
        case TYPE_USER_REGISTER_TOKEN_GET:
        case TYPE_USER_REGISTER:
            // For the token and register steps, the failure message is shown only when it is a
            // String.
            if (result != null && result instanceof String) {
                Toast.makeText(this, (String) result, Toast.LENGTH_SHORT).show();
            }
            break;
        case TYPE_USER_PROFILE_GET:
            // The account already exists at this point, so a failed profile fetch still completes
            // registration, without waiting for the image and name.
            onRegisterFinished();
            break;
        // A failed image or name request counts as done, so one failure does not block completion.
        case TYPE_PROFILE_IMG_GET:
            mIsProfileImgComplete = true;
            if (mIsUserNameComplete) {
                onRegisterFinished();
            }
            break;
        case TYPE_NICKNAME_AND_DEFAULTNAME:
            mIsUserNameComplete = true;
            if (mIsProfileImgComplete) {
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

    private void doCheck() {
        // Skips when a check is already pending or the email is empty or malformed, so at most one
        // existence request is outstanding.
        if (!ischeck) {
            String email = mEmail.getText().toString();
            if (!TextUtils.isEmpty(email) && AppUtil.isEmail(email)) {
                mEmailText = mEmail.getText().toString();
                ischeck = true;
                IsEmailExitRequest req = new IsEmailExitRequest(this);
                req.get(mEmail.getText().toString());
            }
        }
    }
}
