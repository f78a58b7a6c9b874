/*
 * Shows one category's products in a waterfall fragment, lets the user pick a sort or toggle
 * attribute filters, then reloads that fragment from page one. onCreate builds both panels before
 * the fragment, because creating the fragment also requests the filter groups. Their reply reaches
 * setNarrowGroups through onSuccess and needs the filter adapter and button. mNarrowList holds the
 * filter state: panel taps and Reset flip is_selected flags in it, and only Done or a sort tap
 * pass it and the sort to the fragment again. The sort list and filter panel are never open
 * together, and Back closes them before leaving.
 */
package com.zalleren.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.model.NarrowCategory;
import com.zalleren.android.model.NarrowSearchResult;
import com.zalleren.android.model.ProductListData;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.narrowSearch.NarrowSearchRequest;
import com.zalleren.android.request.system.SysSortsRequest.SortItem;
import com.zalleren.android.ui.adapter.NarrowSearchExpandStickyLvAdapter;
import com.zalleren.android.ui.adapter.SortSelectAdapter;
import com.zalleren.android.ui.fragment.ProductListWaterfallFragment;
import com.zalleren.android.ui.widget.slideExpandablelistview.NarrowSearchStickyExpandListView;
import com.zalleren.android.ui.widget.stickylistview.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Product list of one category (extra "data": ProductListData) with a sort list and an attribute
 * filter panel. Extra "INTENTCATEGORY" (NarrowCategory) opens the list already filtered by it.
 */
public class ProductListActivity extends SwipeBackBaseActivity implements View.OnClickListener {

    /** Sort codes offered; SortSelectAdapter supplies their labels. */
    private static final String[] SORT_CODES = {"2d", "6d", "5d", "4a"};

