/*
 * Hosts a CommunityMainFragment in the store_list container under a title bar whose right button
 * is hidden and whose left button runs the shared back listener. initView first looks for a
 * fragment already in that container, as happens after recreation, and adds a new one only when
 * none is found, so the fragment is not added twice.
 */
package com.zalleren.android.ui.activity;

import android.os.Bundle;
import android.support.design.R;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalleren.android.ui.fragment.CommunityMainFragment;

public class CommunityMainActivity extends SwipeBackBaseActivity{
	private ImageView mBackBtn;
	private CommunityMainFragment mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_main);
		initView();
	}

	private void initView() {
		TextView title = findViewById(R.id.title);
		title.setText(getString(R.string.community));
		findViewById(R.id.right_btn).setVisibility(View.GONE);
		mBackBtn = findViewById(R.id.left_btn);
		mBackBtn.setOnClickListener(mBackListener1);
		FragmentManager fm = getSupportFragmentManager();
		mListView = (CommunityMainFragment) fm.findFragmentById(R.id.store_list);
		if (mListView == null) {
			mListView = new CommunityMainFragment();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.store_list, mListView);
			ft.commitAllowingStateLoss();
		}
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
		// Only the first back-key event finishes the activity with the slide-out animation;
		// repeats from a held key and all other keys go to the superclass, and the handled case
		// returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.slide_no, R.anim.slide_out_from_left);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;

	}
}
