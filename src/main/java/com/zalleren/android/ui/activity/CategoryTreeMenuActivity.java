package com.zalleren.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.ui.fragment.CategoryTreeMenuWaterfallFragment;

/**
 * Top-level category page (extras "title", "cid", optional "count"): its sub-category tiles above
 * its products, in a CategoryTreeMenuWaterfallFragment.
 */
public class CategoryTreeMenuActivity extends SwipeBackBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalogue_titled);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.catalogue_title)).setText(intent.getCharSequenceExtra("title"));
        findViewById(R.id.catalogue_back).setOnClickListener(mBackListener1);
        findViewById(R.id.catalogue_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CategoryTreeMenuActivity.this, SearchActivity.class));
            }
        });
        CategoryTreeMenuWaterfallFragment fragment = new CategoryTreeMenuWaterfallFragment();
        fragment.setCid(intent.getStringExtra("cid"));
        // Callers put "count" as a String or an int; the fragment reads it as a String.
        Object count = intent.getExtras() == null ? null : intent.getExtras().get("count");
        Bundle args = new Bundle();
        args.putString("count", count == null ? null : String.valueOf(count));
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.catalogue_content, fragment).commitAllowingStateLoss();
    }
}
