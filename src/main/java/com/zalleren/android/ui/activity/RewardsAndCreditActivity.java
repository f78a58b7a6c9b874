/*
 * Shows the rewards and credit screen by adding its fragment into a container, and closes with a
 * slide animation from the back button. It also calls Rewards.readRewardsExpiredTip on every
 * creation of the activity.
 */
package com.zalleren.android.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zalleren.android.R;
import com.zalleren.android.ui.fragment.RewardsAndCreditFragment;
import com.zalleren.android.util.Rewards;

public class RewardsAndCreditActivity extends SwipeBackBaseActivity implements View.OnClickListener{
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewards_and_credit);
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the one already added, so no second copy is stacked.
        if (savedInstanceState == null) {
            RewardsAndCreditFragment fg = new RewardsAndCreditFragment();
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.rewards_and_credit_fg_ll, fg);
            transaction.commit();
        }
        
        findViewById(R.id.rewards_back_btn).setOnClickListener(this);
        
        Rewards.getInstance().readRewardsExpiredTip();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        switch (id) {
        case R.id.rewards_back_btn:
            finish();
            // The animation call follows finish so it replaces the default closing transition.
            overridePendingTransition(R.anim.slide_in_left, R.anim.zoomout_exit_anim);
            break;

        default:
            break;
        }
    }
  

}
