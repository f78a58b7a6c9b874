/*
 * Shows the category tree as a vertical tab strip of top-level groups beside a vertical pager,
 * with one page fragment per group. onCreate builds the retry listener that initView hands to the
 * loading view, and onViewCreated starts a load only when no groups are held yet.
 * loadFirstListData asks for the tree, and onSuccess passes the result to
 * refreshFirstMenuCategory, which filters the groups, rebuilds the tab adapter and page fragments
 * and keeps tab and page selection in step. The loading, error, empty and result states switch
 * between mLoadingInfoView and mNoResultView. An exception while handling a reply triggers up to
 * two reloads before the error view.
 */
package com.zalleren.android.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalleren.android.R;
import com.zalleren.android.model.CategoryTreeItem;
import com.zalleren.android.model.VelaHomeCategoryTreeBean;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.category.HomepageCategoriesRequest;
import com.zalleren.android.ui.activity.RootActivity;
import com.zalleren.android.ui.widget.LoadingInfoView;
import com.zalleren.android.ui.widget.verticletablayout.LitbTabView;
import com.zalleren.android.ui.widget.verticletablayout.TabAdapter;
import com.zalleren.android.ui.widget.verticletablayout.TabView;
import com.zalleren.android.ui.widget.verticletablayout.VerticalTabLayout;
import com.zalleren.android.ui.widget.verticletablayout.VerticalViewPager;
import com.zalleren.android.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class CategoriesVerticalFragment extends HomeBaseFragment{
    private LoadingInfoView         mLoadingInfoView;
    private View                    mNoResultView;
    private String                  mCurLanguage;
    private LoadingInfoView.RefreshListener mRefreshListener;
    private VerticalTabLayout mTabLayout=null;
    private VerticalViewPager mVerticalViewPager=null;
    protected ArrayList<CategoryTreeItem> mGroupList = new ArrayList<CategoryTreeItem>();
    private LitbTabAdapter mAdapter=null;
    private CategoryPagerAdapter mVerticalAdapter=null;
    private List<Fragment> mFragments;
    /**
     * The tab layout that already has the selection listener. Comparing against it stops repeat
     * refreshes from adding a second listener, while a new layout after view recreation gets its
     * own.
     */
    private VerticalTabLayout mListenedTabLayout=null;


    private void createListener() {
        mRefreshListener = new LoadingInfoView.RefreshListener() {

            @Override
            public void onRefresh() {
                loadFirstListData();
            }
        };
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view from super is not used; this fragment inflates its own layout.
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_category_vertical, container, false);

        mCurLanguage = FileUtil.loadString("pref_language");

        initTitle();

        initView(view);
        return view;
    }
    private void initView(View view) {
        mNoResultView = view.findViewById(R.id.ll_no_result);
        mLoadingInfoView = view.findViewById(R.id.view_loading_info);
        // mRefreshListener is created in onCreate, which runs before this, so the retry action in
        // the loading view reloads the tree.
        mLoadingInfoView.setRefreshListener(mRefreshListener);
        mVerticalViewPager=view.findViewById(R.id.VerticalViewPager);
        mTabLayout=view.findViewById(R.id.VerticalTabLayout);
    }

    /**
     * Runs only when the action-bar wrapper is set. It is re-run whenever the fragment is shown
     * again, so the bar shows this screen's title with both side buttons hidden; mContext must be
     * a RootActivity here.
     */
    private void initTitle() {
        if (mLightNavActionBarWrapper != null) {
            mLightNavActionBarWrapper.setActionBarVisible(View.VISIBLE);
            mLightNavActionBarWrapper.resetActionBar();
            ((RootActivity)mContext).setFrgContentMarginBottomTabHeight();
            ((RootActivity)mContext).setFrgContentMarginTopTitleBarHeight();
            mLightNavActionBarWrapper.setTitleVisible(View.VISIBLE);
            mLightNavActionBarWrapper.setTitle(R.string.text_tab_category);
            mLightNavActionBarWrapper.setRightButtonVisible(View.GONE);
            mLightNavActionBarWrapper.setLeftButtonVisible(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(mGroupList.size() == 0) {
            loadFirstListData();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createListener();
    }

    @Override
    public void onHiddenChanged(final boolean hidden) {

        if (!hidden) {
            initTitle();
        }
        super.onHiddenChanged(hidden);
    }


    protected void loadFirstListData() {
        // The loading view is shown before the request goes out; the root id and depth are fixed
        // here.
        showLoadingView();
        HomepageCategoriesRequest request = new HomepageCategoriesRequest(this);

        request.setHoursCache(2);
        String cate_ids = "71";
        int level = 2;
        request.get(cate_ids, level);
    }

    private void refreshFirstMenuCategory(VelaHomeCategoryTreeBean listBean) {
        ArrayList<CategoryTreeItem> list = listBean.mSecondMenuList;
        // A null or empty second-level list shows the empty view and leaves any tabs and pages
        // from an earlier load in place.
        if (list == null || (list != null && list.size() <= 0)) {
            showNoResultView();
            return;
        }
        mGroupList.clear();
        // removeUselessItem filters the reply's own list and returns it, so
        // listBean.mSecondMenuList also loses the removed entries; mGroupList then holds the
        // remaining references.
        mGroupList.addAll(removeUselessItem(list));

        // The tab adapter gets mGroupList itself, so tabs and pages both index into the same list.
        mAdapter=new LitbTabAdapter(mGroupList);
        if(mVerticalViewPager!=null){mVerticalViewPager.removeAllViews();}

        mTabLayout.setTabAdapter(mAdapter);

        if (mListenedTabLayout != mTabLayout) {
            mListenedTabLayout = mTabLayout;
            mTabLayout.addOnTabSelectedListener(new VerticalTabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabView tab, int position) {
                    mVerticalViewPager.setCurrentItem(position);
                }

                @Override
                public void onTabReselected(TabView tab, int position) {

                }
            });
        }

        // Tab selection moves the pager and page selection marks the tab, so either control keeps
        // the other in step.
        mVerticalViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mTabLayout.setTabSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // A new fragment is made for each group in tab order, so position i on both sides is
        // mGroupList.get(i); each gets its group as the serialized "items" argument.
        mFragments = new ArrayList<>();
        for(int i=0;i<mGroupList.size();i++){
            CategoryTreeItemFragment fragment = new CategoryTreeItemFragment();

            Bundle bundle = new Bundle();
            bundle.putSerializable("items", mGroupList.get(i));
            fragment.setArguments(bundle);
            mFragments.add(fragment);
            Log.v("vertical-add", fragment.toString());

        }
        // The pages go to this fragment's own FragmentManager rather than a child manager, so they
        // are not removed with it; onDestroy removes them itself.
        mVerticalAdapter = new CategoryPagerAdapter(getFragmentManager(),mFragments);
        mVerticalViewPager.setAdapter(mVerticalAdapter);
        mVerticalViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.vp_page_margin));//pager之间的间隔
        mVerticalViewPager.setPageMarginDrawable(new ColorDrawable(getResources().getColor(R.color.white)));//pager的间隔用颜色区别

        showResultView();
    }

    /**
     * Drops groups whose cid contains "-" and returns the same list it was given, changed in
     * place, so cids 12, 12-3 and 45 leave 12 and 45. If the scan throws, for example on a null
     * cid, the trace is printed and the list comes back with nothing removed.
     */
    protected ArrayList<CategoryTreeItem> removeUselessItem(ArrayList<CategoryTreeItem> list) {
        ArrayList<CategoryTreeItem> filteredList = null;
        filteredList = list;
        try {
            ArrayList<CategoryTreeItem> deleteList = new ArrayList<CategoryTreeItem>();
            //去除cid中含有"-"的项
            for (CategoryTreeItem item : filteredList) {
                if (item.cid.contains("-")) {
                    deleteList.add(item);
                }
            }
            filteredList.removeAll(deleteList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filteredList;
    }

    @Override
    public void onDestroy() {
        mRefreshListener = null;
        mGroupList.clear();
        if(mVerticalViewPager!=null){mVerticalViewPager.removeAllViews();}

        // Page fragments are removed one transaction each, only while added and only when hosted
        // by RootActivity; state loss is allowed because this can run after the activity has saved
        // its state.
        if (mContext instanceof RootActivity && mFragments != null) {
            FragmentTransaction fragmentTransaction;
            for (Fragment fragment : mFragments) {
                if (fragment.isAdded()) {
                    fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.remove(fragment).commitAllowingStateLoss();
                }
            }
        }

        super.onDestroy();
    }

    @Override
    public void onSuccess(RequestType requestType, Object result) {
        try {
            switch (requestType) {
                case TYPE_VELAHOMEPAGECATEGORIES_GET:
                    if (result instanceof VelaHomeCategoryTreeBean) {
                        VelaHomeCategoryTreeBean bean = (VelaHomeCategoryTreeBean) result;
                        refreshFirstMenuCategory(bean);
                    }
                    break;
            }
            // The counter resets after a reply is handled without error. An exception while
            // handling it reloads up to twice and then reports failure with a null message: count
            // 0 reloads to 1, count 1 reloads to 2, and count 2 shows the error view and goes back
            // to 0.
            mRetryCount = 0;
        } catch (Exception e) {
            if (mRetryCount < 2) {
                loadFirstListData();
                mRetryCount++;
            } else {
                onFailure(requestType, null);
                mRetryCount = 0;
            }
        }
    }

    @Override
    public void onFailure(RequestType requestType, Object result) {
        // The result is read as a message string, and a null or empty one gives the plain error
        // view.
        String msg = (String) result;
        if (TextUtils.isEmpty(msg)) {
            showErrorView(null);
        } else {
            showErrorView(msg);
        }
    }

    /**
     * The error, loading, result and empty states each set both mLoadingInfoView and
     * mNoResultView, so each state leaves at most one of them visible.
     */
    private void showErrorView(String msg) {
        mLoadingInfoView.setVisibility(View.VISIBLE);
        mLoadingInfoView.showError(true);

        mNoResultView.setVisibility(View.GONE);
    }

    protected void showLoadingView() {
        mLoadingInfoView.setVisibility(View.VISIBLE);
        mLoadingInfoView.showLoading();

        mNoResultView.setVisibility(View.GONE);
    }

    protected void showResultView() {
        mLoadingInfoView.setVisibility(View.GONE);

        mNoResultView.setVisibility(View.GONE);
    }

    protected void showNoResultView() {
        mLoadingInfoView.setVisibility(View.GONE);

        mNoResultView.setVisibility(View.VISIBLE);
    }









    /**
     * 内部类
     */
    class LitbTabAdapter implements TabAdapter{

        /**
         * Holds the list it was built with, which is mGroupList, so later changes to that list
         * show up in the count.
         */
        protected ArrayList<CategoryTreeItem> mList;
        public LitbTabAdapter(ArrayList<CategoryTreeItem> mList){
            this.mList=mList;
        }

        @Override
        public int getCount() {
            // A null or empty list gives no tabs.
            return mList!=null&&mList.size()>0?mList.size():0 ;
        }

        @Override
        public LitbTabView.TabTitle getTitle(int position) {
            CategoryTreeItem item=mList.get(position);
            String Title=item.category_name;
            // Each "&" gets a line break after it, so "Shoes & Bags" becomes "Shoes &" and " Bags"
            // on two lines.
            Title=Title.replace("&","&\n");//转换并分行
            return new LitbTabView.TabTitle.Builder(mContext)
                    .setContent(Title)
                    .setTextColor(Color.RED, Color.BLACK)
                    .build();
        }

        /**
         * No icon, badge or background is set for any tab.
         */
        @Override
        public LitbTabView.TabIcon getIcon(int position) {
            return null;
        }

        @Override
        public int getBadge(int position) {
            return 0;
        }

        @Override
        public int getBackground(int position) {
            return 0;
        }
    }

    /**
     * 内部类
     */
    public class CategoryPagerAdapter extends FragmentPagerAdapter {
        public FragmentManager fm;
        List<Fragment> fragments;

        public CategoryPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
            this.fm = fm;
        }

        /**
         * 实例化时显示Fragment，销毁时改为隐藏
         * @param container
         * @param position
         * @return
         */
        @Override
        public Fragment instantiateItem(ViewGroup container, int position) {
            // destroyItem only hides a page and never detaches it, so a page coming back is shown
            // again here.
            Fragment fragment=(Fragment) super.instantiateItem(container, position);
            fm.beginTransaction().show(fragment).commitAllowingStateLoss();
            return fragment;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Fragment fragment = fragments.get(position);
            fm.beginTransaction().hide(fragment).commit();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter names its fragments by this id, so new fragment objects after a
            // refresh get new ids instead of matching pages from the earlier load.
            return System.identityHashCode(fragments.get(position));
        }

        @Override
        public int getCount() {
            // A null or empty list gives no pages.
            return fragments!=null&&fragments.size()>0?fragments.size():0 ;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }

}
