/*
 * Hosts the home screen's category pager: a scrollable TabLayout over a ViewPager whose pages are
 * built from the top-navigation categories returned by CategoriesHomeTopNavRequest. The request is
 * sent when the view is created and again on a language-change broadcast. Its result reaches
 * onSuccess, which hands it to refreshCrossBraceHeaderData to build one page fragment and one
 * custom tab per category. Lifecycle callbacks and the title buttons cast the host to RootActivity
 * to hide its title bar, toggle its menu view and message badge, and open the slide menu, so the
 * host must be one. The broadcast receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.zalleren.android.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.application.BoxApplication;
import com.zalleren.android.model.HomeTopNavData;
import com.zalleren.android.model.ZeusTopNavCatsItem;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.category.CategoriesHomeTopNavRequest;
import com.zalleren.android.ui.activity.NotificationActivity;
import com.zalleren.android.ui.activity.RootActivity;
import com.zalleren.android.ui.activity.SearchActivity;
import com.zalleren.android.ui.activity.ShoppingCartActivity;
import com.zalleren.android.ui.adapter.LitbReUIWaterFallFragmentAdapter;
import com.zalleren.android.ui.widget.actionBarWrapper.LightNavActionBarWrapper;
import com.zalleren.android.util.FileUtil;
import com.zalleren.android.util.GlideImageLoader;
import com.zalleren.android.util.NoDoubleClickListener;
import com.zalleren.android.util.Track;

import java.util.ArrayList;
import java.util.List;

/**
 * 十字撑模板fragment
 */
public class HomeABFragment extends BaseFragment {

    /**
     * One page per category, in the server's order. It is null until the first successful response
     * and is replaced as a whole on each refresh.
     */
    private List<Fragment> mFragments;

    protected LightNavActionBarWrapper mLightNavActionBarWrapper;

    /**
     * Created in refreshCrossBraceHeaderData together with mFragments, so it is non-null whenever
     * mFragments is.
     */
    private LitbReUIWaterFallFragmentAdapter mAdapter;                              //首页瀑布流adapter

    private TabLayout mLitbTabLayout;                                   //首页瀑布流顶部导航栏
    private ViewPager mWaterFallViewPager;                                          //首页瀑布流容器
    private LayoutInflater mInflater;
    private AppBarLayout mHomeAppbarLayout;
    private ImageView mLeftBtn, mSearchBtn, mCartBtn, mNotificationBtn;
    /**
     * Last count shown on the badge. setCartNum compares incoming text against its decimal string
     * to skip updates that change nothing.
     */
    int cartNum = 0;
    private TextView mCartNum;

    private GlideImageLoader mImageLoader;

    /**
     * Checked in onCreateView; while it is false, every view creation requests the tab data again.
     */
    private boolean mIsTabdataloaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The action bar is reset only for a RootActivity host, but the next two lines cast the
        // host without a check, so this fragment requires that host.
        if (getActivity() instanceof RootActivity) {
            mLightNavActionBarWrapper = ((RootActivity) getActivity()).getLightNavActionBar();
            if (mLightNavActionBarWrapper != null) {
                mLightNavActionBarWrapper.resetActionBar();
            }
        }
        ((RootActivity) getActivity()).getmTitleBarView().setVisibility(View.GONE);
        ((RootActivity) getActivity()).setFrgContentMarginTop(0);
        mImageLoader = new GlideImageLoader(mContext);


        // Listens on the app's local broadcast manager. Only the language action leads to work, in
        // mReceiver. This registration must stay paired with the unregister in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.change.currency");
        filter.addAction("action.change.language");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        BoxApplication.getLocalBroadcastManager().registerReceiver(mReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mInflater = inflater;
        // Views are looked up before initTitle runs, because initTitle attaches the shared click
        // listener to them.
        View view = mInflater.inflate(R.layout.fragment_home_ab, container, false);
        mWaterFallViewPager = view.findViewById(R.id.litb_waterfall_container);
        mHomeAppbarLayout = view.findViewById(R.id.home_appbar_layout);
        mLitbTabLayout = view.findViewById(R.id.litb_tab_layout);
        mLeftBtn = view.findViewById(R.id.ivLeftBtn);
        mSearchBtn = view.findViewById(R.id.title_search);
        mCartBtn = view.findViewById(R.id.L_right_cart);
        mCartNum = view.findViewById(R.id.L_right_cart_num);
        mNotificationBtn = view.findViewById(R.id.notification_btn);
        if (!mIsTabdataloaded) {
            loadCrossBraceHeaderData();
        }
        initTitle();
        return view;
    }

