/*
 * Defines an abstract fragment that pages a list of items into a two-column staggered
 * RecyclerView, with pull-to-refresh, loading, error and empty views and an optional scroll-to-top
 * button. loadListData(boolean) either resets to page 1 or moves to the next page, then calls the
 * subclass's loadListData(), which issues the request. Replies come back through onSuccess and
 * onFailure, which pass them on to onRequestSuccess and onRequestFailure in the subclass. The
 * shared flags mIsLoading, mIsRefreshing and mNoMoreLoad, together with mPageNo, tie these steps
 * together. The list is reloaded when it is empty or the saved currency preference has changed
 * since onCreate.
 */
package com.zalleren.android.ui.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalleren.android.R;
import com.zalleren.android.model.IType;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.ui.activity.RootActivity;
import com.zalleren.android.ui.view.SwipeRefreshLayout;
import com.zalleren.android.ui.widget.LoadingInfoView;
import com.zalleren.android.util.FileUtil;
import com.zalleren.android.util.ToastUtil;

import java.util.ArrayList;

public abstract class BaseWaterFallABFragment<T extends IType> extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Comma-joined FIELDS list, built once in the static block, e.g.
     * "item_id,masterCategoryId,cate_show_imgs,...".
     */
    protected static final String mFields;

    private static final String[] FIELDS = new String[]{"item_id", "masterCategoryId", "cate_show_imgs", "item_img_shape",
            "item_status", "currency", "sale_price", "original_price", "discount", "is_discount",
            "favorite_times", "is_freeshipping", "has_freegifts", "specialPromotionIcons",
            "display_text", "item_name", "is_show_name", "super_sale", "specialPromotionIconsUrl"};


    static {
        // FIELDS.length is only the initial capacity; the builder grows as names are appended.
        StringBuilder builder = new StringBuilder(FIELDS.length);
        // Writing the first name, then prefixing a comma to each later one, leaves no leading or
        // trailing comma; FIELDS is non-empty, so index 0 exists.
        builder.append(FIELDS[0]);
        for (int i = 1; i < FIELDS.length; ++i) {
            builder.append(",").append(FIELDS[i]);
        }
        mFields = builder.toString();
    }

    /**
     * 当前分类id, 默认是0
     */
    protected String mCId;
    /**
     * One-based page number, reset to 1 by loadListData(true), raised by loadListData(false) and
     * lowered again when a later page fails.
     */
    protected int mPageNo;
    protected RequestType mRequestType = RequestType.TYPE_HOMEPAGES_LATEST_GET;
    protected boolean mIsLoading;
    protected boolean mNoMoreLoad;
    protected ImageButton mScrollToTopBtn;
    protected boolean shouldLoadCache = false;
    protected boolean isABHomeCache = false;
    protected boolean mIsRefreshing;
    protected boolean shouldLoadFirstPage = true;
    protected int mPageSize = 12;
    private int mSpanCount = 2;
    protected StaggeredGridLayoutManager mLayoutManager;
    /**
     * Stays at Integer.MAX_VALUE until addScrollToTopBtn sets it to 24.
     */
    protected int mDisplayScrollToTopBtnCont = Integer.MAX_VALUE;
    private RelativeLayout mNoResultView;
    /**
     * Being a field of the fragment, the list outlives a recreated view, which is why onCreateView
     * checks its size before loading.
     */
    protected ArrayList<T> mDataList = new ArrayList<>();
    protected RecyclerView mRecyclerView;
    protected SwipeRefreshLayout mRefreshLayout;
    protected RelativeLayout mRefreshContent;
    protected ImageView mHeaderRefreshImg;
    protected LoadingInfoView mLoadingView;
    protected RelativeLayout mLoadingBg;
    protected View mBottomView;
    /**
     * Currency preference as read in onCreate, compared in onCreateView to detect a change.
     */
    protected String mCurrency;
    protected Fragment parentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A category id set before onCreate is kept; only an empty or null one becomes "0".
        if (TextUtils.isEmpty(mCId)) {
            mCId = "0";
        }
        mPageNo = 1;
        mCurrency = FileUtil.loadString(getActivity(), "pref_currency");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Flags start cleared for each new view, so a recreated view does not inherit a loading or
        // refresh state.
        mIsRefreshing = false;
        mIsLoading = false;
        mNoMoreLoad = false;
        View rootView = inflater.inflate(R.layout.fragment_category_list_container, container, false);

        initView(rootView);
        initListView(rootView);
        // An empty list gets a fresh first page; a filled list is reloaded only when the currency
        // preference changed.
        if (mDataList.size() == 0) {
            loadListData(true);
        } else {
            // reload when the currency was changed since the list was loaded
            String currentCurrency = FileUtil.loadString(mContext, "pref_currency");
            if (!mCurrency.equals(currentCurrency)) {
                loadListData(true);
                // Saving the new currency means the next recreated view compares against it and
                // does not reload again.
                mCurrency = currentCurrency;
            }
        }
        return rootView;
    }

    private void initView(View rootView) {
        mLoadingView = rootView.findViewById(R.id.loading_wrapper);
        mNoResultView = rootView.findViewById(R.id.null_container);

        mRefreshLayout = rootView.findViewById(R.id.pull_refresh_layout);
        mRefreshLayout.setOnRefreshListener(this);
        // Pull-to-refresh starts disabled; hideLoadingView enables it and showLoadingView disables
        // it again.
        mRefreshLayout.setEnabled(false);
        mRefreshContent = rootView.findViewById(R.id.pull_refresh_content);
        mHeaderRefreshImg = rootView.findViewById(R.id.refresh_header_img);
        mScrollToTopBtn = rootView.findViewById(R.id.toTop_btn);

        mBottomView = rootView.findViewById(R.id.layout_load_more);
        mLoadingBg = rootView.findViewById(R.id.loading_bg);
    }

    /**
     * parentFragment stays null unless the context is a RootActivity.
     */
    protected void getHomeFragment(){
        if (mContext instanceof RootActivity) {
            parentFragment = ((RootActivity) mContext).getHomeFragment();
        }
    }

    protected void addScrollToTopBtn() {
        mDisplayScrollToTopBtnCont = 24;
        if (mScrollToTopBtn != null) {
            mScrollToTopBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRecyclerView != null && mScrollToTopBtn != null) {
                        // The home fragment is looked up on the first click and reused on later
                        // clicks.
                        if (parentFragment == null) {
                            getHomeFragment();
                            if (parentFragment != null && parentFragment instanceof HomeABFragment) {
                                ((HomeABFragment) parentFragment).showAppBarLayout();
                            }
                        } else if (parentFragment instanceof HomeABFragment) {
                            ((HomeABFragment) parentFragment).showAppBarLayout();
                        }
                        // The list scrolls to the top even when no HomeABFragment was found.
                        mRecyclerView.scrollToPosition(0);
                    }
                }
            });
        }
    }

    /**
     * The cast needs the loading resource to inflate to an AnimationDrawable, or it throws
     * ClassCastException.
     */
    private void rotateImage() {
        mHeaderRefreshImg.clearAnimation();
        mHeaderRefreshImg.setImageResource(R.drawable.refresh_header_loading_img);
        ((AnimationDrawable) mHeaderRefreshImg.getDrawable()).start();
    }

    @Override
    public void onRefresh() {
        // Set before loading so that loadListData(true) skips showLoadingView and the pull header
        // stays in view.
        mIsRefreshing = true;
        rotateImage();
        loadListData(true);
    }

    @Override
    public void onNormal() {
        if (mHeaderRefreshImg.getDrawable() != null && (mHeaderRefreshImg.getDrawable() instanceof AnimationDrawable)) {
            ((AnimationDrawable) mHeaderRefreshImg.getDrawable()).stop();
        }
    }

    @Override
    public void onLoose() {

    }

    /**
     * An empty first page clears the list and shows the empty view; an empty later page only marks
     * the end, e.g. page 3 empty sets mNoMoreLoad and leaves mPageNo at 3.
     */
    protected void onNoMoreDataLoad() {
        if (mPageNo == 1) {
            mDataList.clear();
            displayNullTipView();
        } else {
            mNoMoreLoad = true;
        }
        mIsLoading = false;
    }

    /**
     * Also hides the scroll-to-top button, since there is nothing to scroll.
     */
    protected void displayNullTipView() {
        mLoadingView.hide();
        mLoadingView.setVisibility(View.GONE);
        mNoResultView.setVisibility(View.VISIBLE);
        if (mScrollToTopBtn != null) {
            mScrollToTopBtn.setVisibility(View.GONE);
        }
    }

    protected void initListView(View rootView) {
        mRecyclerView = rootView.findViewById(R.id.product_list_fragment_recycler_view);
        mLayoutManager = new StaggeredGridLayoutManager(mSpanCount, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    /**
     * With true the page goes back to 1 and the full loading view shows unless a pull-refresh is
     * running; with false the page advances, e.g. 2 to 3; either way loadListData() then runs with
     * the new mPageNo.
     */
    protected void loadListData(boolean updateCurrentPage) {
        mIsLoading = true;
        if (updateCurrentPage) {
            mPageNo = 1;
            if (!mIsRefreshing) {
                showLoadingView();
            }
        } else {
            ++mPageNo;
        }
        loadListData();
    }

    protected void showLoadingView() {
        // Does nothing until all four views are bound.
        if (mNoResultView != null && mRecyclerView != null
                && mLoadingView != null && mRefreshLayout != null) {
            mNoResultView.setVisibility(View.GONE);
            mRefreshLayout.setEnabled(false);
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showLoading();
        }
    }

    /**
     * Unlike showLoadingView this has no null checks, so the views must already be bound.
     */
    protected void hideLoadingView() {
        mLoadingView.hide();
        mLoadingView.setVisibility(View.GONE);
        mNoResultView.setVisibility(View.GONE);
        mRefreshLayout.setEnabled(true);
    }

    public void setListRequestType(RequestType requestType) {
        mRequestType = requestType;
    }

    @Override
    public void onSuccess(RequestType requestType, Object response) {
        // A null reply is handled as a failure with a null response, which skips the string checks
        // in onFailure and goes to onRequestFailure.
        if (response == null) {
            onFailure(requestType, null);
        } else {
            onRequestSuccess(requestType, response);
        }
    }

    @Override
    public void onFailure(RequestType requestType, Object response) {
        if (response != null && response instanceof String) {
            String error = (String) response;
            // For these three errors a network toast is shown. A failed page load returns before
            // onRequestFailure, and onRequestFailureDisplay resets mIsLoading and mPageNo and the
            // loading views; a failed favourites or like request still reaches onRequestFailure.
            if ("can't resolve host".equalsIgnoreCase(error) || "socket time out".equalsIgnoreCase(error) || "error, please try again".equalsIgnoreCase(error)) {
                String message = mResources.getString(R.string.fragment_base_waterfall_not_network);
                ToastUtil.showMessage(mContext, message, Toast.LENGTH_LONG);
                if (requestType != RequestType.TYPE_FAVORITES_SEARCH && requestType != RequestType.TYPE_ITEM_REVIEW_LIKE) {
                    onRequestFailureDisplay();
                    return;
                }
            }
        }
        // Any other error, any non-string response and failed favourites or like requests are
        // handed to the subclass.
        onRequestFailure(requestType, response);
    }

    protected void onRequestFailureDisplay() {

        // A failed first page shows the error view, or ends a running pull-refresh. A failed later
        // page rolls mPageNo back so the next load requests the same page.
        if (mPageNo == 1) {
            if (!mIsRefreshing) {
                showLoadErrorView();
            } else {
                // Ends the pull-refresh animation and clears the flag so the next first-page load
                // shows the loading view again.
                mRefreshLayout.stopRefresh();
                mIsRefreshing = false;
            }
        } else {
            // E.g. page 3 fails, mPageNo drops to 2, and the next loadListData(false) asks for
            // page 3 again.
            --mPageNo;
        }
        mIsLoading = false;
    }

    protected void showLoadErrorView() {
        mNoResultView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showError(true);
    }

    /**
     * Called by loadListData(boolean) after mPageNo is set; its reply is expected to come back
     * through onSuccess or onFailure.
     */
    public abstract void loadListData();

    /**
     * Receives every failure not already handled by onRequestFailureDisplay in onFailure.
     */
    protected abstract void onRequestFailure(RequestType requestType, Object response);

    /**
     * Receives every reply with a non-null response.
     */
    protected abstract void onRequestSuccess(RequestType requestType, Object response);


}
