/*
 * Shows the community one-line list fragment under a title bar with a back button and a write
 * button. Tapping write first calls AppUtil.jumpLoginForResult with request code 555. When that
 * returns false, ChooseYourCollectionActivity is opened and a tracking event is sent; when it
 * returns true, nothing more happens until onActivityResult gets an OK result with that code and
 * retries the write action.
 */
package com.zalleren.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.R;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalleren.android.ui.fragment.CommunityOneLineFragment;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.Track;

public class CommunityOneLineActivity extends SwipeBackBaseActivity implements View.OnClickListener{
    private ImageView mLeftBtn;
    private ImageView mRightBtn;
    private TextView mTitleTv;

    private CommunityOneLineFragment mListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_one_line);
        mLeftBtn = findViewById(R.id.left_btn);
        mTitleTv = findViewById(R.id.title);
        mRightBtn = findViewById(R.id.right_btn);
        mRightBtn.setImageResource(R.drawable.btn_title_write);
        initTitleView();
    }

    private void initTitleView() {
        mTitleTv.setText(getResources().getString(R.string.community));
        mLeftBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.left_btn:
                performBackClick();
                break;
            case R.id.right_btn:
                intentToWriteaReview();
                break;
            default:
                break;
        }
    }

    /**
     * The list fragment is added after onCreate has finished. This happens only on first creation;
     * a recreated activity keeps the restored instance.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (savedInstanceState == null) {
            setOneLineListFragment();
        }
    }

    private void intentToWriteaReview() {
        // A false return lets the write flow go ahead; on true this method stops and waits for the
        // result with code 555.
        if(!AppUtil.jumpLoginForResult(this,"fromChooseSelections",555)){
            Intent intent = new Intent(this,ChooseYourCollectionActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_back);
            Track.getSingleton().GAEventTrack(this,"community","review_list", "write_a_review","community页写review",null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK reply with code 555 is handled, and it repeats the whole check, so the list
        // opens once jumpLoginForResult returns false.
        if(resultCode == Activity.RESULT_OK && requestCode == 555){
            intentToWriteaReview();
        }
    }

    /**
     * mListView is assigned only here, so after recreation it stays null and does not point at the
     * restored fragment.
     */
    private void setOneLineListFragment(){
        mListView = new CommunityOneLineFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.store_list, mListView);
        ft.commitAllowingStateLoss();
    }

    private void performBackClick() {
        // Uses the same slide animation pair that CommunityMainActivity uses for its back key.
        finish();
        overridePendingTransition(R.anim.slide_no, R.anim.slide_out_from_left);
    }
}