    protected ProductListData mData;
    protected TextView mTitle;
    protected SortSelectAdapter mSortAdapter;
    /**
     * Final, so it is emptied and refilled in place rather than replaced; the adapter and the
     * fragment are both given this list.
     */
    protected final ArrayList<NarrowCategory> mNarrowList = new ArrayList<NarrowCategory>();
    private ProductListWaterfallFragment mListFragment;
    /**
     * Null until the user taps a sort row.
     */
    private String mSortCode;
    private View mFilterButton;
    private ListView mSortList;
    private View mFilterPanel;
    private NarrowSearchStickyExpandListView mFilterList;
    private NarrowSearchExpandStickyLvAdapter mNarrowAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the "data" extra there is nothing to list, so the screen closes before any view
        // or adapter is set up.
        mData = (ProductListData) getIntent().getSerializableExtra("data");
        if (mData == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_product_list);
        mTitle = findViewById(R.id.catalogue_title);
        mTitle.setText(mData.mTitle);
        findViewById(R.id.catalogue_back).setOnClickListener(mBackListener1);
        findViewById(R.id.catalogue_search).setOnClickListener(this);
        findViewById(R.id.product_list_sort).setOnClickListener(this);
        mFilterButton = findViewById(R.id.product_list_filter);
        mFilterButton.setOnClickListener(this);
        findViewById(R.id.product_list_filter_reset).setOnClickListener(this);
        findViewById(R.id.product_list_filter_done).setOnClickListener(this);
        // Both panels must exist before the fragment is created, since the filter groups it
        // requests end in setNarrowGroups, which uses mNarrowAdapter and mFilterButton.
        initSortList();
        initFilterPanel();
        // The preset group is added before the fragment is built so the first load already uses
        // it; when groups arrive, its selected values stay selected if the same group and key come
        // back.
        NarrowCategory preset = (NarrowCategory) getIntent().getSerializableExtra("INTENTCATEGORY");
        if (preset != null) {
            mNarrowList.add(preset);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.catalogue_content, createListFragment()).commitAllowingStateLoss();
    }

    /** Used by the product adapters: only category lists count as category pages. */
    public boolean isTypeCategory() {
        return "category_type".equals(mData.mFromType);
    }

    protected Fragment createListFragment() {
        mListFragment = new ProductListWaterfallFragment();
        mListFragment.setCategoryId(mData.mCId);
        mListFragment.setParams(mData.mCId, mData.mFromType, mData.endtimes);
        mListFragment.updataNarrowCategory(mNarrowList);
        loadNarrowGroups(mData.mCId);
        return mListFragment;
    }

    /** Applies the chosen sort and filters to the list and loads it again from page one. */
    protected void reloadList(String sortCode, int sortPos) {
        // sortCode may be null when no row was tapped; sortPos is then the highlighted default
        // row.
        mListFragment.updataSort(sortCode, sortPos);
        mListFragment.updataNarrowCategory(mNarrowList);
        mListFragment.loadListData(true);
    }

    /** Asks narrow search for the category's filter groups (one product, its groups only). */
    protected void loadNarrowGroups(String cid) {
        // The reply is handled in onSuccess, which passes the groups of a NarrowSearchResult to
        // setNarrowGroups.
        new NarrowSearchRequest(this).get(cid, 1, 1, null, "6d", false, null);
    }

    /** Selects the sort code that is in force when the user has not picked one. */
    protected void selectDefaultSort(String code) {
        // A code not in SORT_CODES leaves the highlighted row unchanged; "2d" highlights row 0,
        // "6d" row 1.
        for (int i = 0; i < SORT_CODES.length; i++) {
            if (SORT_CODES[i].equals(code)) {
                mSortAdapter.setmSelectPos(i);
            }
        }
        mSortAdapter.notifyDataSetChanged();
        // The default is only highlighted, not stored, so a reload from the filter panel passes a
        // null code with the highlighted position.
        mSortCode = null;
    }

    /** Shows new filter groups, keeping the values already selected in the same group. */
    protected void setNarrowGroups(ArrayList<NarrowCategory> groups) {
        // Selections are remembered as group, "|", value key: group "color" with key "12" gives
        // "color|12".
        HashSet<String> selected = new HashSet<String>();
        for (NarrowCategory group : mNarrowList) {
            for (NarrowCategory value : group.subItemList) {
                if (value.is_selected) {
                    selected.add(group.group + "|" + value.key);
                }
            }
        }
        // A null groups argument just empties the panel.
        mNarrowList.clear();
        if (groups != null) {
            for (NarrowCategory group : groups) {
                for (NarrowCategory value : group.subItemList) {
                    // |= keeps values the new data already marks selected; earlier selections can
                    // turn a value on, never off.
                    value.is_selected |= selected.contains(group.group + "|" + value.key);
                }
                updateGroupSelection(group);
                mNarrowList.add(group);
            }
        }
        mNarrowAdapter.notifyDataSetChanged();
        // With no groups there is nothing to filter, so the button is removed from the layout.
        mFilterButton.setVisibility(mNarrowList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private static void updateGroupSelection(NarrowCategory group) {
        // Three values with two selected end as is_selected true and count "2"; none selected
        // gives false and "0".
        int count = 0;
        for (NarrowCategory value : group.subItemList) {
            if (value.is_selected) {
                count++;
            }
        }
        group.is_selected = count > 0;
        group.count = String.valueOf(count);
    }

    private void initSortList() {
        ArrayList<SortItem> items = new ArrayList<SortItem>();
        for (String code : SORT_CODES) {
            items.add(new SortItem("", code));
        }
        mSortAdapter = new SortSelectAdapter(this, items);
        // Search lists default to "2d", all others to "6d"; only the adapter is touched, so this
        // runs before mSortList is found.
        selectDefaultSort("search".equals(mData.mFromType) ? "2d" : "6d");
        mSortList = findViewById(R.id.product_list_sort_list);
        mSortList.setAdapter(mSortAdapter);
        mSortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSortAdapter.setmSelectPos(position);
                mSortAdapter.notifyDataSetChanged();
                // Storing the code lets later filter reloads keep this sort.
                mSortCode = mSortAdapter.getmSelectCode();
                mSortList.setVisibility(View.GONE);
                // The products reload at once with the new sort and the current filters.
                reloadList(mSortCode, position);
            }
        });
    }

    private void initFilterPanel() {
        mFilterPanel = findViewById(R.id.product_list_filter_panel);
        mFilterList = findViewById(R.id.product_list_filter_list);
        mNarrowAdapter = new NarrowSearchExpandStickyLvAdapter(this, mNarrowList);
        mNarrowAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A value row belongs to the expanded group; without a valid expanded group the
                // tap is ignored.
                int groupIndex = mNarrowAdapter.getExpandSectionIndex();
                if (groupIndex < 0 || groupIndex >= mNarrowList.size()) {
                    return;
                }
                NarrowCategory group = mNarrowList.get(groupIndex);
                NarrowCategory value = group.subItemList.get(position);
                // Toggling only changes the panel; the list reloads when Done is tapped.
                value.is_selected = !value.is_selected;
                updateGroupSelection(group);
                mNarrowAdapter.notifyDataSetChanged();
            }
        });
        mFilterList.setAdapter(mNarrowAdapter);
        mFilterList.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition,
                                      long headerId, boolean currentlySticky) {
                // Tapping a sticky header expands or collapses its group.
                mFilterList.performExpandToggleViewClick(l, header, itemPosition);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.catalogue_search:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            case R.id.product_list_sort:
                // Opening one panel always closes the other, so at most one is visible.
                mFilterPanel.setVisibility(View.GONE);
                mSortList.setVisibility(mSortList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.product_list_filter:
                mSortList.setVisibility(View.GONE);
                mFilterPanel.setVisibility(mFilterPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.product_list_filter_reset:
                // Reset unselects every value and zeroes each group's count but does not reload;
                // Done does.
                for (NarrowCategory group : mNarrowList) {
                    for (NarrowCategory value : group.subItemList) {
                        value.is_selected = false;
                    }
                    updateGroupSelection(group);
                }
                mNarrowAdapter.notifyDataSetChanged();
                break;
            case R.id.product_list_filter_done:
                mFilterPanel.setVisibility(View.GONE);
                reloadList(mSortCode, mSortAdapter.getmSelectPos());
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes whichever panel is open and leaves the screen only when neither is.
        if (mSortList.getVisibility() == View.VISIBLE || mFilterPanel.getVisibility() == View.VISIBLE) {
            mSortList.setVisibility(View.GONE);
            mFilterPanel.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The adapter is null when onCreate finished early for missing data.
        if (mNarrowAdapter != null) {
            mNarrowAdapter.releaseResource();
        }
        super.onDestroy();
    }

    @Override
    public void onSuccess(RequestType requestType, Object response) {
        super.onSuccess(requestType, response);
        // Both the request type and the class are checked before the cast.
        if (requestType == RequestType.TYPE_NS_DETAIL_GET && response instanceof NarrowSearchResult) {
            setNarrowGroups(((NarrowSearchResult) response).resultList);
        }
    }

    @Override
    public void onFailure(RequestType requestType, Object response) {
        // Without filter groups the filter button stays hidden; the list shows its own errors.
        hideProgressBar();
    }
}
