package com.zalleren.android.ui.activity;

import android.os.Bundle;

import com.zalleren.android.util.AnimationUtil;

/**
 * Screen whose content slides up from the bottom when it opens.
 */
public class TranslateAnimationActivity extends BaseActivity {

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        findViewById(android.R.id.content).startAnimation(AnimationUtil.moveToViewLocation());
    }
}
