/*
 * Builds the shop home screen: a child waterfall list fragment carrying two header views (an ad
 * carousel and a horizontal category tab strip), plus an overlay copy of the tab strip that lives
 * in this fragment's own layout. onCreateView sets up the title bar and list, then issues the ad
 * and top-nav requests with this fragment as callback; their results come back through
 * onSuccess/onFailure, which fill the headers, and the first fill also picks the category the list
 * loads. The two tab strips share one click listener and one scroll listener, so a tap or scroll
 * on either is mirrored on the other. A local broadcast receiver, registered in onCreate and
 * removed in onDestroy, reloads data when currency, language or recommendation state changes.
 */
package com.zalleren.android.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.application.BoxApplication;
import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.model.Advertisement;
import com.zalleren.android.model.HomeTopNavData;
import com.zalleren.android.model.ProductListData;
import com.zalleren.android.model.ZeusTopNavCatsItem;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.RequestUtil;
import com.zalleren.android.request.advertisement.AdvertisementRequest;
import com.zalleren.android.request.category.CategoriesHomeTopNavRequest;
import com.zalleren.android.ui.activity.CategoryWebViewActivity;
import com.zalleren.android.ui.activity.NotificationActivity;
import com.zalleren.android.ui.activity.ProductDetailABActivity;
import com.zalleren.android.ui.activity.ProductListActivity;
import com.zalleren.android.ui.activity.RootActivity;
import com.zalleren.android.ui.activity.SearchActivity;
import com.zalleren.android.ui.adapter.HomeBannerAdapter;
import com.zalleren.android.ui.widget.HomeAnimTools.HomeAnimTools;
import com.zalleren.android.ui.widget.HomeAnimTools.scroll_controller.HomeAnimBuilder;
import com.zalleren.android.ui.widget.HomeTopNavigationScrollView;
import com.zalleren.android.ui.widget.LoadingInfoView;
import com.zalleren.android.ui.widget.actionBarWrapper.LightNavActionBarWrapper;
import com.zalleren.android.ui.widget.viewflow.CircleFlowIndicator;
import com.zalleren.android.ui.widget.viewflow.ViewFlow;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.Constants;
import com.zalleren.android.util.FileUtil;
import com.zalleren.android.util.GlideImageLoader;
import com.zalleren.android.util.Rewards;
import com.zalleren.android.util.StringUtil;
import com.zalleren.android.util.Track;

import java.util.ArrayList;

/**
 * Implements the title bar search and right-button callbacks; request results arrive through the
 * overridden onSuccess and onFailure because each request is created with this fragment as its
 * listener.
 */
public class HomeFragment extends HomeBaseFragment implements LightNavActionBarWrapper.IMiddleSearchLayoutClickListener, LightNavActionBarWrapper.IRightButtonClickListener {
    private static final ILogger logger = LoggerFactory.getLogger("HomeFragment");

    private View mTitleBar;

    /**
     * Created once in initListView and added as a child fragment; both header views are inserted
     * into it, so it must exist before either header is built.
     */
    private HomeWaterfallFragment mListView;
    /**
     * Running top padding for the list's loading view, so it sits below the headers: the banner
     * height and the title bar height are each added at most once, guarded by the two loaded
     * flags.
     */
    private int mLoadingViewMarginTop = 0;

    private LayoutInflater mInflater;

    /**
     * Tab strip inflated as a list header; it scrolls with the list and is the view the
     * quick-return animation drives.
     */
    private View mCrossBraceHeaderView;
    private HomeTopNavigationScrollView mCrossBraceHeaderScrollView;

    /**
     * Overlay tab strip from fragment_home, outside the list; it starts invisible and is hidden
     * again after any tab tap, while its items and scroll position are kept equal to the inline
     * strip.
     */
    private View mAnimCrossBraceHeaderView;
    private HomeTopNavigationScrollView mAnimCrossBraceHeaderScrollView;
    private RelativeLayout mChooseFragmentLayout;

    private ViewFlow mViewFlow;
    private RelativeLayout mHeaderBannerView;
    private HomeBannerAdapter mHeaderBannerAdapter;

    /**
     * Quick-return controller for the title bar; only built on API 11 and up, so every use is
     * null-checked.
     */
    private HomeAnimBuilder mAnimBuilder;

