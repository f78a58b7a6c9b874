/*
 * Shows a KeyFeature passed in the "items" extra by hosting KeyFeaturesFragment in the
 * key_features_gallery container, with the same object as the fragment's argument. The activity
 * finishes at once when the intent or the extra is missing. The back key closes it with the pop
 * animation.
 */
package com.zalleren.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.model.KeyFeature;
import com.zalleren.android.ui.fragment.KeyFeaturesFragment;

import java.io.Serializable;

public class KeyFeaturesActivity extends SwipeBackBaseActivity {

	private View mTitle;
	private TextView mTitleText;
	private KeyFeature mKeyFeature;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_key_features);
		mTitle = findViewById(R.id.layout_title);
		mTitleText = mTitle.findViewById(R.id.title);
		mTitleText.setText(R.string.title_key_features);
		findViewById(R.id.btn_title_back).setOnClickListener(mBackListener1);
		findViewById(R.id.btn_title_search).setVisibility(View.GONE);
		Intent intent = getIntent();
		// Without an intent or an "items" extra the activity finishes and returns before any
		// fragment is created.
		if(intent != null){
			Serializable s = intent.getSerializableExtra("items");
			if(s != null)
				mKeyFeature = (KeyFeature)s;
			else{
				finish();
				return;
			}
		}else{
			finish();
			return;
			
		}
		KeyFeaturesFragment fragment = new KeyFeaturesFragment();
		Bundle args = new Bundle();
		args.putSerializable("items", mKeyFeature);
		fragment.setArguments(args);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.key_features_gallery, fragment);
		// Allowing state loss keeps the commit from throwing if state has already been saved.
		transaction.commitAllowingStateLoss();
		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes on the first back press and ignores repeats; false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.question_pop_enter, R.anim.question_pop_exit);
		}
		return false;
	}
}