    /**
     * num must be a decimal integer string, since Integer.parseInt throws otherwise, and
     * onCreateView must already have set mCartNum. Example: with cartNum 0, setCartNum("3") parses
     * 3 and shows the badge with "3"; a second setCartNum("3") matches "3" and does nothing;
     * setCartNum("0") hides the badge.
     */
    public void setCartNum(String num) {
        if (!num.equals("" + cartNum)) {
            cartNum = Integer.parseInt(num);
            if (cartNum > 0) {
                mCartNum.setVisibility(View.VISIBLE);
                mCartNum.setText(num);
            } else {
                mCartNum.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Requests fresh categories and empties the current pager at once, so no pages show until
     * onSuccess rebuilds the adapter. The null check covers a language change that arrives before
     * any categories were loaded.
     */
    public void onLanguageChange() {
        loadCrossBraceHeaderData();
        if (mFragments != null) {
            mFragments.clear();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        BoxApplication.getLocalBroadcastManager().unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Scrolls the collapsed header back into view; it needs onCreateView to have run.
     */
    public void showAppBarLayout() {
        mHomeAppbarLayout.setExpanded(true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        ((RootActivity) getActivity()).getmTitleBarView().setVisibility(View.GONE);
        ((RootActivity) getActivity()).setFrgContentMarginTop(0);
        // Hiding turns off the activity's menu view and message badge. Showing re-attaches the
        // title listeners and restores the badge from the saved "pref_have_new_msg" flag, which
        // defaults to no new messages.
        if (hidden) {
            ((RootActivity) mContext).isShowTableMenuView(false);
            ((RootActivity) mContext).setMsgStatus(false);
        } else {
            initTitle();
            ((RootActivity) mContext).isShowTableMenuView(true);
            boolean hasNewMsg = FileUtil.loadBoolean("pref_have_new_msg", false);
            ((RootActivity) mContext).setMsgStatus(hasNewMsg);
        }
        super.onHiddenChanged(hidden);
    }

    private void initTitle() {
        mLeftBtn.setOnClickListener(mTitleOnClickListener);
        mSearchBtn.setOnClickListener(mTitleOnClickListener);
        mCartBtn.setOnClickListener(mTitleOnClickListener);
        mNotificationBtn.setOnClickListener(mTitleOnClickListener);
    }

    /***** request ****/
    private void loadCrossBraceHeaderData() {
        // Passing this makes the fragment the callback, so the answer comes back to onSuccess or
        // onFailure as TYPE_CATEGORIES_HOME_TOPNAV_GET. The value 2 is given to setHoursCache
        // before the GET is sent.
        CategoriesHomeTopNavRequest request = new CategoriesHomeTopNavRequest(this);
        request.setHoursCache(2);
        request.get();
    }

    /***** UI ****/
    private void refreshCrossBraceHeaderData(ZeusTopNavCatsItem data) {
        // A null response or a null new_categories list leaves the current tabs and pages as they
        // are.
        if (null != data && data.new_categories != null) {
            ArrayList<HomeTopNavData> topNavDatas = data.new_categories;
            int categoryLength = topNavDatas.size();
            // Removes at most one entry, the first whose categoryId is "6829". Breaking right
            // after the removal also stops the loop from indexing past the shortened list.
            for (int i = 0; i < categoryLength; i++) {
                if (topNavDatas.get(i).categoryId != null) {
                    HomeTopNavData navData = topNavDatas.get(i);
                    if ("6829".equals(navData.categoryId)) {
                        topNavDatas.remove(i);
                        break;
                    }
                }
            }
            // Recomputed because the removal above may have shortened the list by one.
            categoryLength = topNavDatas.size();
            mFragments = new ArrayList<Fragment>();
            for (int i = 0; i < categoryLength; i++) {
                HomeTopNavData categoryDatas = topNavDatas.get(i);
                // categoryId "0" gets a ShoppingMallFragment page; any other id gets a
                // CategoriesAndProductsFragment that receives the id under "CID". Example: ids
                // ["0", "12"] give pages [mall, category 12].
                if ("0".equals(categoryDatas.categoryId)) {
                    ShoppingMallFragment fragment = new ShoppingMallFragment();
                    mFragments.add(fragment);
                } else {
                    CategoriesAndProductsFragment fragment = new CategoriesAndProductsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("CID", categoryDatas.categoryId);
                    fragment.setArguments(bundle);
                    mFragments.add(fragment);
                }
            }
            mAdapter = new LitbReUIWaterFallFragmentAdapter(((RootActivity) mContext).getSupportFragmentManager(), mFragments);
            mWaterFallViewPager.setAdapter(mAdapter);
            // setupWithViewPager creates one tab per adapter page. The loop below decorates them
            // by index, so tab i pairs with topNavDatas entry i.
            mLitbTabLayout.setupWithViewPager(mWaterFallViewPager);
            for (int i = 0; i < mAdapter.getCount(); i++) {
                HomeTopNavData cross = topNavDatas.get(i);
                TabLayout.Tab tab = mLitbTabLayout.getTabAt(i);
                tab.setCustomView(R.layout.crossbrace_tab_item);
                TextView textView = (TextView) tab.getCustomView()
                        .findViewById(R.id.cross_brace_bottom_tab_tv);
                textView.setText(cross.categoryName);
                // The red set for tab 0 stays only when that tab's categoryId is "0", because
                // every other tab is recoloured gray just below. Example: first id "0" gives a red
                // "Shopping Mall" tab; first id "12" ends gray, with its icon loaded.
                if (i == 0) {
                    tab.select();
                    textView.setTextColor(getResources().getColor(R.color.text_red));
                }
                if (!"0".equals(cross.categoryId)) {
                    textView.setTextColor(getResources().getColor(R.color.text_gray2));
                    ImageView mImageView = (ImageView) tab.getCustomView()
                            .findViewById(R.id.cross_brace_bottom_tab_iv);
                    mImageLoader.loadImage(cross.categoryIcon, mImageView);
                } else {
                    // Tabs for category "0" always show the fixed label "Shopping Mall" in place
                    // of the server's categoryName, and they load no icon.
                    textView.setText("Shopping Mall");
                }
            }
            mLitbTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            // A selected tab turns red and an unselected one gray. Selecting also re-expands the
            // app bar and moves the pager to the tab's position.
            mLitbTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    mHomeAppbarLayout.setExpanded(true);
                    tab.select();
                    TextView textView = tab.getCustomView().findViewById(R.id.cross_brace_bottom_tab_tv);
                    textView.setTextColor(getResources().getColor(R.color.text_red));
                    mWaterFallViewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    TextView textView = tab.getCustomView().findViewById(R.id.cross_brace_bottom_tab_tv);
                    textView.setTextColor(getResources().getColor(R.color.text_gray2));
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }
    }

    private NoDoubleClickListener mTitleOnClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            // Dispatches on the clicked view's id. The left button toggles the activity's slide
            // menu, while search, cart and notifications each start their activity. Search and
            // notification clicks are also sent as tracking events.
            switch (v.getId()) {
                case R.id.ivLeftBtn:
                    ((RootActivity) getActivity()).switchSlideMenu();
                    break;
                case R.id.title_search:
                    Intent searchAction = new Intent(mContext, SearchActivity.class);
                    getActivity().startActivity(searchAction);
                    Track.getSingleton().GAEventTrack(mContext,"home","search_bar","search","首页搜索条点击",null);
                    break;
                case R.id.L_right_cart:
                    Intent cartAction = new Intent(mContext, ShoppingCartActivity.class);
                    getActivity().startActivity(cartAction);
                    // Sets a slide-in-from-right transition, which must come directly after
                    // startActivity to apply to it.
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    break;
                case R.id.notification_btn:
                    Intent notificationAction = new Intent(mContext, NotificationActivity.class);
                    getActivity().startActivity(notificationAction);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    Track.getSingleton().GAEventTrack(mContext,"home","notifications","notifications","首页通知按钮点击",null);
                default:
                    break;
            }
        }
    };

    @Override
    public void onSuccess(RequestType type, Object object) {
        switch (type) {
            // Only the top-nav response is handled; results of any other type are ignored.
            case TYPE_CATEGORIES_HOME_TOPNAV_GET:
                ZeusTopNavCatsItem list = (ZeusTopNavCatsItem) object;
                refreshCrossBraceHeaderData(list);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(RequestType type, Object object) {
        switch (type) {
            // A failed top-nav request changes nothing, so any tabs already built stay on screen.
            case TYPE_CATEGORIES_HOME_TOPNAV_GET:
                break;
            default:
                break;
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter admits only these two actions, so action is non-null here. Currency
            // changes are accepted but ignored.
            if (action.equals("action.change.currency")) {
                // currency changes need no refresh here
            } else if (action.equals("action.change.language")) {
                onLanguageChange();
            }
        }
    };
}
