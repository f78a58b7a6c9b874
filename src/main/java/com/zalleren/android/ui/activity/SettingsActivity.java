/*
 * Shows the settings screen by placing a settings fragment in a container, with a title bar and
 * back button around it. The fragment is looked up first, so a restored instance is reused rather
 * than duplicated. The title text is set again on every resume. The hardware back key closes the
 * screen with a slide animation.
 */
package com.zalleren.android.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.ui.fragment.SettingsFragment;

public class SettingsActivity extends SwipeBackBaseActivity {

    /**
     * Holds the settings fragment found in or added to the container.
     */
    private SettingsFragment mListView;
    private ImageView mBackBtn;
    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        initView();
    }

    private void initView() {

        mTitle = findViewById(R.id.title);
        findViewById(R.id.more).setVisibility(View.GONE);
        mBackBtn = findViewById(R.id.top_back_btn);
        mBackBtn.setOnClickListener(mBackListener1);

        FragmentManager fragmentManager = null;
        FragmentTransaction fragmentTransaction = null;

        fragmentManager = getSupportFragmentManager();
        // After recreation the container already holds the restored fragment; a new one is added
        // only when none is found, so the screen never stacks two.
        mListView = (SettingsFragment) fragmentManager.findFragmentById(R.id.fragment_container);
        if (mListView == null) {
            mListView = new SettingsFragment();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fragment_container, mListView);
            fragmentTransaction.commitAllowingStateLoss();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mTitle != null) {
            mTitle.setText(getString(R.string.settings));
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
        // Only the first key-down of a back press closes the screen, and key repeats from holding
        // the button fall through. Returning false reports the event as not consumed even though
        // finish has run.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.zoomout_exit_anim);
            return false;
        }
        // Every other key keeps the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
