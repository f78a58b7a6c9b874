package com.zalleren.android.ui.activity;

import android.os.Bundle;

import com.zalleren.android.ui.fragment.SearchFragment;

/**
 * Keyword search screen: the SearchFragment fills the window and its back button closes it.
 */
public class SearchActivity extends SwipeBackBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SearchFragment()).commitAllowingStateLoss();
    }
}
