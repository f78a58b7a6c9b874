/*
 * Shows the top-level category tree as a sticky, expandable list and routes taps to deeper
 * screens. It loads the tree with a homepage-categories request. Listeners are built once in
 * onCreate, attached to views in initView and dropped in onDestroy. The request result reaches
 * onSuccess and is filtered by removeUselessItem into mGroupList. The adapter holds mGroupList by
 * reference, so notifyDataSetChanged is enough to redraw. Header taps either toggle a section or
 * open a deals or category-menu screen, while item taps inside a section open the product list,
 * and the show* methods switch between the loading, error, empty and list states.
 */
package com.zalleren.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.zalleren.android.R;
import com.zalleren.android.model.Category;
import com.zalleren.android.model.CategoryTreeItem;
import com.zalleren.android.model.ProductListData;
import com.zalleren.android.model.VelaHomeCategoryTreeBean;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.category.HomepageCategoriesRequest;
import com.zalleren.android.ui.activity.CategoryTreeMenuActivity;
import com.zalleren.android.ui.activity.CategoryTreeMenuReUIActivity;
import com.zalleren.android.ui.activity.DealsActivity;
import com.zalleren.android.ui.activity.ProductListActivity;
import com.zalleren.android.ui.activity.RootActivity;
import com.zalleren.android.ui.activity.SearchActivity;
import com.zalleren.android.ui.adapter.CategoryTreeExpandItemAdapter;
import com.zalleren.android.ui.adapter.CategoryTreeExpandStickyLvAdapter;
import com.zalleren.android.ui.widget.LoadingInfoView;
import com.zalleren.android.ui.widget.actionBarWrapper.LightNavActionBarWrapper;
import com.zalleren.android.ui.widget.slideExpandablelistview.CategoryStickyExpandListView;
import com.zalleren.android.ui.widget.stickylistview.StickyListHeadersListView;
import com.zalleren.android.util.FileUtil;
import com.zalleren.android.util.Track;

import java.util.ArrayList;

/**
 * 品类页面
 *
 */
public class CategoryFragment extends HomeBaseFragment {
    private View mNoResultView;
    private LoadingInfoView mLoadingInfoView;

    private LoadingInfoView.RefreshListener mRefreshListener;
    private AdapterView.OnItemClickListener mOnCategoryTreeItemClickLsn;
    private StickyListHeadersListView.OnHeaderClickListener mOnHeaderClickListener;

    protected CategoryTreeExpandStickyLvAdapter mCategoryTreeExpandableLvAdapter;
    /**
     * Shared with the adapter by reference, so refreshFirstMenuCategory refills this same list
     * instead of replacing it, and the adapter sees the new rows.
     */
    protected ArrayList<CategoryTreeItem> mGroupList = new ArrayList<CategoryTreeItem>();
    protected CategoryStickyExpandListView mStickyListView;
    /**
     * Read once in onCreate and used only by header taps to choose between
     * CategoryTreeMenuReUIActivity and CategoryTreeMenuActivity.
     */
    private boolean isABreUI = false;
    private LightNavActionBarWrapper.IRightButtonClickListener mRightButtonClickListener;

