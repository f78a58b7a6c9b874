/*
 * Asks the user for an email address, checks it and, when valid, stores it under
 * "pref_facebook_email" and finishes with RESULT_OK; the back and search views finish with
 * RESULT_CANCELED instead. A text watcher shows the clear button whenever the field has text, and
 * a focus listener hides it on focus loss and shows it again on focus gain if text remains. The
 * address goes back only through that stored preference, since the result carries no data.
 */
package com.zalleren.android.ui.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalleren.android.R;
import com.zalleren.android.ui.view.EmailAutoCompleteTextView;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;

public class FaceBookLoginWithEmailActivity extends SwipeBackBaseActivity implements View.OnClickListener {
    private EmailAutoCompleteTextView mEmail;
    private ImageView mBtnEmailClearText;
    private TextView mTitle;
    /**
     * Holds the text of the last submit attempt, valid or not.
     */
    String email = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facebook_login_with_email_activity);
        mTitle = findViewById(R.id.title);
        mTitle.setText(getResources().getText(R.string.enter_email_address));
        mEmail = findViewById(R.id.email);
        mEmail.setTypeface(Typeface.SANS_SERIF);
        mBtnEmailClearText = findViewById(R.id.btn_email_clear_text);
        mBtnEmailClearText.setOnClickListener(this);
        findViewById(R.id.search).setOnClickListener(this);
        findViewById(R.id.forget_password).setOnClickListener(this);
        findViewById(R.id.sign_in_register).setVisibility(View.GONE);
        findViewById(R.id.back).setOnClickListener(this);
        // Pushes the address suggestion drop-down down by a dimension resource.
        mEmail.setDropDownVerticalOffset(((int) getResources().getDimension(R.dimen.autocompletetextview_y_offset)));
        mEmail.setDropDownBackgroundDrawable(getResources().getDrawable(R.drawable.login_emails_background));
        mEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String strText = mEmail.getText().toString();
                // Uses the untrimmed text, so a field holding only spaces still shows the clear
                // button.
                if (0 == strText.length()) {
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

        mEmail.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Hides the clear button on focus loss; on focus gain shows it only when the field
                // has text.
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

    }

    /**
     * Empty and malformed input get the same toast and leave the screen open; only an address
     * accepted by AppUtil.isEmail is saved.
     */
    private void doSubmit() {
        email = mEmail.getText().toString();
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(this, mResources.getString(R.string.error_invalid_email), Toast.LENGTH_LONG).show();
        } else {
            if (!AppUtil.isEmail(email)) {
                Toast.makeText(this, mResources.getString(R.string.error_invalid_email), Toast.LENGTH_LONG).show();
            } else {
                // Saved before finishing, because the caller gets no data in the result and must
                // read the address from this preference.
                FileUtil.saveString("pref_facebook_email", email);
                setResult(Activity.RESULT_OK);
                finish();
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
            // Back and search both cancel without saving anything.
            case R.id.search:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.btn_email_clear_text:
                mEmail.setText("");
                break;
            // This view is the one that submits the address.
            case R.id.forget_password:
                doSubmit();
                break;
        }
    }
}