    /**
     * Both flags flip to true on the first successful fill of their header and stay true; later
     * refreshes then rebuild the views without adding padding again or switching the list's
     * category.
     */
    private boolean mIsCrossBraceHeaderDataLoaded = false;
    private boolean mIsBannerHeaderDataLoaded = false;

    private GlideImageLoader mImageLoader;
    
    private boolean mIsABiosUI;
    
    /**
     * Category id to select once the tab data has arrived; checked in onSuccess after the strips
     * are rebuilt.
     */
    private String mDeepLinkCid;

    public void setDeepLinkCid(String deepLinkCid){
        mDeepLinkCid = deepLinkCid;
    }
    
    /**
     * Walks the items of the overlay strip and clicks the first whose tag equals targetCid, which
     * runs mCrossBraceHeaderClickListener and thereby reloads the list and syncs the inline strip;
     * if no tag matches nothing happens. targetCid must not be null, and the only caller here
     * checks it with TextUtils.isEmpty first.
     */
    public void jumpToSpecialTabByCid(String targetCid){
        if(mAnimCrossBraceHeaderScrollView != null){
            ViewGroup vg = (ViewGroup)mAnimCrossBraceHeaderScrollView.getChildAt(0);
            if(vg != null){
                for(int i = 0; i < vg.getChildCount(); i++){
                    View targetView = vg.getChildAt(i);
                    if(targetView != null){
                        // Tags are set in addCrossBraceHeaderItem: "0" for the local "all" tab,
                        // otherwise the server category id.
                        String cid = (String)targetView.getTag();
                        if(targetCid.equals(cid)){
                            targetView.performClick();
                            return ;
                        }
                    }
                }
            }
        }
    }