    /**
     * Must run before onCreateView, because initView and initTitleBar hand these objects to the
     * views; onCreate calls it for that reason.
     */
    private void createListener() {
        mRefreshListener = new LoadingInfoView.RefreshListener() {
            @Override
            public void onRefresh() {
                // The retry button on the error view reruns the same first-level request.
                loadFirstListData();
            }
        };

        mOnCategoryTreeItemClickLsn = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click comes from a section's inner adapter; other adapter types are ignored,
                // and the bounds check keeps a stale position from throwing.
                BaseAdapter adapter = (BaseAdapter) parent.getAdapter();
                if(adapter instanceof CategoryTreeExpandItemAdapter) {
                    ArrayList<Category> categoryList = ((CategoryTreeExpandItemAdapter) adapter).getAllData();
                    if(categoryList != null && categoryList.size() > 0) {
                        if(position >= 0 && position < categoryList.size()) {
                            Category category = categoryList.get(position);
                            if(category != null) {
                                if(!"False".equalsIgnoreCase(category.is_parent)) {
                                }
                                // A non-null category at a valid position opens the product list
                                // through skipToProductList.
                                skipToProductList(category);
                            }
                        }
                    }
                }
            }

        };

        mOnHeaderClickListener = new StickyListHeadersListView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
                if(mStickyListView != null) {
                    // The header position is read back as the CategoryTreeItem group it belongs to
                    // in mGroupList.
                    CategoryTreeItem item = (CategoryTreeItem) mStickyListView.getItemAtPosition(itemPosition);
                    // Groups with third-level entries expand or collapse in place; groups without
                    // any navigate to another screen instead.
                    if(item.mThirdMenuList.size() > 0){
                        mStickyListView.performExpandToggleViewClick(l, header, itemPosition);
                    } else {
                        // These two cids open DealsActivity with only the group name as title and
                        // return before the menu screens.
                        if ("6829".equals(item.cid) || "9359".equals(item.cid)) {
                            Intent intent = new Intent(mContext, DealsActivity.class);
                            intent.putExtra("title", item.category_name);
                            startActivity(intent);
                            return;
                        }

                        // Both branches send the same title, cid and count extras; only the target
                        // activity differs, chosen by isABreUI.
                        if(isABreUI) {
                            Intent intent = new Intent(mContext, CategoryTreeMenuReUIActivity.class);
                            intent.putExtra("title", item.category_name);
                            intent.putExtra("cid", item.cid);
                            intent.putExtra("count" , item.category_count);
                            // Starting the activity and the slide animation go through the host
                            // activity, and both are skipped when the fragment is detached.
                            if(getActivity() != null) {
                                getActivity().startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.slide_right_to_left, R.anim.stay);
                            }
                        }

                        else {
                            Intent intent = new Intent(mContext, CategoryTreeMenuActivity.class);
                            intent.putExtra("title", item.category_name);
                            intent.putExtra("cid", item.cid);
                            intent.putExtra("count" , item.category_count);
                            if(getActivity() != null) {
                                getActivity().startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.slide_right_to_left, R.anim.stay);
                            }
                        }
                    }
                }
            }
        };

        mRightButtonClickListener = new LightNavActionBarWrapper.IRightButtonClickListener() {
            @Override
            public void onRightButtonClick() {
                Intent intent = new Intent(mContext , SearchActivity.class);
                startActivity(intent);
                Track.getSingleton().GAEventTrack(mContext, "categories", "search_button", "search", "品类页搜索按钮点击", null);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing stored value reads as false, so CategoryTreeMenuActivity is the default target
        // for header taps.
        isABreUI = FileUtil.loadBoolean("feature_ab_re_ui", false);
        createListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View fragmentView = inflater.inflate(R.layout.frg_category, container, false);
        initView(fragmentView);
        // The top margin matching the title bar height is set only when the host is a
        // RootActivity.
        if(mContext instanceof RootActivity) {
            ((RootActivity)mContext).setFrgContentMarginTopTitleBarHeight();
        }
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /** 加载数据 **/
        if(mGroupList.size() == 0) {
            // Loads only when mGroupList is empty, so a view recreated while the fragment still
            // holds its data reuses it instead of requesting again.
            loadFirstListData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Clears the listener references and the data, then lets the adapter release its resources
        // before the base teardown.
        mRefreshListener = null;
        mOnCategoryTreeItemClickLsn = null;
        mOnHeaderClickListener = null;
        mGroupList.clear();
        if(mCategoryTreeExpandableLvAdapter != null) {
            mCategoryTreeExpandableLvAdapter.releaseResource();
        }
        super.onDestroy();
    }

    private void initView(View fragmentView) {
        // The title bar is set up first and uses mRightButtonClickListener, which createListener
        // has already built in onCreate.
        initTitleBar();

        mNoResultView = fragmentView.findViewById(R.id.ll_noresult);

        mLoadingInfoView = fragmentView.findViewById(R.id.loading_info_view);
        mLoadingInfoView.setRefreshListener(mRefreshListener);

        mStickyListView = fragmentView.findViewById(R.id.sticky_expand_list_view);
        // The adapter outlives the view. On a recreated view, the existing adapter restores its
        // expanded view and the new list view is told which section was open, so the expansion
        // carries over.
        if(mCategoryTreeExpandableLvAdapter == null) {
            mCategoryTreeExpandableLvAdapter = new CategoryTreeExpandStickyLvAdapter(mContext, mGroupList);
        } else {
            mCategoryTreeExpandableLvAdapter.restoreExpandView();
            mStickyListView.setExpandSectionIndex(mCategoryTreeExpandableLvAdapter.getExpandSectionIndex());
        }
        // Item clicks inside sections are routed through the adapter, while header clicks are set
        // on the list view itself.
        mCategoryTreeExpandableLvAdapter.setOnItemClickListener(mOnCategoryTreeItemClickLsn);
        mStickyListView.setAdapter(mCategoryTreeExpandableLvAdapter);
        mStickyListView.setOnHeaderClickListener(mOnHeaderClickListener);
    }

    private void initTitleBar() {
        // When mLightNavActionBarWrapper is null, the title bar is left untouched.
        if (mLightNavActionBarWrapper == null) {
            return;
        }
        mLightNavActionBarWrapper.setLeftButtonVisible(View.VISIBLE);
        mLightNavActionBarWrapper.setLeftButtonImg(R.drawable.btn_left_sidebar);
        mLightNavActionBarWrapper.setTitleVisible(View.VISIBLE);
        mLightNavActionBarWrapper.setTitle(R.string.title_item_category);
        mLightNavActionBarWrapper.setRightButtonVisible(View.VISIBLE);
        mLightNavActionBarWrapper.setRightButtonImg(R.drawable.btn_search_icon_small);
        mLightNavActionBarWrapper.setOnRightButtonClickListener(mRightButtonClickListener);
    }

    /**
     * 加载第一级categories
     */
    protected void loadFirstListData() {
        // Shows the loading state before sending the request. This fragment is passed as the
        // callback, so the result comes back to its onSuccess or onFailure.
        showLoadingView();
        HomepageCategoriesRequest request = new HomepageCategoriesRequest(this);
        request.setHoursCache(2);
        String cid = "71";
        request.get(cid ,2);
    }
    protected void refreshFirstMenuCategory(VelaHomeCategoryTreeBean listBean) {
        ArrayList<CategoryTreeItem> dataList = listBean.mSecondMenuList;
        // Only mSecondMenuList from the bean is used. A null or empty list shows the no-result
        // view and leaves mGroupList unchanged.
        if(dataList != null && (dataList == null || dataList.size() > 0)) {
            mGroupList.clear();
            // removeUselessItem filters the bean's own list in place before its items are copied
            // into mGroupList.
            mGroupList.addAll(removeUselessItem(dataList));

            if(mCategoryTreeExpandableLvAdapter != null) {
                mCategoryTreeExpandableLvAdapter.notifyDataSetChanged();
            }

            if(mStickyListView != null) {
                // Scrolls back to the first group whenever new data is shown.
                mStickyListView.setSelection(0);
            }

            showResultView();
        } else {
            showNoResultView();
        }
    }

    /**
     * Drops each item whose cid contains a hyphen; for example, cids "12" and "12-3" leave only
     * "12". It removes from the passed list itself and returns that same list. Removal waits until
     * the scan ends, because removing during a for-each loop would throw
     * ConcurrentModificationException. If the scan throws, for instance on a null cid, the list
     * comes back with no removals.
     */
    protected ArrayList<CategoryTreeItem> removeUselessItem( ArrayList<CategoryTreeItem> list){
        ArrayList<CategoryTreeItem> tmpList = list;
        try {

            ArrayList<CategoryTreeItem> deleteList = new ArrayList<>();
            for (CategoryTreeItem item : tmpList) {
                if (item.cid.contains("-")) {
                    deleteList.add(item);
                }
            }

            tmpList.removeAll(deleteList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tmpList;
    }

    private void skipToProductList(Category item) {
        // The whole ProductListData object travels as the "data" extra, with mFromType set to
        // "category_type" and isNARROW set to false.
        ProductListData productListData = new ProductListData();
        productListData.mCId = item.cid;
        productListData.mTitle = item.category_name;
        productListData.mFromType = "category_type";
        productListData.isNARROW = false;
        Intent intent = new Intent(mContext, ProductListActivity.class);
        intent.putExtra("data", productListData);
        startActivity(intent);
    }


    @Override
    public void onSuccess(RequestType requestType, Object result) {
        try {
            switch (requestType) {
                case TYPE_VELAHOMEPAGECATEGORIES_GET:
                    if(result instanceof VelaHomeCategoryTreeBean) {
                        VelaHomeCategoryTreeBean bean = (VelaHomeCategoryTreeBean)result;
                        refreshFirstMenuCategory(bean);
                    }
                    break;
                default:
                    break;
            }
            // A fully handled result resets the retry counter.
            mRetryCount =0;
        } catch (Exception e) {
            // A failure while handling the result reloads up to two times before reporting it.
            // With mRetryCount at 0, the first exception reloads and sets it to 1, and the second
            // reloads and sets it to 2. The third resets it to 0 and calls onFailure with null,
            // which shows the error view.
            if(mRetryCount < 2){
                loadFirstListData();
                mRetryCount++;
            }else{
                mRetryCount =0;
                onFailure(requestType,null);
            }
        }
    }

    @Override
    public void onFailure(RequestType requestType, Object data) {
        // data is cast to String, so it must be a String or null; both the empty and non-empty
        // cases end in the error view.
        String error = (String) data;
        if(TextUtils.isEmpty(error)) {
            showErrorView(null);
        } else {
            showErrorView(error);
        }
    }


    /**
     * Each state method makes exactly one of the loading view, no-result view and list visible,
     * and all of them need initView to have run first.
     */
    private void showErrorView(final String msg){
        mLoadingInfoView.setVisibility(View.VISIBLE);
        mLoadingInfoView.showError(true);
        mNoResultView.setVisibility(View.GONE);
        mStickyListView.setVisibility(View.GONE);
    }

    protected void showLoadingView(){
        mLoadingInfoView.setVisibility(View.VISIBLE);
        mLoadingInfoView.showLoading();
        mNoResultView.setVisibility(View.GONE);
        mStickyListView.setVisibility(View.GONE);
    }

    protected void showResultView(){
        mLoadingInfoView.setVisibility(View.GONE);
        mNoResultView.setVisibility(View.GONE);
        mStickyListView.setVisibility(View.VISIBLE);
    }

    protected void showNoResultView() {
        mLoadingInfoView.setVisibility(View.GONE);
        mNoResultView.setVisibility(View.VISIBLE);
        mStickyListView.setVisibility(View.GONE);
    }
}
