/*
 * Hosts a BrowseHistoryFragment and adds an edit mode for deleting entries. The edit checkbox
 * switches the fragment's selection views and swaps the back button for the delete bar. Select-all
 * pushes selection down to the fragment, and the fragment reports its all-checked state back
 * through a listener. The edit button is visible only while the fragment reports data. The back
 * key leaves edit mode before it leaves the screen.
 */
package com.zalleren.android.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.ui.fragment.BaseWaterFallFragment;
import com.zalleren.android.ui.fragment.BrowseHistoryFragment;
import com.zalleren.android.ui.view.AlertDialog;

public class BrowseHistoryActivity extends SwipeBackBaseActivity {
	private ImageView mBackBtn;
	private CheckBox mEditBtn;
	private RelativeLayout mDeleteView;
	private CheckBox mSelectAllBtn;
	
	private BrowseHistoryFragment mListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browse_history);
		
		initView();
	}
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mDeletAllCeckBoxChangedListener != null){
			mDeletAllCeckBoxChangedListener = null;
		}
	}



	private void initView(){
		TextView title = findViewById(R.id.browse_history_title);
		title.setText(getString(R.string.browse_history_title));
		
		mBackBtn = findViewById(R.id.browse_history_back_btn);
		mBackBtn.setOnClickListener(mOnClickListener);
		
		mEditBtn = findViewById(R.id.edit);
		mEditBtn.setOnCheckedChangeListener(mOnCheckedChangeListener);
		// Hidden until mRefreshActionBarListener reports that the fragment has data.
		mEditBtn.setVisibility(View.GONE);
		
		mDeleteView = findViewById(R.id.delete_item);
		findViewById(R.id.delete_btn).setOnClickListener(mOnClickListener);
		mSelectAllBtn = findViewById(R.id.select_all);
		mSelectAllBtn.setOnCheckedChangeListener(mOnCheckedChangeListener);
		
		mListView = new BrowseHistoryFragment();
		mListView.setRefreshActionBarListener(mRefreshActionBarListener);
		mListView.setDeletAllCeckBoxChangedListener(mDeletAllCeckBoxChangedListener);
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.listv_browse_history_container, mListView);
		// commitAllowingStateLoss lets this transaction proceed even if the activity state has
		// already been saved.
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.select_all:
				// When onAllChecked unchecks select-all only to mirror the fragment, the flag
				// swallows that one change. This keeps the remaining selections from being
				// cleared, and the flag resets afterwards.
				if(!mOnlySetCheckBoxStatus){
					mListView.setItemSelectStatus(isChecked);
				}else {
					mOnlySetCheckBoxStatus = false;
				}
				break;
				
			case R.id.edit:
				// Edit on shows selection controls and the delete bar and hides back. Edit off
				// reverses all three.
				if(isChecked){
					mListView.setSelectViewStatus(true);
					mDeleteView.setVisibility(View.VISIBLE);
					mBackBtn.setVisibility(View.GONE);
				}else {
					mListView.setSelectViewStatus(false);
					mDeleteView.setVisibility(View.GONE);
					mBackBtn.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.browse_history_back_btn:
				finish();
				overridePendingTransition(R.anim.page_enter_from_left, R.anim.page_exit_to_right);
				break;
				
			case R.id.delete_btn:
				if(mListView!=null){
					// The confirmation dialog opens only when the fragment has entries marked for
					// deletion.
					if(mListView.hasDeleteData()){

						AlertDialog.Builder builder = new AlertDialog.Builder(BrowseHistoryActivity.this);
						builder.setDialogMessage(getString(R.string.delete_items_confirm));
						builder.setPositiveBut(getString(R.string.dialog_delete), new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Unchecking edit runs the edit branch of
								// mOnCheckedChangeListener, which leaves selection mode and
								// restores back before the data is deleted.
								mEditBtn.setChecked(false);
								
								mDeleteView.setVisibility(View.GONE);
								
								mListView.deleteListData();
							}
						});
						builder.setNegativeBut(getString(R.string.dialog_cancel), null);
						builder.create().show();
					}
				}
				break;
			}
		}
	};
	
	/**
	 * Set just before a programmatic uncheck of select-all, and cleared by the listener that
	 * change triggers.
	 */
	private boolean mOnlySetCheckBoxStatus = false;
	private BrowseHistoryFragment.DeletAllCeckBoxChangedListener mDeletAllCeckBoxChangedListener = new BrowseHistoryFragment.DeletAllCeckBoxChangedListener() {
		
		@Override
		public void onAllChecked(boolean isAllChecked) {
			if(isAllChecked){
				mSelectAllBtn.setChecked(true);
			}else{
				// The flag is set only when the button is actually checked. Unchecking an already
				// unchecked box fires no listener, so the flag would otherwise stay set and
				// swallow the user's next tap.
				if(mSelectAllBtn.isChecked()){
					mOnlySetCheckBoxStatus = true;
					mSelectAllBtn.setChecked(false);
				}
			}
		}
	}; 
	
	private BaseWaterFallFragment.RefreshActionBarListener mRefreshActionBarListener = new BaseWaterFallFragment.RefreshActionBarListener(){
		@Override
		public void onRefresh(boolean hasData) {
			// Editing is offered only when there is history to edit.
			if(hasData){
				mEditBtn.setVisibility(View.VISIBLE);
			}else{
				mEditBtn.setVisibility(View.GONE);
			}
		}
	};
	
 
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // With edit mode on, back only leaves edit mode. super is skipped, so the screen stays
        // open.
        if (keyCode == KeyEvent.KEYCODE_BACK && mEditBtn.isChecked()) {
            	mEditBtn.setChecked(false);
        }else{
        	ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    
}