    /**
     * Registers the receiver here, not in onCreateView, so it survives view recreation; onDestroy
     * is the matching unregister.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mImageLoader = new GlideImageLoader(mContext);
        // ab test
        mIsABiosUI =  FileUtil.loadBoolean("feature_ab_ios_ui", false);

        // The three actions are the ones mReceiver branches on; any other action reaching it is
        // ignored.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.change.currency");
        intentFilter.addAction("action.change.language");
        intentFilter.addAction("action.recommend.state.change");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        BoxApplication.getLocalBroadcastManager().registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mInflater = inflater;

        // The overlay strip needs the scroll view reference before initListView, because
        // initCrossBraceHeaderView attaches the shared listeners to it.
        View rootView = mInflater.inflate(R.layout.fragment_home, container, false);
        mAnimCrossBraceHeaderView = rootView.findViewById(R.id.cross_brace_header_2);
        mAnimCrossBraceHeaderView.setVisibility(View.INVISIBLE);
        mAnimCrossBraceHeaderScrollView = rootView.findViewById(R.id.cross_brace_header_scroll_view);
        mChooseFragmentLayout = rootView.findViewById(R.id.choose_fragment_layout);
        mChooseFragmentLayout.setVisibility(View.GONE);

        Rewards.getInstance().getRewardPromptStatus(mContext);

        // The cast requires the host activity to be RootActivity; mTitleBar must be set before
        // initListView, which passes it to the quick-return setup.
        mTitleBar = ((RootActivity) getActivity()).getmTitleBarView();
        initTitle();
        initChooseFragmentLayout(rootView);
        initListView();
        // After a view recreation with data already loaded the requests are skipped; initListView
        // also does nothing then, since mListView is kept.
        if (!mIsBannerHeaderDataLoaded) {
            loadBannerHeaderData();
        }
        if (!mIsCrossBraceHeaderDataLoaded) {
            loadCrossBraceHeaderData();
        }

        ((RootActivity) mContext).isShowTableMenuView(true);
        // Message badge state is read from stored preferences; onHiddenChanged repeats this when
        // the fragment is shown again.
        boolean haveNewMsg = FileUtil.loadBoolean("pref_have_new_msg", false);
        ((RootActivity) mContext).setMsgStatus(haveNewMsg);

        return rootView;
    }

    /**
     * Ignores rootView and only hides the layout, matching the state set in onCreateView.
     */
    private void initChooseFragmentLayout(View rootView) {
        mChooseFragmentLayout.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Stops the carousel timer before the view goes away so it does not keep flipping a detached
     * banner.
     */
    @Override
    public void onDestroyView() {
        if (mViewFlow != null) {
            mViewFlow.stopAutoFlowTimer();
        }
        super.onDestroyView();
    }

    /**
     * Handles show/hide switching by the host: hiding stops the carousel, hides the tab menu and
     * badge and resets the title bar offset; showing restores the title, bottom margins, carousel
     * timer and badge, then asks the server for message status.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            if (mViewFlow != null) {
                mViewFlow.stopAutoFlowTimer();
            }
            ((RootActivity) mContext).isShowTableMenuView(false);
            ((RootActivity) mContext).setMsgStatus(false);
            
            if (mAnimBuilder != null) {
                mAnimBuilder.setConfigViewYOffset();
            }
        } else {
            initTitle();
            ((RootActivity) mContext).setFrgContentMarginBottomTabHeight();
            ((RootActivity) mContext).setFrgContentMarginBottom(0);
            if (mViewFlow != null) {
                mViewFlow.startAutoFlowTimer();
            }
            ((RootActivity) mContext).isShowTableMenuView(true);
            boolean haveNewMsg = FileUtil.loadBoolean("pref_have_new_msg", false);
            ((RootActivity) mContext).setMsgStatus(haveNewMsg);
            RequestUtil.getMsgStatus(this);
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * Releases both strips and unregisters the receiver; mAnimBuilder is nulled so later
     * onHiddenChanged calls skip the offset reset.
     */
    @Override
    public void onDestroy() {
        mTitleBar = null;
        mAnimBuilder = null;

        if (mCrossBraceHeaderScrollView != null) {
            mCrossBraceHeaderScrollView.releaseResource();
        }

        if (mAnimCrossBraceHeaderScrollView != null) {
            mAnimCrossBraceHeaderScrollView.releaseResource();
        }

        BoxApplication.getLocalBroadcastManager().unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * The stored A/B flag chooses between the iOS-style bar (logo, no search box) and the default
     * bar with a search box wired to onMiddleSearchClick; both variants route the right button to
     * onRightButtonClick. Does nothing if the wrapper is null.
     */
    private void initTitle() {
        if(mLightNavActionBarWrapper != null) {
            mLightNavActionBarWrapper.resetActionBar();
            if(mIsABiosUI){
                mLightNavActionBarWrapper.setLeftButtonImg(R.drawable.ic_action_menu_ios);
                mLightNavActionBarWrapper.setLogoVisibility(View.VISIBLE);
                mLightNavActionBarWrapper.setRightButtonImg(R.drawable.ic_action_notification_ios);
            }else{
                mLightNavActionBarWrapper.setLeftButtonImg(R.drawable.ic_action_menu);
                mLightNavActionBarWrapper.setMiddleSearchVisibility(View.VISIBLE);
                mLightNavActionBarWrapper.setMiddleSearchText(R.string.home_search_hint);
                mLightNavActionBarWrapper.setOnMiddleSearchClickListner(this);
                mLightNavActionBarWrapper.setRightButtonImg(R.drawable.ic_action_notification);
            }
            mLightNavActionBarWrapper.setLeftButtonVisible(View.VISIBLE);
            mLightNavActionBarWrapper.setRightButtonVisible(View.VISIBLE);
            mLightNavActionBarWrapper.setTitleVisible(View.GONE);
            mLightNavActionBarWrapper.setOnRightButtonClickListener(this);
        }
    }

    /**
     * Runs only while mListView is null. The banner header is added before the tab strip, so the
     * banner sits above the tabs in the list.
     */
    private void initListView() {
        if (mListView == null) {
            mListView = new HomeWaterfallFragment();

            initBannerHeader();
            initCrossBraceHeaderView();
            mListView.setHeaderRefreshListener(mRefreshListener);
            try {
                if (Integer.valueOf(Build.VERSION.SDK_INT) >= 11) {
                    // The title bar and the inline tab strip get quick-return motion on list
                    // scroll, using the cross-brace header height dimension as the moving view's
                    // height.
                    mAnimBuilder = HomeAnimTools.setupMotionControl(mTitleBar).quickReturn(mCrossBraceHeaderView).viewHeight((int) mResources.getDimension(R.dimen.home_cross_brace_header_height));
                    mListView.addScrollChangeListener(mAnimBuilder.build());
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            FragmentManager manager = getChildFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.list_view_layout, mListView);
            // commitAllowingStateLoss lets the add go through even if the activity state was
            // already saved, at the cost of not restoring it.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Switches the list to another category: pull-to-refresh is disabled, any refresh in progress
     * is closed, the favorite search data is cleared, then a fresh load starts for categoryId.
     */
    private void refreshListView(String categoryId) {
        mListView.setListPullRefreshEnable(false);
        mListView.refreshComplete();
        mListView.clearFavoriteSearchDataList();
        mListView.setCategoryId(categoryId);
        mListView.loadListData(true);
    }

    /**
     * Pull-to-refresh on the loading view reloads both headers when getSessionId returns true;
     * otherwise the TYPE_SYS_SID_GET success branch in onSuccess performs the same two loads.
     */
    private LoadingInfoView.RefreshListener mRefreshListener = new LoadingInfoView.RefreshListener() {
        @Override
        public void onRefresh() {
            if (RequestUtil.getSessionId(mContext, HomeFragment.this)) {
                loadBannerHeaderData();
                loadCrossBraceHeaderData();
            }
        }
    };

    private void initBannerHeader() {
        mHeaderBannerView = (RelativeLayout) mInflater.inflate(R.layout.home_banner_header, null);
        mListView.addListHeaderView(mHeaderBannerView);
    }

    /**
     * Answer is cached for 4 hours and returns as TYPE_AD_DETAIL_GET in onSuccess or onFailure.
     */
    private void loadBannerHeaderData() {
        AdvertisementRequest request = new AdvertisementRequest(this);
        request.setHoursCache(4);
        request.get();
    }

    /**
     * A null or empty carousel list hides the banner. On the first non-empty result the padding
     * grows by the banner height at a 752:360 ratio of screen width: 1080 px wide gives 1080 * 360
     * / 752 = 517 (multiply first, then integer divide).
     */
    private void refreshBannerHeaderData(Advertisement result) {
        if (result.main_carouselList == null) {
            mHeaderBannerView.setVisibility(View.GONE);
        } else {
            ArrayList<Advertisement.AdvertisementItem> adList = result.main_carouselList;
            int adListSize = adList.size();
            if (adListSize > 0) {
                if (mListView != null && !mIsBannerHeaderDataLoaded) {
                    mLoadingViewMarginTop += AppUtil.getScreenWidth() * 360 / 752;
                    mListView.setLoadingViewPaddingTop(mLoadingViewMarginTop);
                    mIsBannerHeaderDataLoaded = true;
                }

                mViewFlow = mHeaderBannerView.findViewById(R.id.viewflow);
                CircleFlowIndicator viewFlowIndic = mHeaderBannerView.findViewById(R.id.viewflowindic);
                // The adapter is built once; later results only replace its items, keeping the
                // adapter ViewFlow already holds.
                if (mHeaderBannerAdapter == null) {
                    mHeaderBannerAdapter = new HomeBannerAdapter(mContext, adList, mBannerHeaderClickListener);
                    mViewFlow.setAdapter(mHeaderBannerAdapter);
                } else {
                    mHeaderBannerAdapter.setItems(adList);
                }
                mViewFlow.setSideBuffer(adListSize);

                // With one ad there is no indicator and no timer. With more, the start position is
                // a multiple of the ad count, for example 3 ads gives 3000.
                if (adListSize > 1) {
                    mViewFlow.setFlowIndicator(viewFlowIndic);
                    mViewFlow.setSelection(adListSize * 1000);
                    mViewFlow.startAutoFlowTimer();
                    viewFlowIndic.setVisibility(View.VISIBLE);
                    viewFlowIndic.requestLayout();
                } else {
                    viewFlowIndic.setVisibility(View.GONE);
                }
                mHeaderBannerView.setVisibility(View.VISIBLE);
            } else {
                mHeaderBannerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The inline strip is inflated with no parent and added to the list; the choose layout inside
     * it stays hidden. Both strips get the same two listeners, which is what mirrors taps and
     * scrolls between them.
     */
    private void initCrossBraceHeaderView() {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.home_cross_brace_header, null, false);
        mCrossBraceHeaderView = rootView;
        mCrossBraceHeaderView.findViewById(R.id.choose_fragment_layout).setVisibility(View.GONE);
        mCrossBraceHeaderScrollView = rootView.findViewById(R.id.cross_brace_header_scroll_view);
        mCrossBraceHeaderScrollView.setOnItemClickListener(mCrossBraceHeaderClickListener);
        mCrossBraceHeaderScrollView.setScrollViewListener(mOnScrollChangeListener);
        mListView.addListHeaderView(rootView);

        mAnimCrossBraceHeaderScrollView.setOnItemClickListener(mCrossBraceHeaderClickListener);
        mAnimCrossBraceHeaderScrollView.setScrollViewListener(mOnScrollChangeListener);
    }

    /**
     * Cached for 2 hours; returns as TYPE_CATEGORIES_HOME_TOPNAV_GET.
     */
    private void loadCrossBraceHeaderData() {
        CategoriesHomeTopNavRequest request = new CategoriesHomeTopNavRequest(this);
        request.setHoursCache(2);
        request.get();
    }

    /**
     * Adds the local "all" tab (tag "0") at position 0 to both strips.
     */
    private void initDefaultCrossBraceHeaderItem() {
        addCrossBraceHeaderItem(mCrossBraceHeaderScrollView, null, 0);
        addCrossBraceHeaderItem(mAnimCrossBraceHeaderScrollView, null, 0);
    }

    /**
     * A null result changes nothing. Labels are reset from resources each time, so a language
     * change updates them. When new_categories is present the server order is used as is;
     * otherwise the promotional tab is moved to the front with the "all" tab after it, or the
     * "all" tab leads if there is no promotion.
     */
    private void refreshCrossBraceHeaderData(ZeusTopNavCatsItem result) {
        if (result != null) {
            mCrossBraceHeaderScrollView.removeAllViews(); // 避免重复添加
            ((TextView) mCrossBraceHeaderView.findViewById(R.id.fragment_TextView_Brands)).setText(getResources().getText(R.string.home_tab_brands));
            ((TextView) mCrossBraceHeaderView.findViewById(R.id.fragment_TextView_Category)).setText(getResources().getText(R.string.home_tab_category));

            ((TextView) mChooseFragmentLayout.findViewById(R.id.fragment_TextView_Brands)).setText(getResources().getText(R.string.home_tab_brands));
            ((TextView) mChooseFragmentLayout.findViewById(R.id.fragment_TextView_Category)).setText(getResources().getText(R.string.home_tab_category));

            mAnimCrossBraceHeaderScrollView.removeAllViews();
            if (result.new_categories != null) {
                ArrayList<HomeTopNavData> topNavDatas = result.new_categories;
                // 移除分类6829的tab
                int topNavDatasSize = topNavDatas.size();
                // Only the first 6829 entry is removed; breaking right after the removal avoids
                // reading past the shortened list, and the size is read again below.
                for (int i = 0; i < topNavDatasSize; i++) {
                    HomeTopNavData topNavData = topNavDatas.get(i);
                    if (topNavData.categoryId != null && "6829".equals(topNavData.categoryId)) {
                        topNavDatas.remove(i);
                        break;
                    }
                }

                topNavDatasSize = topNavDatas.size();
                for (int i = 0; i < topNavDatasSize; i++) {
                    HomeTopNavData topNavData = topNavDatas.get(i);
                    if ("0".equals(topNavData.categoryId)) {
                        addCrossBraceHeaderItem(mCrossBraceHeaderScrollView, null, i);
                        addCrossBraceHeaderItem(mAnimCrossBraceHeaderScrollView, null, i);
                    } else {
                        addCrossBraceHeaderItem(mCrossBraceHeaderScrollView, topNavData, i);
                        addCrossBraceHeaderItem(mAnimCrossBraceHeaderScrollView, topNavData, i);
                    }
                    // On the first fill, the first tab's category (possibly "0") becomes the
                    // list's category.
                    if (i == 0) {
                        if (!mIsCrossBraceHeaderDataLoaded) {
                            // When the list runs the cache variant, it is told to load from cache
                            // before this first load.
                            if(mListView.isABHomeCache){
                                mListView.shouldLoadCache = true;
                            }
                            refreshListView(topNavData.categoryId);

                        }
                    }
                }
            } else {
                boolean needHotPopularTabNow = false; // 是否存在促销分类5999或11293
                ArrayList<HomeTopNavData> topNavDatas = result.categories;
                // 移除分类6829的tab
                int topNavDatasSize = topNavDatas.size();
                for (int i = 0; i < topNavDatasSize; i++) {
                    HomeTopNavData topNavData = topNavDatas.get(i);
                    if (topNavData.categoryId != null && "6829".equals(topNavData.categoryId)) {
                        topNavDatas.remove(i);
                        break;
                    }
                }
                topNavDatasSize = topNavDatas.size();
                // Swaps rather than shifts: [A, B, 5999, C] becomes [5999, B, A, C], and the tabs
                // below become 5999 (id 0), all (1), B (2), A (3), C (4).
                for (int i = 0; i < topNavDatasSize; i++) {
                    HomeTopNavData topNavData = topNavDatas.get(i);
                    if (topNavData.categoryId != null && ("5999".equals(topNavData.categoryId) || ("11293".equals(topNavData.categoryId)))) {
                        needHotPopularTabNow = true;
                        // 把促销分类放到第一个位置
                        if (i != 0) {
                            HomeTopNavData temp = topNavDatas.get(0);
                            // 与第一个交换位置
                            topNavDatas.set(0, topNavData);
                            topNavDatas.set(i, temp);
                        }
                        break;
                    }
                }
                //如果促销分类不存在，就把本地的默认tab加进来
                if (!needHotPopularTabNow) {
                    // In this branch the list is not given a category here.
                    initDefaultCrossBraceHeaderItem();
                    for (int i = 0; i < topNavDatasSize; i++) {
                        HomeTopNavData topNavData = topNavDatas.get(i);
                        addCrossBraceHeaderItem(mCrossBraceHeaderScrollView, topNavData, i + 1);
                        addCrossBraceHeaderItem(mAnimCrossBraceHeaderScrollView, topNavData, i + 1);
                    }
                } else {
                    for (int i = 0; i < topNavDatasSize; i++) {
                        HomeTopNavData topNavData = topNavDatas.get(i);
                        if (i == 0) {
                            addCrossBraceHeaderItem(mCrossBraceHeaderScrollView, topNavData, i);
                            addCrossBraceHeaderItem(mAnimCrossBraceHeaderScrollView, topNavData, i);
                            addCrossBraceHeaderItem(mCrossBraceHeaderScrollView, null, 1);
                            addCrossBraceHeaderItem(mAnimCrossBraceHeaderScrollView, null, 1);
                            if (!mIsCrossBraceHeaderDataLoaded) {
                                refreshListView(topNavData.categoryId);
                            }
                        } else {
                            addCrossBraceHeaderItem(mCrossBraceHeaderScrollView, topNavData, i + 1);
                            addCrossBraceHeaderItem(mAnimCrossBraceHeaderScrollView, topNavData, i + 1);
                        }
                    }
                }
            }

            // Runs after both branches so the first-load checks above still see the flag false;
            // the title bar height is added to the padding once.
            if (mListView != null && !mIsCrossBraceHeaderDataLoaded) {
                mLoadingViewMarginTop += (int) mResources.getDimension(R.dimen.home_title_bar_height);
                mListView.setLoadingViewPaddingTop(mLoadingViewMarginTop);
                mIsCrossBraceHeaderDataLoaded = true;
            }
        }
    }

    /**
     * Builds one tab column and appends it to scrollView; a null scrollView is skipped. The view
     * id is the position index and the tag is the category id, or "0" for the local "all" tab when
     * topNavData is null.
     */
    private void addCrossBraceHeaderItem(HomeTopNavigationScrollView scrollView, HomeTopNavData topNavData, int i) {
        if (scrollView != null) {
            ViewGroup column;
            if(mIsABiosUI){
                column = (ViewGroup) mInflater.inflate(R.layout.item_home_cross_brace_column_ios, null);
            }else{
                column = (ViewGroup) mInflater.inflate(R.layout.item_home_cross_brace_column, null);
            }
            ImageView imageView = column.findViewById(R.id.category_icon);
            TextView tv = column.findViewById(R.id.category_title);
            if (topNavData == null) {
                column.setBackgroundColor(mResources.getColor(R.color.home_category_all_bg));
                imageView.setImageResource(R.drawable.ic_home_category_all);
                tv.setText(mResources.getString(R.string.home_category_all));
                column.setId(i);
                column.setTag("0");
            } else {
                tv.setText(topNavData.categoryName);
                mImageLoader.loadImage(topNavData.categoryIcon, imageView);
                column.setId(i);
                column.setTag(topNavData.categoryId);
            }

            // 标题最后一个空格前的文字放不下时，加大最大宽度
            try {
                TextPaint tpaint = tv.getPaint();
                String textString = tv.getText().toString();
                // Width available for text inside the current maximum, e.g. max 200 with padding
                // 10 + 10 leaves 180; a text part measuring 195.3 raises the maximum to 196.
                float tv_width = tv.getMaxWidth() - tv.getPaddingLeft() - tv.getPaddingRight();
                if (textString != null) {
                    int end = textString.lastIndexOf(" ");
                    float desiredWidth = Layout.getDesiredWidth(textString, 0, end, tpaint);
                    if (desiredWidth > tv_width) {
                        tv.setMaxWidth((int) Math.ceil(desiredWidth));
                        tv.invalidate();
                    }
                }
            } catch (java.lang.NoSuchMethodError ex) {
                ex.printStackTrace();
            }
            scrollView.addItemView(column);
        }
    }

    /**
     * A tap reloads the list with the tapped column's tag, marks the same item on the other strip,
     * and hides the overlay strip.
     */
    private HomeTopNavigationScrollView.OnItemClickListener mCrossBraceHeaderClickListener = new HomeTopNavigationScrollView.OnItemClickListener() {
        @Override
        public void onItemClickListener(HorizontalScrollView horizontalScrollView, View view) {
            if (view != null && horizontalScrollView != null) {
                refreshListView((String) view.getTag());

                if (horizontalScrollView == mCrossBraceHeaderScrollView) {
                    mAnimCrossBraceHeaderScrollView.updateTabItem(view);
                } else if (horizontalScrollView == mAnimCrossBraceHeaderScrollView) {
                    mCrossBraceHeaderScrollView.updateTabItem(view);
                }
                
                if (mAnimCrossBraceHeaderView != null) {
                    mAnimCrossBraceHeaderView.setVisibility(View.INVISIBLE);
                }

            }
        }
    };

    /**
     * Scrolling either strip scrolls the other to the same offset, so either one can be dragged.
     */
    private HomeTopNavigationScrollView.HomeTopNavigationScrollListener mOnScrollChangeListener = new HomeTopNavigationScrollView.HomeTopNavigationScrollListener() {
        @Override
        public void onHomeTopNavigationScrollChanged(HorizontalScrollView scrollView, int x, int y, int oldx, int oldy) {
            if (scrollView == mCrossBraceHeaderScrollView) {
                mAnimCrossBraceHeaderScrollView.scrollTo(x, y);
            } else if (scrollView == mAnimCrossBraceHeaderScrollView) {
                mCrossBraceHeaderScrollView.scrollTo(x, y);
            }
        }
    };

    /**
     * A non-empty URL takes precedence: shouldJumpActivity handles it itself when it returns true,
     * otherwise a web view opens with an empty title. Without a URL, "ad_category" opens a product
     * list (falling back to the new-arrivals title) and "ad_product" opens a product detail; other
     * types do nothing.
     */
    HomeBannerAdapter.OnItemClickListener mBannerHeaderClickListener = new HomeBannerAdapter.OnItemClickListener() {
        @Override
        public void onItemClicked(Advertisement.AdvertisementItem adItem) {
            if (adItem != null) {
                if (!StringUtil.isStringNull(adItem.adUrl)) {
                    String url = adItem.adUrl;
                    if (!CategoryWebViewActivity.shouldJumpActivity(getActivity(), url)) {
                        // intent to CategoryWebViewActivity
                        Intent intent = new Intent(getActivity(), CategoryWebViewActivity.class);
                        intent.putExtra("url", adItem.adUrl);
                        intent.putExtra("title", "");
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
                    }
                } else if ("ad_category".equals(adItem.ad_type)) {
                    ProductListData categoryProductListData = new ProductListData();
                    categoryProductListData.mCId = adItem.ad_id;
                    categoryProductListData.mTitle = adItem.ad_text;
                    if (TextUtils.isEmpty(categoryProductListData.mTitle)) {
                        categoryProductListData.mTitle = getString(R.string.home_new_arrivals);
                    }
                    categoryProductListData.mFromType = "category_type";
                    Intent intent = new Intent(mContext, ProductListActivity.class);
                    intent.putExtra("data", categoryProductListData);
                    startActivity(intent);
                } else if ("ad_product".equals(adItem.ad_type)) {
                    Intent intent = new Intent(mContext, ProductDetailABActivity.class);
                    intent.putExtra("product_id", adItem.ad_id);
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Ad results of another type hide the banner. After the tab data is applied, the reward prompt
     * is checked, the first-launch flag is cleared, and any deep-link category is selected; that
     * selection needs the overlay strip already rebuilt. A new session id reloads both headers.
     */
    @Override
    public void onSuccess(RequestType type, Object result) {
        switch (type) {
            case TYPE_AD_DETAIL_GET:
                if (result instanceof Advertisement) {
                    refreshBannerHeaderData((Advertisement) result);
                } else {
                    mHeaderBannerView.setVisibility(View.GONE);
                }
                break;
            case TYPE_CATEGORIES_HOME_TOPNAV_GET:
                refreshCrossBraceHeaderData((ZeusTopNavCatsItem) result);
                Rewards.getInstance().checkRewardPrompt(mContext);

                FileUtil.saveBoolean(Constants.FIRST_LAUNCH, false);

                // 需要跳转到特殊分类
                if(!TextUtils.isEmpty(mDeepLinkCid)){
                    this.jumpToSpecialTabByCid(mDeepLinkCid);
                }
                break;
            case TYPE_SYS_SID_GET:
                loadBannerHeaderData();
                loadCrossBraceHeaderData();
                break;
            default:
                logger.d("onSuccess not support msg:" + type);
                break;
        }
    }

    /**
     * Only an ad failure changes the view; a top-nav failure leaves the strips as they were, and
     * other types are logged.
     */
    @Override
    public void onFailure(RequestType type, Object result) {
        switch (type) {
            case TYPE_AD_DETAIL_GET:
                mHeaderBannerView.setVisibility(View.GONE);
                break;
            case TYPE_CATEGORIES_HOME_TOPNAV_GET:
                break;
            default:
                logger.w("onFailure msg : " + type + ", error : " + result);
                break;
        }
    }

    /**
     * Opens notifications with a slide-in transition and records a click event.
     */
    @Override
    public void onRightButtonClick() {
        Intent intent = new Intent(mContext, NotificationActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
        Track.getSingleton().GAEventTrack(mContext, "home", "notifications", "notifications", "首页通知按钮点击", null);
    }

    /**
     * Opens search and records a click event.
     */
    @Override
    public void onMiddleSearchClick() {
        Intent intent = new Intent(mContext, SearchActivity.class);
        startActivity(intent);
        Track.getSingleton().GAEventTrack(mContext, "home", "search_bar", "search", "首页搜索条点击",null);
    }

    /**
     * Both headers reload, and the list reloads its current category; since the loaded flags are
     * already true, the rebuilt tabs neither add padding nor switch the list's category.
     */
    public void onLanguageChange() {
        loadBannerHeaderData();
        loadCrossBraceHeaderData();
        mListView.loadListData(true);
    }
    
    public void onRecommendStateChange() {
    	mListView.loadListData(true);
	}

    /**
     * A currency change reloads only the list; language and recommendation changes go through
     * their handlers above.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("action.change.currency")) {
                mListView.loadListData(true);
            } else if (action.equals("action.change.language")) {
                onLanguageChange();
            } else if(action.equals("action.recommend.state.change")) {
            	onRecommendStateChange();
			}
        }
    };
}
