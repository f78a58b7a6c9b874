/*
 * Lets the user edit their nickname. The input is pre-filled with the name saved in preferences.
 * The done button checks the text and sends it through EditNickNameRequest, and the reply arrives
 * in onSuccess or onFailure, keyed by request type. The progress bar shown before sending is
 * hidden in both callbacks and again in onDestroy. On success the returned name goes back to the
 * calling activity as the "nick_name" extra with RESULT_OK, and the screen closes.
 */
package com.zalleren.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalleren.android.R;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.user.EditNickNameRequest;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;

public class NickNameChangeActivity extends SwipeBackBaseActivity implements
		View.OnClickListener {
	
	private String mUserName;

	private TextView mDoneBtn;
	private EditText mChangeNameEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nick_name_change);
		mUserName = FileUtil.loadString("pref_nickname_or_defaultname");
		// A missing or empty saved value becomes "", so initView always passes a non-null string
		// to setText.
		if (TextUtils.isEmpty(mUserName))
			mUserName = "";

		initView();
	}

	@Override
	protected void onDestroy() {
		// Hides the progress bar before teardown in case a request is still pending when the
		// screen closes.
		hideProgressBar();
		super.onDestroy();
	}

	private TextView mTitle;

	private void initView() {
		mTitle = findViewById(R.id.title);
		mTitle.setText(mResources.getString(R.string.nick_name_title));

		TextView userNameTv = findViewById(R.id.user_name_tv);
		userNameTv.setText(mResources.getString(R.string.nick_name_label));

		findViewById(R.id.common_back_bt).setOnClickListener(mBackListener1);

		mDoneBtn = findViewById(R.id.done_tv);
		mDoneBtn.setOnClickListener(this);

		mChangeNameEdit = findViewById(R.id.change_name_edit);
		mChangeNameEdit.setTypeface(Typeface.SANS_SERIF);
		mChangeNameEdit.setText(mUserName);
		mChangeNameEdit.requestFocus();
	}

	private void nickNameChangeRequest(String nickName) {
		EditNickNameRequest request = new EditNickNameRequest(this);
		request.send(nickName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.done_tv: {
			String userName = mChangeNameEdit.getText().toString();
			// len is compared with the trimmed length, so " Bob" (length 4, trimmed 3) fails the
			// check and nothing happens. "" and "   " fail the isEmpty test.
			int len = userName.length();
			// reject blank names and names with leading or trailing spaces
			if (TextUtils.isEmpty(userName.trim())
					|| !(len == userName.trim().length())) {
				break;
			}
			// Names longer than 40 characters are also dropped without any message; exactly 40 is
			// accepted.
			if (userName.length() > 40) {
				break;
			}

			// The progress bar is shown before sending; onSuccess and onFailure each hide it.
			showProgressBar();
			nickNameChangeRequest(userName);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onSuccess(RequestType type, Object obj) {
		switch (type) {
		case TYPE_NICKNAME_EDIT:
			hideProgressBar();
			// Only a String reply is acted on. Any other reply hides the progress bar but leaves
			// the screen open.
			if (obj != null && obj instanceof String) {
				String nickName = (String) obj;
				if(mChangeNameEdit != null)
					mChangeNameEdit.setText(nickName);
				AppUtil.sendLoginIntent();
				Intent intent = new Intent();
				intent.putExtra("nick_name", nickName);
				// The result is set before finish so that the caller receives the new name.
				setResult(Activity.RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.page_enter_from_left,
						R.anim.page_exit_to_right);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailure(RequestType type, Object obj) {
		switch (type) {
		case TYPE_NICKNAME_EDIT:
			// A message is shown only when the failure carries a String; the progress bar is
			// hidden either way.
			if (obj != null && obj instanceof String) {
				Toast.makeText(NickNameChangeActivity.this, (String) obj,
						Toast.LENGTH_LONG).show();
			}
			hideProgressBar();
			break;
		default:
			break;
		}

	}

}
