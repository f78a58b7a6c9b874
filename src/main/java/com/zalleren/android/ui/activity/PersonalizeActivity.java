/*
 * Collects a birthday and a gender for recommendations. The date picker and the two gender buttons
 * start from the values saved in "pref_birthday" and "pref_gender". The next button formats the
 * date and the gender text. When the user is logged in, they are posted with
 * UpdateUserRecommendProfile and saved locally only after the success callback. When logged out,
 * they are saved locally at once. The skip button just closes the screen.
 */
package com.zalleren.android.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.zalleren.android.R;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.user.UpdateUserRecommendProfile;
import com.zalleren.android.ui.view.LitbDatePicker;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;

public class PersonalizeActivity extends BaseActivity implements View.OnClickListener{

	private LitbDatePicker mBirthdayPicker;
	
	private String mBirthDay;
	private String mGenderText;
	
	/**
	 * The default picker date is 1 January 1970; the month is zero-based, as in DatePicker, so 0
	 * means January.
	 */
	private int mYear = 1970;
	private int mMonth = 0;
	private int mDay = 1;
	// 0 = not chosen, 1001 = male, 1002 = female
	private int mGender = 0;
	
	private TextView mSkip;
	private TextView mMale;
	private TextView mFemale;
	private Button mNext;
	private TextView mTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personalize);
		initTileView();
		initView();
	}
	
	private void initTileView(){
		mTitle = findViewById(R.id.title);
		mTitle.setText("Personalize");
		mSkip = findViewById(R.id.common_right_btn);
		mSkip.setText(getResources().getText(R.string.personalize_skip));
		mSkip.setOnClickListener(this);
		findViewById(R.id.common_back_bt).setVisibility(View.GONE);
	}
	
	private void initView(){
		
		mBirthdayPicker = findViewById(R.id.birthday_picker);
		mBirthdayPicker.setMaxDate(System.currentTimeMillis());
		mBirthdayPicker.setSpinnersShown(true);
		mBirthdayPicker.setDividerColor(getResources().getColor(R.color.picker_divider));
		mBirthdayPicker.setPickerMargin(20);
		// The listener copies each pick into mYear, mMonth and mDay, but doSubmit reads the picker
		// directly.
		mBirthdayPicker.init(mYear, mMonth, mDay, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				mYear = year;
				mMonth = monthOfYear;
				mDay = dayOfMonth;
			}
		});
		mBirthDay = FileUtil.loadString("pref_birthday");
		if(!TextUtils.isEmpty(mBirthDay))
			mBirthdayPicker.setDate(mBirthDay);
		mGenderText = FileUtil.loadString("pref_gender");
		mNext = findViewById(R.id.personalize_submit);
		mNext.setOnClickListener(this);
		mMale = findViewById(R.id.select_male);
		mMale.setOnClickListener(this);
		mFemale = findViewById(R.id.select_female);
		mFemale.setOnClickListener(this);
		
		if(!TextUtils.isEmpty(mGenderText)){
			// Any non-empty saved text other than "Male" (case-insensitive) selects female.
			setGender(mGenderText.equalsIgnoreCase("Male") ? 1001 : 1002);
		}
	}
	
	private void setGender(int gender){
		// Picking the current gender again returns early. Once a gender is chosen, nothing sets it
		// back to 0.
		if(mGender == gender)
			return;
		mGender = gender;
		// The selected button gets red text and the selected background; the other gets light text
		// and the normal background.
		int id_male = (mGender == 1001) ? R.color.accent_red : R.color.text_light;
		int id_male_bg = (mGender == 1001) ? R.drawable.bg_gender_selected : R.drawable.bg_gender_normal;
		int id_female = (mGender == 1002) ? R.color.accent_red : R.color.text_light;
		int id_female_bg = (mGender == 1002) ? R.drawable.bg_gender_selected : R.drawable.bg_gender_normal;
		
		mMale.setTextColor(getResources().getColor(id_male));
		mFemale.setTextColor(getResources().getColor(id_female));
		
		// setBackground needs API 16 or later, so older devices use setBackgroundDrawable.
		if(Build.VERSION.SDK_INT < 16){
			mMale.setBackgroundDrawable(getResources().getDrawable(id_male_bg));
			mFemale.setBackgroundDrawable(getResources().getDrawable(id_female_bg));
		} else {
			mMale.setBackground(getResources().getDrawable(id_male_bg));
			mFemale.setBackground(getResources().getDrawable(id_female_bg));
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.select_male:
			setGender(1001);
			break;
		case R.id.select_female:
			setGender(1002);
			break;
		case R.id.personalize_submit:
			doSubmit();
			break;
		case R.id.common_right_btn:
			finish();
			break;
		}
	}
	
	private void doSubmit(){
		int year = mBirthdayPicker.getYear();
		// getMonth is zero-based, hence the +1: 15 March 1990 gives month 2 and then "1990-3-15",
		// with no zero padding.
		int month = mBirthdayPicker.getMonth() + 1;
		int day = mBirthdayPicker.getDayOfMonth();
		mBirthDay = year+ "-" + month + "-" + day;
		
		// With no gender chosen the text is "". An empty gender is not saved locally, so any
		// earlier saved gender stays.
		if(mGender != 0)
			mGenderText = mGender == 1001 ? "Male" : "Female";
		else mGenderText = "";
		if(AppUtil.isLogin(this)){
			UpdateUserRecommendProfile request = new UpdateUserRecommendProfile(this);
			request.post(mBirthDay, mGenderText, null);
			// The progress bar is shown after posting; both callbacks hide it.
			showProgressBar();
		} else {
			if(!TextUtils.isEmpty(mGenderText))
				FileUtil.saveString("pref_gender", mGenderText);
			FileUtil.saveString("pref_birthday", mBirthDay);
			finish();
		}
	}

	@Override
	public void onSuccess(RequestType type,Object obj) {
		hideProgressBar();
		switch (type) {
			case TYPE_RPOFILE_RECOMMEND_UPDATE:
				// Values are saved locally only after the server accepts them, so a failed post
				// leaves the stored values unchanged.
				if(!TextUtils.isEmpty(mGenderText))
					FileUtil.saveString("pref_gender", mGenderText);
				FileUtil.saveString("pref_birthday", mBirthDay);
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onFailure(RequestType type, Object obj) {
		hideProgressBar();
		switch (type) {
			case TYPE_RPOFILE_RECOMMEND_UPDATE:
				// On failure a toast is shown and the screen stays open, so the user can submit
				// again.
				Toast.makeText(this, mResources.getString(R.string.personalize_select_gender), Toast.LENGTH_LONG).show();
				hideProgressBar();
				break;
			default:
				break;
		}
	}

}
