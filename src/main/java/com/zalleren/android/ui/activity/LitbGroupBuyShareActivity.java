/*
 * Sets up the group-buy share screen from its launch intent: the "title" extra fills the title
 * bar, and the whole extras bundle becomes the arguments of one LitbGroupBuyShareFragment added to
 * the container.
 */
package com.zalleren.android.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.ui.fragment.LitbGroupBuyShareFragment;

/**
 * Group-buy invitation screen: hosts LitbGroupBuyShareFragment, handing it the intent extras
 * ("title", "description", "url", "end_time", "need_count", "scene", "type", "source") as its
 * arguments.
 */
public class LitbGroupBuyShareActivity extends SwipeBackBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_litb_group_buy_share);
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.back).setOnClickListener(mBackListener1);
        // This runs only on a fresh start. After recreation the fragment manager restores the
        // fragment it already holds, so adding one again would stack a second copy.
        if (savedInstanceState == null) {
            LitbGroupBuyShareFragment fragment = new LitbGroupBuyShareFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.group_buy_share_container, fragment).commitAllowingStateLoss();
        }
    }
}
