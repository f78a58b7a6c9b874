/*
 * Hosts a FlashDeeplinkDealsFragment and lets it drive the activity's header. onCreate copies the
 * cid and title extras into the fragment's arguments and builds an OnActionBarUiChangeListener
 * over the header views. It hands that listener to the fragment and then commits the fragment into
 * its holder. Header clicks come back through onClick: back finishes, search opens SearchActivity,
 * and the center view forwards to whatever title click callback the fragment registered.
 */
package com.zalleren.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalleren.android.R;
import com.zalleren.android.ui.fragment.FlashDeeplinkDealsFragment;
import com.zalleren.android.ui.view.CustomMarqueeTextView;
import com.zalleren.android.ui.widget.actionBarWrapper.LightNavActionBarWrapper;

public class FlashDeeplinkDealsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBackView;
    private ImageView mSearchButton;
    private ImageView mAppLogo;
    private RelativeLayout mMiddleTitleView;
    private ImageView mNarrowIcon;
    private OnActionBarUiChangeListener mOnActionBarUiChangeListener;
    private CustomMarqueeTextView mTitleText;
    /**
     * Title click callback that the fragment registers through setOnCenterTextClickListener; it
     * stays null until then, and onClick checks for that.
     */
    private LightNavActionBarWrapper.ITitleTextViewClickListener mITitleTextViewClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deeplink_flash_deals);
        initViews();
        FlashDeeplinkDealsFragment dealsFragment = new FlashDeeplinkDealsFragment();
        Intent intent = getIntent();
        if (intent != null) {
            String cid = intent.getStringExtra("cid");
            String title = intent.getStringExtra("title");
            // Arguments are set only when cid is present, and title may still be null inside the
            // bundle; without a cid the fragment gets no arguments at all.
            if (cid != null) {
                Bundle bundle = new Bundle();
                bundle.putString("cid",cid);
                bundle.putString("title",title);
                dealsFragment.setArguments(bundle);
            }
        }
        // Each method guards against a missing view, so the fragment can call any of them even if
        // a header view was not found in the layout.
        mOnActionBarUiChangeListener = new OnActionBarUiChangeListener() {
            @Override
            public void setTitle(String title) {
                // A null or empty title is ignored, so the previous text stays instead of being
                // blanked.
                if (mTitleText != null && !TextUtils.isEmpty(title)) {
                    mTitleText.setText(title);
                }
            }

            @Override
            public void setTitleVisible(int visibility) {
                if (mTitleText != null) {
                    mTitleText.setVisibility(visibility);
                }
            }

            @Override
            public void setLogoVisibility(int visibility) {
                if (mAppLogo != null) {
                    mAppLogo.setVisibility(visibility);
                }
            }

            @Override
            public void setTitleDrawableVisible(int visibility) {
                if (mNarrowIcon != null) {
                    mNarrowIcon.setVisibility(visibility);
                }
            }

            @Override
            public void setTitleDrawableRight(int drawableId) {
                if (mNarrowIcon != null) {
                    mNarrowIcon.setImageResource(drawableId);
                }
            }

            @Override
            public void setOnCenterTextClickListener(LightNavActionBarWrapper.ITitleTextViewClickListener iTitleTextViewClickListener) {
                mITitleTextViewClickListener = iTitleTextViewClickListener;
            }

            @Override
            public View getTitleView() {
                return mMiddleTitleView;
            }
        };
        // The listener is attached before the transaction is committed. Because commit runs
        // asynchronously, the listener is already in place when the fragment's lifecycle callbacks
        // run.
        dealsFragment.setOnActionBarUiChangeListener(mOnActionBarUiChangeListener);
        initFragment(dealsFragment);
    }

    private void initViews() {
        mBackView = findViewById(R.id.title_btn);
        mTitleText = findViewById(R.id.lnav_title);
        mSearchButton = findViewById(R.id.header_search);
        mAppLogo = findViewById(R.id.lnav_app_logo);
        mNarrowIcon = findViewById(R.id.lnav_title_drawable);
        mMiddleTitleView = findViewById(R.id.center_view);
        mMiddleTitleView.setOnClickListener(this);
        mBackView.setOnClickListener(this);
        mSearchButton.setOnClickListener(this);
    }

    /**
     * Uses replace, so any fragment already in flash_deeplink_deals_holder, such as one restored
     * after recreation, is swapped for the new one built in onCreate.
     */
    private void initFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.flash_deeplink_deals_holder, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_btn:
                finish();
                break;
            case R.id.center_view:
                // Until the fragment registers a callback, clicks on the center view do nothing.
                if (mITitleTextViewClickListener != null) {
                    mITitleTextViewClickListener.onTitleTextClick();
                }
                break;
            case R.id.header_search:
                Intent intent = new Intent(FlashDeeplinkDealsActivity.this, SearchActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Header operations a hosted fragment can call. The visibility arguments take View visibility
     * constants, and setTitleDrawableRight takes a drawable resource id for the title icon.
     */
    public interface OnActionBarUiChangeListener {
        void setTitle(String title);

        void setTitleVisible(int visibility);

        void setLogoVisibility(int visibility);

        void setTitleDrawableVisible(int visibility);

        void setTitleDrawableRight(int drawableId);

        void setOnCenterTextClickListener(LightNavActionBarWrapper.ITitleTextViewClickListener iTitleTextViewClickListener);

        View getTitleView();
    }

}
