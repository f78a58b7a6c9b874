/*
 * Lets a user request a password reset for an email address. A TextWatcher keeps the clear button
 * in step with the email field. The submit button validates the address and sends a
 * ResetPasswordRequest with this activity as its callback. The result arrives in onSuccess or
 * onFailure, which hide the progress bar shown at submit; a successful reset shows a message and
 * closes the screen.
 */
package com.zalleren.android.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalleren.android.R;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.user.ResetPasswordRequest;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.ToastUtil;

/**
 * 忘记密码，用户找回密码
 */
public class ForgotPassWordActivity extends BaseActivity implements View.OnClickListener {
    private EditText mEmail;
    private ImageView mBtnClearText;
    private TextWatcher mEmailWatcher;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        
        mBtnClearText = findViewById(R.id.forget_cleartext);
        mBtnClearText.setOnClickListener(this);
        mEmail = findViewById(R.id.email);
        mEmailWatcher = new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Visibility is decided from the field's whole text, so the clear button is hidden
                // exactly when the field is empty.
                String strText = mEmail.getText().toString();
                if (strText.length() == 0) {
                    mBtnClearText.setVisibility(View.GONE);
                } else {
                    mBtnClearText.setVisibility(View.VISIBLE);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        mEmail.addTextChangedListener(mEmailWatcher);
        
        findViewById(R.id.forgot_pwd_back_btn).setOnClickListener(mBackListener1);
        findViewById(R.id.forgot_pwd_method_submit_btn).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // The watcher is an inner class that refers to this activity's views, so it is detached
        // from the field before teardown.
        if (mEmail != null) {
            mEmail.removeTextChangedListener(mEmailWatcher);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Any click other than the clear button hides the keyboard if the email field has focus;
        // clearing keeps the keyboard open so the user can type again.
        if (v.getId() != R.id.forget_cleartext) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (mEmail.isFocused()) {
                imm.hideSoftInputFromWindow(mEmail.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        switch (v.getId()) {
            case R.id.forgot_pwd_method_submit_btn: {
                doRest();
                break;
            }
            case R.id.forget_cleartext: {
                mEmail.setText("");
                break;
            }
        }
    }
    
    /**
     * 重设密码
     */
    private void doRest() {
        String email = mEmail.getText().toString();
        // 判断邮箱格式
        if (TextUtils.isEmpty(email) || !AppUtil.isEmail(email)) {
            ToastUtil.showMessage(this, mResources.getString(R.string.str_invalid_email), Toast.LENGTH_LONG);
            return;
        }
        // The progress bar is hidden again in onSuccess for TYPE_USER_PASSWORD_FORGET or in
        // onFailure.
        showProgressBar();
        // 发送请求
        ResetPasswordRequest request = new ResetPasswordRequest(this);
        request.get(mEmail.getText().toString());
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, with repeat count 0, finishes with the slide-out animation.
        // Returning false reports every key, back included, as not handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.finish();
            overridePendingTransition(R.anim.slide_stay, R.anim.slide_out_to_right);
        }
        return false;
    }
    
    @Override
    public void onSuccess(RequestType requestType, Object result) {
        switch (requestType) {
            // Only the password reset result is acted on here; the success message comes from
            // resources, not from the result object.
            case TYPE_USER_PASSWORD_FORGET:
                Toast.makeText(this, mResources.getString(R.string.forgot_password_sucess_msg), Toast.LENGTH_LONG).show();
                hideProgressBar();
                finish();
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void onLogin() {
        finish();
        super.onLogin();
    }
    
    @Override
    public void onFailure(RequestType requestType, Object result) {
        hideProgressBar();
        // Only String results are shown, and the instanceof test already excludes null; any other
        // result just hides the progress bar.
        if (result != null && result instanceof String) {
            Toast.makeText(this, (String) result, Toast.LENGTH_SHORT).show();
        }
    }
    
}
