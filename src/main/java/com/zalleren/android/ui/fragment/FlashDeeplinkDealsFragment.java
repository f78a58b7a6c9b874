/*
 * Hosts a three-tab deals pager that lists flash-sale promotions for one category id taken from
 * the arguments, with a title popup for switching category. The category id in mCid drives each
 * promotion request, and results arrive through onSuccess and onFailure keyed by RequestType. A
 * loaded PromotionData is kept in pData and pushed to the selected tab at once; other tabs receive
 * it from the page-change listener when they are selected. Switching category or changing language
 * clears pData and every tracked page before reloading. The action bar is driven through either
 * mLightNavActionBarWrapper or mOnActionBarUiChangeListener, and both are updated in turn whenever
 * either is set.
 */
package com.zalleren.android.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.zalleren.android.R;
import com.zalleren.android.application.BoxApplication;
import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.match.MatchInterfaceFactory;
import com.zalleren.android.model.Category;
import com.zalleren.android.model.CategoryMenuListBean;
import com.zalleren.android.model.PromotionData;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.category.CategoryDataRequest;
import com.zalleren.android.request.flashSales.FlashSalesDetailRequest;
import com.zalleren.android.ui.activity.FlashDeeplinkDealsActivity;
import com.zalleren.android.ui.activity.RootActivity;
import com.zalleren.android.ui.activity.SearchActivity;
import com.zalleren.android.ui.adapter.DealsPopupMenuListViewAdapter;
import com.zalleren.android.ui.widget.LoadingInfoView;
import com.zalleren.android.ui.widget.actionBarWrapper.LightNavActionBarWrapper;
import com.zalleren.android.ui.widget.pagerindicator.TabPageIndicator;
import com.zalleren.android.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Also handles the right action-bar button, which opens the search screen.
 */
public class FlashDeeplinkDealsFragment extends HomeBaseFragment implements LightNavActionBarWrapper.IRightButtonClickListener {

    private final static ILogger logger = LoggerFactory.getLogger("DealsFragment");

    private TabPageIndicator mIndicator;
    private ViewPager mViewPager;
    /**
     * String resource ids for the tab titles, one per page; its size is the pager's page count,
     * which is three after onCreate.
     */
    private List<Integer> mTitleList = new ArrayList<>();
    private DealsPagerAdapter mViewPagerAdapter;
    private PopupWindow mPopupPannel;
    private ListView mPopWindowListView;
    /**
     * Last promotion result for mCid, or null while loading, after a failure, or after a category
     * switch; shared by every tab.
     */
    private PromotionData pData;
    /**
     * Pages keyed by their pager position, filled by both getItem and instantiateItem so pages the
     * FragmentManager restores are found too.
     */
    private ArrayMap<Integer, DealsPagerFragment> mFragments = new ArrayMap<>();

    private String mCid;
    private String mTitle;
    /**
     * True from loadPromotion until a normal or detail promotion request succeeds or fails; lets a
     * tab selected meanwhile show loading rather than an error.
     */
    private boolean mIsLoadingPromotionData;
    private FlashDeeplinkDealsActivity.OnActionBarUiChangeListener mOnActionBarUiChangeListener;

