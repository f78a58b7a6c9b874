/*
 * Shows the full category list inside a titled screen whose search button leads to SearchActivity.
 */
package com.zalleren.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.ui.fragment.FlashCategoryFragment;

/**
 * All categories (drawer entry): a FlashCategoryFragment (sticky expandable list) under a title
 * bar with search.
 */
public class CategoriesMainActivity extends SwipeBackBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalogue_titled);
        ((TextView) findViewById(R.id.catalogue_title)).setText(R.string.menu_categories);
        findViewById(R.id.catalogue_back).setOnClickListener(mBackListener1);
        // Search opens on top of this screen, which stays in the back stack.
        findViewById(R.id.catalogue_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CategoriesMainActivity.this, SearchActivity.class));
            }
        });
        // replace puts a new FlashCategoryFragment in the container on every onCreate, including a
        // recreation, so a fragment the system restored there is swapped for a fresh one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.catalogue_content, new FlashCategoryFragment()).commitAllowingStateLoss();
    }
}
