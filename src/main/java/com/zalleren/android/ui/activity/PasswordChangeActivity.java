/*
 * Changes the user's password from three fields: current, new and confirm. On the done button the
 * fields are checked locally, and the current password is compared with the DES-encrypted copy
 * stored under "pref_passwd". All three values are then encrypted and sent via
 * UserPasswordUpdateRequest. On success the new password is read again from its field, encrypted
 * and saved as the stored copy, and then the screen closes. Failures are passed on to the base
 * class.
 */
package com.zalleren.android.ui.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zalleren.android.R;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.user.UserPasswordUpdateRequest;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;

public class PasswordChangeActivity extends SwipeBackBaseActivity implements
		View.OnClickListener {

	private EditText mCurrentPwdEdit;
	private EditText mNewPwdEdit;
	private EditText mConfirmPwdEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_change);
		initView();
	}

	private void initView() {
		findViewById(R.id.browse_history_back_btn).setOnClickListener(mBackListener1);
		findViewById(R.id.common_done_bt).setOnClickListener(this);

		mCurrentPwdEdit = findViewById(R.id.current_pwd_edit);
		mCurrentPwdEdit.setTypeface(Typeface.SANS_SERIF);
		
		mNewPwdEdit = findViewById(R.id.new_password_edit);
		mNewPwdEdit.setTypeface(Typeface.SANS_SERIF);

		mConfirmPwdEdit = findViewById(R.id.confirm_password_edit);
		mConfirmPwdEdit.setTypeface(Typeface.SANS_SERIF);
	}

	private void updateUserPassword(String oldpassword, String newpassword,
			String repeat) {
		UserPasswordUpdateRequest request = new UserPasswordUpdateRequest(this);
		request.send(oldpassword, newpassword, repeat);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_done_bt:
			String currentPwd = mCurrentPwdEdit.getText().toString();
			int curLen = currentPwd.length();
			// Minimum length is 5: "abcd" (4) gets the too-short toast and "abcde" passes.
			if (curLen < 5) {
				Toast.makeText(this, getString(R.string.error_password_short), Toast.LENGTH_LONG).show();
				return;
			}
			// If encryption throws, cur stays null, equals then returns false, and the user sees
			// the incorrect-password message.
			String cur = null;
			try {
				cur = AppUtil.encryptDES(currentPwd);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// the stored password is kept DES-encrypted, so compare the encrypted forms
			String passwd = FileUtil.loadString(this, "pref_passwd");
			if(!passwd.equals(cur)){
				Toast.makeText(this, "The current password you input is not correct.", Toast.LENGTH_LONG).show();
				return;
			}
			String newPwd = mNewPwdEdit.getText().toString();
			int newLen = newPwd.length();
			if (newLen < 5) {
				Toast.makeText(this, getString(R.string.error_password_short), Toast.LENGTH_LONG).show();
				break;
			}
			String confirmPwd = mConfirmPwdEdit.getText().toString();
			// The comparison is exact and case-sensitive, so "Secret1" and "secret1" count as
			// different.
			if (newLen != confirmPwd.length() || !newPwd.equals(confirmPwd)) {
				Toast.makeText(this, "The new passwords you input above must be the same.", Toast.LENGTH_LONG).show();
				break;
			}
			// Values are encrypted the same way as the stored copy, so the server receives only
			// encrypted forms.
			updateUserPassword(AppUtil.encryptDES(currentPwd), AppUtil.encryptDES(newPwd), AppUtil.encryptDES(confirmPwd));
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccess(RequestType type, Object obj) {
		// The new-password field is read at callback time, so the stored copy follows whatever
		// that field holds when the response arrives.
		String newPwd = mNewPwdEdit.getText().toString();
		try {
			FileUtil.saveString("pref_passwd", AppUtil.encryptDES(newPwd));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The request type is not checked, so any success callback saves the password and closes
		// the screen.
		finish();
		overridePendingTransition(R.anim.page_enter_from_left,
				R.anim.page_exit_to_right);
	}

	@Override
	public void onFailure(RequestType type, Object obj) {
		super.onFailure(type, obj);
	}

}
