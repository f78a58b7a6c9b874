package com.zalleren.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.ui.fragment.ProductListReUIWaterfallFragment;

/**
 * Category page of the re-UI A/B variant (extras "title", "cid"): a ProductListReUIWaterfallFragment
 * under a title bar that scrolls away with the list.
 */
public class CategoryTreeMenuReUIActivity extends SwipeBackBaseActivity {

    private AppBarLayout mAppBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_tree_menu_re_ui);
        mAppBarLayout = findViewById(R.id.category_re_ui_app_bar);
        ((TextView) findViewById(R.id.catalogue_title)).setText(getIntent().getCharSequenceExtra("title"));
        findViewById(R.id.catalogue_back).setOnClickListener(mBackListener1);
        findViewById(R.id.catalogue_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CategoryTreeMenuReUIActivity.this, SearchActivity.class));
            }
        });
        ProductListReUIWaterfallFragment fragment = new ProductListReUIWaterfallFragment();
        fragment.setCid(getIntent().getStringExtra("cid"));
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.catalogue_content, fragment).commitAllowingStateLoss();
    }

    /** Brings the title bar back, e.g. when the list jumps to its top. */
    public void showAppBarLayout() {
        mAppBarLayout.setExpanded(true, true);
    }
}
