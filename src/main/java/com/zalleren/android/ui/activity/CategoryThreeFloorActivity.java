/*
 * Shows one category's page: the title comes from the intent, and the content is a fragment given
 * the intent's cid.
 */
package com.zalleren.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.ui.fragment.CategoryThreeFloorWaterfallFragment;

/**
 * Second-level category page (extras "title", "cid"): its third-level tiles above its products,
 * in a CategoryThreeFloorWaterfallFragment.
 */
public class CategoryThreeFloorActivity extends SwipeBackBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalogue_titled);
        ((TextView) findViewById(R.id.catalogue_title)).setText(getIntent().getCharSequenceExtra("title"));
        findViewById(R.id.catalogue_back).setOnClickListener(mBackListener1);
        // Search opens on top of this page, which stays in the back stack.
        findViewById(R.id.catalogue_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CategoryThreeFloorActivity.this, SearchActivity.class));
            }
        });
        CategoryThreeFloorWaterfallFragment fragment = new CategoryThreeFloorWaterfallFragment();
        // The cid is handed over through a setter, not through arguments, before the fragment is
        // added. Because onCreate replaces the fragment each time, a recreated screen gets a new
        // fragment with the cid set again.
        fragment.setCid(getIntent().getStringExtra("cid"));
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.catalogue_content, fragment).commitAllowingStateLoss();
    }
}
