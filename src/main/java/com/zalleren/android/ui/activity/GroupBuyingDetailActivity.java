/*
 * Hosts the group-buy detail fragment. onCreate copies the product id, group-buy id, status, code,
 * currency and price from the launching intent into the fragment's arguments. The fragment is
 * added to its container only on a fresh start. The back key closes the screen with a slide-out
 * animation.
 */
package com.zalleren.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.R;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zalleren.android.ui.fragment.GroupBuyingDetailFragment;

public class GroupBuyingDetailActivity extends SwipeBackBaseActivity {
	
	private View mTitle;
	private TextView mTitleText;
	private String mProductId;
	private String mGroupBuyingId;
	private int mStatus;
	private String mGroupBuyCode;
	private String mCurrency;
	private String mPrice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_group_buying_detail);
		
		mTitle = findViewById(R.id.rl_header_bar);
        mTitleText = mTitle.findViewById(R.id.title);
        mTitleText.setText(R.string.group_buy_detail_title);
        
        findViewById(R.id.top_back_btn).setOnClickListener(mBackListener1);
        
        findViewById(R.id.right_btn).setVisibility(View.GONE);
        
        Intent intent = getIntent();
        // With no intent, the activity finishes at once and no fragment is added.
        if(intent != null){
        	mProductId = intent.getStringExtra("product_id");
            mGroupBuyingId = intent.getStringExtra("groupbuying_id");
            // The status is 0 when the extra is missing.
            mStatus = intent.getIntExtra("status", 0);
            mGroupBuyCode = intent.getStringExtra("groupbuy_code");
            mCurrency = intent.getStringExtra("currency");
            mPrice = intent.getStringExtra("price");
        	
        	GroupBuyingDetailFragment mGroupBuyingDetailFragment = new GroupBuyingDetailFragment();
        	Bundle data = new Bundle();
        	data.putInt("status", mStatus);
        	data.putString("groupbuying_id", mGroupBuyingId);
        	data.putString("groupbuy_code", mGroupBuyCode);
			data.putString("product_id", mProductId);
        	data.putString("currency", mCurrency);
        	data.putString("price", mPrice);
        	mGroupBuyingDetailFragment.setArguments(data);
        	
    		// On recreation the fragment manager restores the previous fragment, so adding only on
    		// a fresh start avoids a second copy; commitAllowingStateLoss lets the commit go
    		// through even after state has been saved.
    		if (savedInstanceState == null) {
    		FragmentManager fragmentManager = getSupportFragmentManager(); 
    		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    		fragmentTransaction.add(R.id.groupbuying_detail_fragment, mGroupBuyingDetailFragment);
    		fragmentTransaction.commitAllowingStateLoss();
    		}
    	}else{
    		finish();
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
        // Only the first event of a held back key finishes. The method returns false for every key
        // without calling super.onKeyDown.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
        	finish();
            overridePendingTransition(R.anim.page_enter_from_left, R.anim.page_exit_to_right);
        }
        return false;
	}
}
