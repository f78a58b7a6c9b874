/*
 * Loads the tree under one category and lets the user pick a sub-category, which is returned to
 * the caller. loadTree sends the request and onSuccess hands the tree to showTree, which marks the
 * current choice and builds the adapter. Both click paths end in pick, which records the choice on
 * the shared tree, sets the result and finishes. A failed load shows an error view whose refresh
 * runs loadTree again.
 */
package com.zalleren.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.model.Category;
import com.zalleren.android.model.CategoryTreeBean;
import com.zalleren.android.model.CategoryTreeItem;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.category.CategoryTreeRequest;
import com.zalleren.android.ui.adapter.CategoryTreeExpandStickyLvAdapter;
import com.zalleren.android.ui.widget.LoadingInfoView;
import com.zalleren.android.ui.widget.slideExpandablelistview.CategoryStickyExpandListView;
import com.zalleren.android.ui.widget.stickylistview.StickyListHeadersListView;

/**
 * Picks a sub-category of category "cid" (extras "cid", "title"; optional "category", the current
 * choice, which is highlighted). Returns RESULT_OK with the chosen Category as "category".
 */
public class CategoriesFilterActivity extends SwipeBackBaseActivity {

    private String mCid;
    /**
     * The loaded tree, null until the first successful load. It also holds the current choice that
     * the adapter highlights.
     */
    private CategoryTreeBean mCategoryTreeBeen;
    private CategoryTreeExpandStickyLvAdapter mAdapter;
    private CategoryStickyExpandListView mListView;
    private LoadingInfoView mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories_filter);
        mCid = getIntent().getStringExtra("cid");
        ((TextView) findViewById(R.id.catalogue_title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.catalogue_back).setOnClickListener(mBackListener1);
        findViewById(R.id.catalogue_search).setVisibility(View.GONE);
        mListView = findViewById(R.id.categories_filter_list);
        mListView.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition,
                                      long headerId, boolean currentlySticky) {
                CategoryTreeItem item = (CategoryTreeItem) mListView.getItemAtPosition(itemPosition);
                // A header with third-level children only expands or collapses. A header without
                // children is itself the choice, so a Category is built from its cid and name.
                if (item.mThirdMenuList.size() > 0) {
                    mListView.performExpandToggleViewClick(l, header, itemPosition);
                } else {
                    Category category = new Category();
                    category.cid = item.cid;
                    category.category_name = item.category_name;
                    pick(item, category);
                }
            }
        });
        mLoadingView = findViewById(R.id.categories_filter_loading);
        mLoadingView.setRefreshListener(new LoadingInfoView.RefreshListener() {
            @Override
            public void onRefresh() {
                loadTree();
            }
        });
        loadTree();
    }

    /** The tree with the current choice, read by CategoryTreeExpandItemAdapter to highlight it. */
    public CategoryTreeBean getmCategoryTreeBeen() {
        return mCategoryTreeBeen;
    }

    private void loadTree() {
        // Each call, whether first load or retry, builds a new request and shows the loading view
        // until onSuccess or onFailure.
        mLoadingView.showLoading();
        CategoryTreeRequest request = new CategoryTreeRequest(this);
        request.setHoursCache(2);
        request.get(mCid, 2);
    }

    private void showTree(CategoryTreeBean bean) {
        mCategoryTreeBeen = bean;
        // The caller's current choice may be absent. The second-level item whose third-level list
        // contains it, by Category equality, becomes the current section, and the last match wins.
        // With no match, current_select_treeitem keeps the value the tree came with.
        bean.current_select_category = (Category) getIntent().getSerializableExtra("category");
        for (CategoryTreeItem item : bean.mSecondMenuList) {
            if (item.mThirdMenuList.contains(bean.current_select_category)) {
                bean.current_select_treeitem = item;
            }
        }
        mAdapter = new CategoryTreeExpandStickyLvAdapter(this, bean);
        mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row belongs to the expanded section, whose index selects the parent
                // item. An index outside mSecondMenuList drops the tap.
                int group = mAdapter.getExpandSectionIndex();
                if (group >= 0 && group < mCategoryTreeBeen.mSecondMenuList.size()) {
                    pick(mCategoryTreeBeen.mSecondMenuList.get(group),
                            (Category) parent.getAdapter().getItem(position));
                }
            }
        });
        mListView.setAdapter(mAdapter);
        mLoadingView.hide();
    }

    private void pick(CategoryTreeItem item, Category category) {
        mCategoryTreeBeen.current_select_treeitem = item;
        mCategoryTreeBeen.current_select_category = category;
        mAdapter.notifyDataSetChanged();
        setResult(RESULT_OK, new Intent().putExtra("category", category));
        finish();
    }

    @Override
    protected void onDestroy() {
        // The adapter exists only after a tree was shown, so a screen closed while still loading
        // skips the release.
        if (mAdapter != null) {
            mAdapter.releaseResource();
        }
        super.onDestroy();
    }

    @Override
    public void onSuccess(RequestType requestType, Object response) {
        // super hides the progress dialog. Only a category tree response is shown; other results
        // are ignored.
        super.onSuccess(requestType, response);
        if (requestType == RequestType.TYPE_CATEGORIES_TREE_GET && response instanceof CategoryTreeBean) {
            showTree((CategoryTreeBean) response);
        }
    }

    @Override
    public void onFailure(RequestType requestType, Object response) {
        // Unlike BaseActivity's version, this shows no toast. The loading view shows the error and
        // offers the retry set up in onCreate.
        hideProgressBar();
        mLoadingView.showError(true);
    }
}
