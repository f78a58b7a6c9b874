/*
 * Shows a specifications page by handing the "items", "categories_id" and "categories_name" extras
 * it was started with to a SpecificationFragment placed in the container. It closes at once when
 * there is no intent or no "items" extra. A first press of the back key closes it with a slide to
 * the right.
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

import com.zalleren.android.model.SpecificationNew;
import com.zalleren.android.ui.fragment.SpecificationFragment;

public class SpecificationActivity extends SwipeBackBaseActivity{

    private SpecificationNew mSpecifications;
    private View mTitle;
    private TextView mTitleText;
    private String mCategoriesId;
    private String mCategoriesName;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specification);
        mTitle = findViewById(R.id.specification_title_bar);
        mTitleText = mTitle.findViewById(R.id.title);
        mTitleText.setText(R.string.specification_title);
        findViewById(R.id.top_back_btn).setOnClickListener(mBackListener1);
        findViewById(R.id.title_right_btn).setVisibility(View.GONE);
        Intent intent = getIntent();
        if(intent != null){
            // The same keys are reused for the fragment's arguments, so the fragment reads them
            // under the names the caller used.
            mSpecifications = (SpecificationNew) intent.getSerializableExtra("items");
            mCategoriesId = intent.getStringExtra("categories_id");
            mCategoriesName = intent.getStringExtra("categories_name");
            if(mSpecifications != null){
                SpecificationFragment fragment = new SpecificationFragment();
                Bundle data = new Bundle();
                data.putSerializable("items", mSpecifications);
                data.putSerializable("categories_id", mCategoriesId);
                data.putSerializable("categories_name", mCategoriesName);
                fragment.setArguments(data);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.specification_container,fragment);
                // commitAllowingStateLoss lets the commit go through even if the state has already
                // been saved.
                fragmentTransaction.commitAllowingStateLoss();
            } else{
                finish();
            }
        } else{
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
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(R.anim.page_enter_from_left, R.anim.page_exit_to_right);
        }
        return false;
    }

}
