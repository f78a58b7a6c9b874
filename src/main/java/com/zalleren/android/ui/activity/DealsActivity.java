/*
 * Shows a DealsFragment under a custom action bar, passing the optional "title" intent extra as
 * its argument. The fragment drives the bar through the OnActionBarUiChangeListener built in
 * onCreate: title text and visibility, the arrow icon, the logo, and a title click callback.
 * onClick runs that callback when the title area is tapped, finishes on back, and opens
 * SearchActivity on search.
 */
package com.zalleren.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalleren.android.R;
import com.zalleren.android.ui.fragment.DealsFragment;
import com.zalleren.android.ui.view.CustomMarqueeTextView;
import com.zalleren.android.ui.widget.actionBarWrapper.LightNavActionBarWrapper;

public class DealsActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Gives the hosted fragment control of the action bar views without handing it the views
	 * themselves; only getTitleView exposes one directly.
	 */
	public interface OnActionBarUiChangeListener{
		void setTitle(String title);
		void setTitleVisible(int visible);
		void setTitleDrawableVisible(int visible);
		void setTitleDrawableRight(int resId);
		void setOnCenterTextClickListener(LightNavActionBarWrapper.ITitleTextViewClickListener listener);
		void setLogoVisibility(int visible);
		View getTitleView();
	}

	private ImageView mAppLogo;

	private ImageView mNarrowIcon;

	private ImageView mBackView;

	private ImageView mSearchButton;

	private CustomMarqueeTextView mTitleText;

	private RelativeLayout mMiddleTitleView;

	/**
	 * Stored by setOnCenterTextClickListener and stays null until the fragment sets one.
	 */
	private LightNavActionBarWrapper.ITitleTextViewClickListener mITitleTextViewClickListener;

	private OnActionBarUiChangeListener mOnActionBarUiChangeListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deals);
		// The views must be found before the listener below uses them.
		initViews();

		DealsFragment dealsFragment = new DealsFragment();
		Intent intent = getIntent();
		if (intent != null){
			String title = intent.getStringExtra("title");
			// Arguments are set only when the extra exists, so the fragment gets none otherwise.
			if (title != null){
				Bundle bundle = new Bundle();
				bundle.putString("title",title);
				dealsFragment.setArguments(bundle);
			}
		}
		mOnActionBarUiChangeListener = new OnActionBarUiChangeListener() {
			@Override
			public void setTitle(String title) {
				mTitleText.setText(title);
			}

			@Override
			public void setTitleVisible(int visible) {
				mTitleText.setVisibility(visible);
			}

			@Override
			public void setLogoVisibility(int visible) {
				mAppLogo.setVisibility(visible);
			}

			@Override
			public void setTitleDrawableVisible(int visible) {
				mNarrowIcon.setVisibility(visible);
			}

			@Override
			public void setTitleDrawableRight(int resId) {
				mNarrowIcon.setImageResource(resId);
			}

			@Override
			public void setOnCenterTextClickListener(LightNavActionBarWrapper.ITitleTextViewClickListener listener) {
				mITitleTextViewClickListener = listener;
			}

			@Override
			public View getTitleView() {
				return mMiddleTitleView;
			}
		};
		// The listener is attached before initFragment commits the fragment.
		dealsFragment.setOnActionBarUiChangeListener(mOnActionBarUiChangeListener);
		initFragment(dealsFragment);
	}
	private void initViews(){
		mBackView = findViewById(R.id.back_bt);

		mTitleText = findViewById(R.id.action_bar_title);

		mSearchButton = findViewById(R.id.search_bt);

		mAppLogo = findViewById(R.id.app_logo);

		mNarrowIcon = findViewById(R.id.title_bar_arrow_down);

		mMiddleTitleView = findViewById(R.id.action_bar_center_layout);

		// Touch events
		mMiddleTitleView.setOnClickListener(this);
		mBackView.setOnClickListener(this);
		mSearchButton.setOnClickListener(this);
	}

	/*
	* Replace corresponding page
	*/
	private void initFragment(Fragment fragment){
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Replace removes any fragment already in id_content; the commit runs asynchronously.
		ft.replace(R.id.id_content, fragment);
		ft.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.back_bt:
				finish();
				break;
			case R.id.action_bar_center_layout:
				// Taps on the title do nothing until the fragment registers a callback.
				if (mITitleTextViewClickListener != null){
					mITitleTextViewClickListener.onTitleTextClick();
				}
				break;
			case R.id.search_bt:
				Intent intent = new Intent(this,SearchActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}
}