    /**
     * Registers mReceiver for the language-change action; the matching unregister is in onDestroy,
     * so the receiver lives as long as the fragment, not its view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTitleList.add(R.string.deals_tab_today);
        mTitleList.add(R.string.deals_tab_new_arrivals);
        mTitleList.add(R.string.yesterday);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mCid = bundle.getString("cid");
            mTitle = bundle.getString("title");
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.change.language");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        BoxApplication.getLocalBroadcastManager().registerReceiver(mReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_flash_deeplink_deals, container, false);
        return view;
    }

    /**
     * Builds the pager before any request is sent, because the result handlers read mIndicator and
     * mViewPagerAdapter. When the view is recreated while pData is still held, the promotion
     * request is skipped and pages get the kept data on selection.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mContext instanceof RootActivity) {
            ((RootActivity) mContext).isShowTableMenuView(true);
        }
        initTitleView();
        initPagerView(view);
        loadCategoryTitle(mCid);

        if (pData == null) {
            // 请求数据
            loadPromotion();
        }

    }

    /**
     * Sends a category-name request for cid using setHoursCache(2); the fragment itself receives
     * the result callbacks.
     */
    private void loadCategoryTitle(String cid) {
        CategoryDataRequest request = new CategoryDataRequest(this);
        request.setHoursCache(2);
        request.get(cid, "category_name");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Dismisses and drops the popup so it does not outlive the view, and detaches the indicator
     * listener; setTitleDrawableRight(0) clears the arrow set by initPopupWindowView.
     */
    @Override
    public void onDestroyView() {
        if (mContext instanceof RootActivity) {
            ((RootActivity) mContext).isShowTableMenuView(false);
        }
        if (mLightNavActionBarWrapper != null) {
            mLightNavActionBarWrapper.setTitleDrawableRight(0);
        }
        if (mPopupPannel != null) {
            mPopupPannel.dismiss();
            mPopupPannel = null;
        }
        if (mIndicator != null) {
            mIndicator.removeAllViews();
            mIndicator.setOnPageChangeListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        BoxApplication.getLocalBroadcastManager().unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Three pages with an offscreen limit of 2 means all pages stay attached once created; the
     * indicator starts on tab 0 and forwards page changes to mOnPageChangeListener.
     */
    private void initPagerView(View view) {
        mViewPager = view.findViewById(R.id.view_pager);
        int defaultIndex = 0;
        mViewPagerAdapter = new DealsPagerAdapter(getChildFragmentManager());
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(mViewPagerAdapter);
        mIndicator = view.findViewById(R.id.indicator);
        mIndicator.setOnPageChangeListener(mOnPageChangeListener);
        mIndicator.setViewPager(mViewPager, defaultIndex);

    }

    /**
     * Must be set before onViewCreated for initTitleView to show the argument title; later
     * callbacks check it for null each time.
     */
    public void setOnActionBarUiChangeListener(FlashDeeplinkDealsActivity.OnActionBarUiChangeListener listener) {
        this.mOnActionBarUiChangeListener = listener;
    }

    /**
     * Shows the argument title only when one was passed and a listener is set; otherwise the title
     * stays as it is.
     */
    private void initTitleView() {
        if (!TextUtils.isEmpty(mTitle) && mOnActionBarUiChangeListener != null) {
            mOnActionBarUiChangeListener.setTitle(mTitle);
            mOnActionBarUiChangeListener.setTitleVisible(View.VISIBLE);
        }
    }

    /**
     * Adds the down-arrow and title click handler to whichever action bar targets exist, skipped
     * while hidden, then builds the popup. The list view must exist before refreshCategoryData
     * runs, which is why the menu result calls this first.
     */
    private void initPopupWindowView() {
        if (mLightNavActionBarWrapper != null) {
            if (!isHidden()) {
                mLightNavActionBarWrapper.setTitleDrawableVisible(View.VISIBLE);
                mLightNavActionBarWrapper.setTitleDrawableRight(R.drawable.ic_title_arrow_down);
                mLightNavActionBarWrapper.setOnCenterTextClickListener(mOnTitleClickListener);
            }
        }
        if(mOnActionBarUiChangeListener != null){
            if(!isHidden()){
                mOnActionBarUiChangeListener.setTitleDrawableVisible(View.VISIBLE);
                mOnActionBarUiChangeListener.setTitleDrawableRight(R.drawable.ic_title_arrow_down);
                mOnActionBarUiChangeListener.setOnCenterTextClickListener(mOnTitleClickListener);
            }
        }


        RelativeLayout mPopupLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                R.layout.popup_flash_deals_menu, null);
        mPopWindowListView = mPopupLayout.findViewById(R.id.popmenu_listview);
        // Popup is 60% of screen width, e.g. 1080 px wide gives (int)(648.0) = 648 px.
        int popWindowWidth = (int) (AppUtil.getScreenWidth() * 0.6);
        mPopupPannel = new PopupWindow(mPopupLayout, popWindowWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupPannel.setTouchable(true);
        mPopupPannel.setOutsideTouchable(true);
        // A background drawable is set, even an empty one, because older platform versions only
        // dismiss a popup on outside touch when it has a background.
        mPopupPannel.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        // Restores the down arrow however the popup closes: item click, outside touch or back.
        mPopupPannel.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mLightNavActionBarWrapper != null) {
                    mLightNavActionBarWrapper.setTitleDrawableRight(R.drawable.ic_title_arrow_down);
                }
                if(mOnActionBarUiChangeListener != null){
                    mOnActionBarUiChangeListener.setTitleDrawableRight(R.drawable.ic_title_arrow_down);
                }
            }
        });
    }

    /**
     * mCid must change before loadPromotion, which sends the request with it. Each tracked page
     * then gets the new id, loses its data and shows loading until the result arrives.
     */
    private void switchDealsCategory(String cid) {

        mCid = cid;
        clearPromotionData();
        // 请求数据
        loadPromotion();
        for (int i = 0; i < mFragments.size(); i++) {
            DealsPagerFragment frgment = mViewPagerAdapter.getFragment(i);
            if (frgment != null) {
                frgment.setCid(mCid);
                frgment.setPromotionData(null);
                frgment.showLoadingView();
            }
        }
    }

    /**
     * Feeds only the selected tab; the others were cleared by clearPromotionData and pick up pData
     * in onPageSelected.
     */
    private void refreshPromotionData(Object result) {
        DealsPagerFragment frgment = mViewPagerAdapter.getFragment(mIndicator.getSelectedTabIndex());
        if (frgment != null) {
            frgment.refreshData(result, true);
        }
    }

    /**
     * Does nothing when pData is already null. Otherwise empties the three lists, drops the
     * reference and nulls each tracked page's data, so onPageSelected sees getPromotionData() ==
     * null and pushes the next result.
     */
    private void clearPromotionData() {
        if (pData != null) {
            pData.current_sales_list.clear();
            pData.ending_soon_list.clear();
            pData.yesterday_list.clear();
            pData = null;
            for (int i = 0; i < mFragments.size(); i++) {
                DealsPagerFragment frgment = mFragments.valueAt(i);
                if (frgment != null) {
                    frgment.setPromotionData(null);
                }
            }
        }
    }

    /**
     * The flag is raised before the request so a tab selected while waiting shows the loading
     * view.
     */
    public void loadPromotion() {
        mIsLoadingPromotionData = true;
        FlashSalesDetailRequest rd = new FlashSalesDetailRequest(this);
        rd.get(mCid);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the language-change action is acted on, matching the filter built in onCreate.
            if (intent.getAction().equals("action.change.language")) {
                onLanguageChange();
            }
        }
    };

    /**
     * Marks mCid as the selected entry; with more than 7 entries the list height is capped to 7
     * rows so the popup scrolls instead of growing.
     */
    private void refreshCategoryData(ArrayList<Category> list) {

        DealsPopupMenuListViewAdapter mPopupMenuListViewAdapter = new DealsPopupMenuListViewAdapter(mContext, list);

        if (mPopWindowListView != null) {
            mPopupMenuListViewAdapter.setSelectedCid(mCid);
            mPopWindowListView.setAdapter(mPopupMenuListViewAdapter);
            if (mPopupMenuListViewAdapter.getCount() > 7) {
                setListViewHeightBasedOnChild(mPopWindowListView, 7);
            }
            mPopWindowListView.setOnItemClickListener(mOnCategoryItemClickListener);
        }
    }

    /**
     * Returns -1 without changes when the list has no adapter. Each of the first visibleItemCount
     * rows is built and measured with an unspecified spec, then dividers are added: 7 rows of 48
     * px with a 1 px divider give 336 + 7 = 343 px. The returned value excludes dividers.
     */
    private int setListViewHeightBasedOnChild(ListView listview, int visibleItemCount) {
        BaseAdapter listAdapter = (BaseAdapter) listview.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return -1;
        }

        int totalHeight = 0;
        for (int i = 0; i < visibleItemCount; i++) {
            View listItem = listAdapter.getView(i, null, listview);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listview.getLayoutParams();
        params.height = totalHeight + (listview.getDividerHeight() * visibleItemCount);
        listview.setLayoutParams(params);
        return totalHeight;
    }

    /**
     * A null result is ignored for every request type.
     */
    @Override
    public void onSuccess(RequestType requestType, Object result) {
        if (result == null) {
            return;
        }
        switch (requestType) {
            // The all-events entry is inserted at index 0 after the popup is built, so position 0
            // in the item click listener always means all events.
            case TYPE_FLASHSALE_MENU_GET:
                if (result instanceof CategoryMenuListBean) {
                    CategoryMenuListBean bean = (CategoryMenuListBean) result;
                    ArrayList<Category> categoryList = bean.mMenuList;
                    if (categoryList != null && categoryList.size() > 0) {
                        initPopupWindowView();
                        Category allEventItem = new Category();
                        allEventItem.cid = MatchInterfaceFactory.getMatchInterface().getDealsCid();
                        allEventItem.display_text = getString(R.string.deals_all_events);
                        categoryList.add(0, allEventItem);
                        refreshCategoryData(categoryList);
                    }
                }
                break;
            case TYPE_CATEGORY_MENU_GET:
                if (result instanceof CategoryMenuListBean) {
                    CategoryMenuListBean bean = (CategoryMenuListBean) result;
                    if (bean != null && bean.mMenuList != null && bean.mMenuList.size() > 0) {
                        // The first menu entry's category_name becomes the title; it is applied
                        // only through the listener, not the wrapper.
                        mTitle = bean.mMenuList.get(0).category_name;
                        if (!TextUtils.isEmpty(mTitle) && mOnActionBarUiChangeListener != null) {

                            mOnActionBarUiChangeListener.setTitle(mTitle);
                            mOnActionBarUiChangeListener.setTitleVisible(View.VISIBLE);
                        }
                    }
                }
                break;
            case TYPE_FLASHSALE_PROMOTION_GET:
                // Same handling as the detail case: stop loading, drop the old data and tracked
                // page data, then show the new data on the selected tab.
                if (result instanceof PromotionData) {
                    mIsLoadingPromotionData = false;
                    clearPromotionData();
                    pData = (PromotionData) result;
                    refreshPromotionData(result);
                }
                break;
            case TYPE_FLASHSALE_DETAIL_GET:
                if (result instanceof PromotionData) {
                    mIsLoadingPromotionData = false;
                    clearPromotionData();
                    pData = (PromotionData) result;
                    refreshPromotionData(result);
                }
                break;
            // A pull refresh leaves mIsLoadingPromotionData alone; it ends the selected page's
            // refresh state before handing it the new data with false as the second argument.
            case TYPE_FLASHSALE_PROMOTION_REFRESH_GET:
                if (result instanceof PromotionData) {
                    clearPromotionData();
                    pData = (PromotionData) result;
                    DealsPagerFragment frgment = mViewPagerAdapter.getFragment(mIndicator.getSelectedTabIndex());
                    if (frgment != null) {
                        frgment.refreshComplete();
                        frgment.refreshData(result, false);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(RequestType requestType, Object result) {
        switch (requestType) {
            // Replays page selection on the current tab; with the flag now false and pData still
            // null, the page listener would choose the error view.
            case TYPE_FLASHSALE_PROMOTION_GET:
                mIsLoadingPromotionData = false;
                if (mIndicator != null) {
                    mIndicator.onPageSelected(mIndicator.getSelectedTabIndex());
                }
                break;
            case TYPE_FLASHSALE_DETAIL_GET:
                mIsLoadingPromotionData = false;
                if (mIndicator != null) {
                    mIndicator.onPageSelected(mIndicator.getSelectedTabIndex());
                }
                break;
            // Only ends the selected page's refresh indicator; pData and the other pages are left
            // as they were.
            case TYPE_FLASHSALE_PROMOTION_REFRESH_GET:
                DealsPagerFragment frgment = mViewPagerAdapter.getFragment(mIndicator.getSelectedTabIndex());
                if (frgment != null) {
                    frgment.refreshComplete();
                }
            default:
                break;
        }
    }

    @Override
    public void onRightButtonClick() {
        Intent intent = new Intent(mContext, SearchActivity.class);
        startActivity(intent);
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        // Keeps each newly selected page in step with shared state: it gets the current cid, any
        // running refresh ends, and it receives pData only if it has none. Without pData it shows
        // loading or error depending on mIsLoadingPromotionData.
        @Override
        public void onPageSelected(int i) {
            DealsPagerFragment frgment = mViewPagerAdapter.getFragment(i);
            if (frgment != null) {
                frgment.setCid(mCid);
                frgment.refreshComplete();
                if (pData != null) {
                    if (frgment.getPromotionData() == null) {
                        frgment.refreshData(pData, false);
                    }
                } else {
                    if (mIsLoadingPromotionData) {
                        frgment.showLoadingView();
                    } else {
                        frgment.showErrorView();
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    /**
     * Pages are always DealsPagerFragment instances, created once per position and reused through
     * mFragments.
     */
    private class DealsPagerAdapter extends FragmentPagerAdapter {

        public DealsPagerAdapter(FragmentManager fm) {
            super(fm);
            notifyDataSetChanged();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        /**
         * The base call can return a page restored by the FragmentManager without calling getItem,
         * so it is recorded here to keep mFragments complete.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object object = super.instantiateItem(container, position);
            if (object instanceof DealsPagerFragment) {
                mFragments.put(position, (DealsPagerFragment) object);
            }
            return object;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }

        /**
         * New pages copy the current cid and pData, which may be null, and take mRefreshListener
         * so a retry reloads the promotion. Positions 0, 1 and 2 get the same number as their
         * category tag; any other position gets none.
         */
        @Override
        public Fragment getItem(int position) {
            DealsPagerFragment frgment = mFragments.get(position);
            if (frgment == null) {
                frgment = new DealsPagerFragment();
                frgment.setCid(mCid);
                frgment.setPromotionData(pData);
                frgment.setLoadingRefreshListener(mRefreshListener);
                switch (position) {
                    case 0:
                        frgment.setCurrentCategoryTag(0);
                        break;
                    case 1:
                        frgment.setCurrentCategoryTag(1);
                        break;
                    case 2:
                        frgment.setCurrentCategoryTag(2);
                        break;
                }
                mFragments.put(position, frgment);
            }

            return frgment;
        }

        @Override
        public int getCount() {
            return mTitleList.size();
        }

        /**
         * Treats every page as changed when the adapter is notified, so the ViewPager
         * re-instantiates pages instead of keeping stale ones.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            int resId = mTitleList.get(position);
            return FlashDeeplinkDealsFragment.this.getString(resId);
        }

        /**
         * Returns null for an index below 0 or not below mFragments.size(), and also when that
         * position has no entry.
         */
        public DealsPagerFragment getFragment(int index) {
            return (index >= 0 && index < mFragments.size()) ? mFragments.get(index) : null;
        }
    }

    /**
     * Clears the title and reloads the same category so data arrives in the new language;
     * notifying the indicator makes it re-read tab titles through getPageTitle.
     */
    private void onLanguageChange() {
        mTitle = null;
        switchDealsCategory(mCid);
        mIndicator.notifyDataSetChanged();
    }

    /**
     * Passed to each page in getItem; a retry from a page's loading view reloads promotions for
     * the current mCid.
     */
    private LoadingInfoView.RefreshListener mRefreshListener = new LoadingInfoView.RefreshListener() {
        @Override
        public void onRefresh() {
            loadPromotion();
        }
    };
    /**
     * On show, restores the title, the down arrow and the title click handler that were set while
     * visible, and shows the table menu again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if(hidden){
            if (mContext instanceof RootActivity) {
                ((RootActivity) mContext).isShowTableMenuView(false);
            }
        }else{
            initTitleView();
            mLightNavActionBarWrapper.setTitleDrawableVisible(View.VISIBLE);
            mLightNavActionBarWrapper.setTitleDrawableRight(R.drawable.ic_title_arrow_down);
            mLightNavActionBarWrapper.setOnCenterTextClickListener(mOnTitleClickListener);

            if (mContext instanceof RootActivity) {
                ((RootActivity) mContext).isShowTableMenuView(true);
            }
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * When both targets exist, the listener's title view wins because it is read second. The popup
     * is centered under the anchor and dropped 3 dp: an anchor 300 px wide with a 648 px popup
     * gives x = (300 - 648) / 2 = -174, and density 2 gives y = 6 px. The arrow flips up only when
     * the popup is shown.
     */
    private LightNavActionBarWrapper.ITitleTextViewClickListener mOnTitleClickListener = new LightNavActionBarWrapper.ITitleTextViewClickListener() {
        @Override
        public void onTitleTextClick() {
            View anchor = null;
            if (mLightNavActionBarWrapper != null) {
                anchor = mLightNavActionBarWrapper.getTitleView();
            }
            if(mOnActionBarUiChangeListener != null){
                anchor = mOnActionBarUiChangeListener.getTitleView();
            }
            float d = mContext.getResources().getDisplayMetrics().density;
            if (mPopupPannel != null && anchor != null) {
                // Center the popup horizontally under the title
                mPopupPannel.showAsDropDown(anchor, (anchor.getWidth() - mPopupPannel.getWidth()) / 2, (int) (3 * d));
                if (mLightNavActionBarWrapper != null) {
                    mLightNavActionBarWrapper.setTitleDrawableRight(R.drawable.ic_title_arrow_up);
                }
                if(mOnActionBarUiChangeListener != null){
                    mOnActionBarUiChangeListener.setTitleDrawableRight(R.drawable.ic_title_arrow_up);
                }
            }
        }
    };
    /**
     * Out-of-range positions and null items are ignored. Picking the already selected cid only
     * closes the popup; any other pick updates the selection mark, switches category and updates
     * both action bar targets.
     */
    private AdapterView.OnItemClickListener mOnCategoryItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            BaseAdapter adapter = (BaseAdapter) parent.getAdapter();
            if (position >= 0 && position < adapter.getCount()) {
                Category item = (Category) adapter.getItem(position);
                if (item != null) {
                    String itemCid = item.cid;
                    if (adapter instanceof DealsPopupMenuListViewAdapter) {
                        if (itemCid.equals(((DealsPopupMenuListViewAdapter) adapter).getSelectedCid())) {
                            // 已选中的类目,不处理,dismiss
                            mPopupPannel.dismiss();
                            return;
                        }
                        ((DealsPopupMenuListViewAdapter) adapter).setSelectedCid(itemCid);
                        adapter.notifyDataSetChanged();
                    }
                    switchDealsCategory(itemCid);
                    if (mLightNavActionBarWrapper != null) {
                        // Position 0 is the all-events entry, so the logo is shown and the title
                        // cleared instead of showing its text.
                        if (position == 0) {
                            mLightNavActionBarWrapper.setTitleVisible(View.GONE);
                            mLightNavActionBarWrapper.setLogoVisibility(View.VISIBLE);
                            mTitle = null;
                        } else {
                            mTitle = item.display_text;
                            mLightNavActionBarWrapper.setTitleVisible(View.VISIBLE);
                            mLightNavActionBarWrapper.setLogoVisibility(View.GONE);

                        }
                        mLightNavActionBarWrapper.setTitle(mTitle);
                    }
                    if(mOnActionBarUiChangeListener != null){
                        if (position == 0) {
                            mOnActionBarUiChangeListener.setTitleVisible(View.GONE);
                            mOnActionBarUiChangeListener.setLogoVisibility(View.VISIBLE);
                            mTitle = null;
                        } else {
                            mTitle = item.display_text;
                            mOnActionBarUiChangeListener.setTitleVisible(View.VISIBLE);
                            mOnActionBarUiChangeListener.setLogoVisibility(View.GONE);
                        }
                        mOnActionBarUiChangeListener.setTitle(mTitle);
                    }
                    // The popup closes after every handled pick, which also resets the arrow
                    // through its dismiss listener.
                    mPopupPannel.dismiss();
                }
            }
        }
    };
}
