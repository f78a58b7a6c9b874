/*
 * Shows a titled screen hosting a RecommendFragment in the content_list container, hides the
 * header's right button and wires the back button. A new fragment is added only when the fragment
 * manager holds none under that id, so one restored after recreation is reused rather than
 * duplicated. A first back-key press finishes with a slide-out transition.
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
import com.zalleren.android.ui.fragment.RecommendFragment;

public class RecommendationActivity extends SwipeBackBaseActivity {

    private RecommendFragment mListView;
    private ImageView mBackBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommendation);
        initView();
    }

    private void initView() {
        TextView title = findViewById(R.id.title);
        title.setText(getString(R.string.recommendation_title));
        findViewById(R.id.common_right_button).setVisibility(View.GONE);
        mBackBtn = findViewById(R.id.nav_btn);
        mBackBtn.setOnClickListener(mBackListener1);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A fragment restored by the manager after recreation is found here and kept.
        mListView = (RecommendFragment) fragmentManager.findFragmentById(R.id.content_list);
        if (mListView == null) {
        mListView= new RecommendFragment();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.content_list, mListView);
        // Commits even if state was already saved, accepting that the add may be lost on a later
        // restore.
        fragmentTransaction.commitAllowingStateLoss();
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
        // Only the first back event is handled, so holding the key does not repeat finish.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(R.anim.page_enter_from_left, R.anim.page_exit_to_right);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
