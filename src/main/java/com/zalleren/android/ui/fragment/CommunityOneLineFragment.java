/*
 * Shows a single-column feed of community reviews and posts and pages through it with
 * ProductReviewListRequest. The first page builds a CommunityRecyclerAdapter; later pages swap the
 * loading footer for new rows. Like taps send a ReviewLikeRequest and queue the review id in
 * mLikeList; the success and failure handlers consume that queue oldest first. Local broadcasts
 * patch reply and like counts in place, or reload the list on a language change. The receiver is
 * registered in onCreate and removed in onDestroy. The action bar's right button and the floating
 * write button both pass a login check, then open ChooseYourCollectionActivity.
 */
package com.zalleren.android.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalleren.android.R;
import com.zalleren.android.application.BoxApplication;
import com.zalleren.android.model.ReviewAllPhotosData;
import com.zalleren.android.model.ReviewAllPhotosItemData;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.review.ProductReviewListRequest;
import com.zalleren.android.request.review.ReviewLikeRequest;
import com.zalleren.android.ui.activity.ChooseYourCollectionActivity;
import com.zalleren.android.ui.activity.PostDetailActivity;
import com.zalleren.android.ui.activity.ReviewDetailAndWaterFallActivity;
import com.zalleren.android.ui.activity.RootActivity;
import com.zalleren.android.ui.adapter.CommunityRecyclerAdapter;
import com.zalleren.android.ui.view.SpacesItemDecoration;
import com.zalleren.android.ui.widget.actionBarWrapper.LightNavActionBarWrapper;
import com.zalleren.android.ui.widget.waterfall.ExScrollListener;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;
import com.zalleren.android.util.ToastUtil;
import com.zalleren.android.util.Track;

import java.util.ArrayList;

/**
 * Paging and list fields used here but not declared here, such as mPageNo, mPageSize,
 * mRecyclerView, mLayoutManager, mDataList and mLoadingBg, belong to the parent waterfall
 * fragment.
 */
public class CommunityOneLineFragment extends
        BaseWaterFallABFragment<ReviewAllPhotosItemData> implements
        LightNavActionBarWrapper.IRightButtonClickListener {
    protected LightNavActionBarWrapper mLightNavActionBarWrapper;
    private CommunityRecyclerAdapter mAdapter;
    /**
     * Review ids of like requests still awaiting a response, in the order they were sent. Tapping
     * the same row twice queues its id twice.
     */
    private ArrayList<Integer> mLikeList = new ArrayList<Integer>();
    /**
     * Holds one page of rows between the response and the adapter. addDataList clears it at the
     * end, so it never carries rows over to the next page.
     */
    private ArrayList<ReviewAllPhotosItemData> mDatas = new ArrayList<ReviewAllPhotosItemData>();
    /**
     * Integer.MAX_VALUE stands for "total not yet known"; onRequestSuccess replaces it with the
     * server total.
     */
    private int mTotalCount = Integer.MAX_VALUE;
    /**
     * Grows by mPageSize for each accepted page, not by the number of rows received. With a total
     * of 45 and a page size of 20, it reads 20, 40, then 60, so the fourth response fails the 45 >
     * 60 test and ends paging.
     */
    private int mCurrentCount = 0;
    private ImageView write_review_button;
    /**
     * Language preference seen at creation; onHiddenChanged compares against it to detect a change
     * made while this fragment was hidden.
     */
    private String mCurLanguage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resetting here makes the first list response of this instance behave like a fresh load.
        mTotalCount = Integer.MAX_VALUE;
        mCurrentCount = 0;
        mCurLanguage = FileUtil.loadString("pref_language");
        // The action bar wrapper is only set when the host is a RootActivity; otherwise it stays
        // null and initTitle does nothing.
        if (mContext instanceof RootActivity) {
            RootActivity activity = (RootActivity) mContext;
            mLightNavActionBarWrapper = activity.getLightNavActionBar();

        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_REFRESH_REPLY");
        filter.addAction("ACTION_REFRESH_LIKE");
        filter.addAction("action.change.language");
        // Registered for the fragment's whole life, including while it is hidden, and paired with
        // unregisterReceiver in onDestroy.
        BoxApplication.getLocalBroadcastManager().registerReceiver(mReceiver,
                filter);
    }

    /**
     * Re-applied on each show because the action bar is held by the host activity, not this
     * fragment. It is reset first so leftover buttons or titles are cleared before this screen's
     * setup.
     */
    private void initTitle() {
        if (mLightNavActionBarWrapper != null) {
            mLightNavActionBarWrapper.setActionBarVisible(View.VISIBLE);
            mLightNavActionBarWrapper.resetActionBar();
            ((RootActivity) mContext).setFrgContentMarginBottomTabHeight();
            ((RootActivity) mContext).setFrgContentMarginTopTitleBarHeight();
            mLightNavActionBarWrapper.setTitleVisible(View.VISIBLE);
            mLightNavActionBarWrapper.setTitle(R.string.community_style);
            mLightNavActionBarWrapper.setRightButtonVisible(View.VISIBLE);
            mLightNavActionBarWrapper
                    .setOnRightButtonClickListener(CommunityOneLineFragment.this);
            mLightNavActionBarWrapper.setLeftButtonVisible(View.GONE);
            mLightNavActionBarWrapper.setRightButtonImg(R.mipmap.icon_topbar_me);
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Goes on only when AppUtil.jumpLoginForResult returns false; the tag and request code 555 are
     * passed to that login flow. The logic matches mWriteAReviewClickListener.
     */
    @Override
    public void onRightButtonClick() {
        if (!AppUtil.jumpLoginForResult(getActivity(),
                "fromChooseSelections",
                555)) {
            startChooseYourCollectionActivity();
            Track.getSingleton().GAEventTrack(mContext,
                    "community", "review_list", "write_a_review", "community页写review", null);

        }
    }

    @Override
    protected void initListView(View contentView) {
        // Only the layout manager is set here; the adapter is attached later by initRecyclerView,
        // when the first page of data arrives.
        mRecyclerView = (RecyclerView) contentView
                .findViewById(R.id.fragment_onelineandmemoir_recyclerview);

        initTitle();
        write_review_button = (ImageView) contentView
                .findViewById(R.id.write_review_button);
        // The button is hidden, but its icon and listener are still set, so making it visible is
        // enough to enable it.
        write_review_button.setVisibility(View.GONE);
        write_review_button
                .setBackgroundResource(R.mipmap.icon_community_add);
        write_review_button.setOnClickListener(mWriteAReviewClickListener);
        // One span turns the staggered grid into a single vertical column.
        mLayoutManager = new StaggeredGridLayoutManager(1,
                StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    private View.OnClickListener mWriteAReviewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!AppUtil.jumpLoginForResult(getActivity(),
                    "fromChooseSelections",
                    555)) {
                startChooseYourCollectionActivity();
                Track.getSingleton().GAEventTrack(mContext,
                        "community", "review_list", "write_a_review", "community页写review", null);

            }
        }
    };

    /**
     * Launched from the host activity with a slide-from-bottom transition; getActivity() must be
     * non-null when this runs.
     */
    public void startChooseYourCollectionActivity() {
        Intent intent = new Intent(getActivity(),
                ChooseYourCollectionActivity.class);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_from_bottom,
                R.anim.hold);

    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        // On becoming visible, the title is restored and the list is reloaded if the stored
        // language changed. mCurLanguage is updated after the reload starts, so the next check
        // compares against the new value.
        if (!hidden) {
            initTitle();
            String language = FileUtil.loadString("pref_language");
            if (!mCurLanguage.equals(language)) {
                onLanguageChange();
                mCurLanguage = language;
            }
        }
        super.onHiddenChanged(hidden);
    }

    private View.OnClickListener likeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The row view's tag carries its adapter position, set by the adapter.
            int position = (Integer) v.getTag();
            if (mAdapter != null
                    && (mAdapter.getItemDataByPosition(position) != null)) {
                // The fragment is passed to the request; the TYPE_ITEM_REVIEW_LIKE branches of
                // onRequestSuccess and onRequestFailure are what consume mLikeList.
                ReviewLikeRequest request = new ReviewLikeRequest(CommunityOneLineFragment.this);
                ReviewAllPhotosItemData pi = (ReviewAllPhotosItemData) mAdapter.getItemDataByPosition(position);
                String productId = String.valueOf(pi.productId);
                String reviewId = String.valueOf(pi.reviewId);
                // Sends the opposite of the row's current state. The local isLike is not changed
                // here; the row is only updated through mAdapter.addLike when the success response
                // arrives.
                request.get(productId, reviewId, !pi.isLike);
                // The review id is queued right after the request is sent, so the response handlers
                // can find which row it belongs to.
                mLikeList.add(pi.reviewId);
                Track.getSingleton().GAEventTrack(mContext,
                        "community", "review_list", "like", "community页review点赞", null);
            }
        }
    };

    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same position tag as the like button; a position with no data does nothing.
            int position = (Integer) view.getTag();
            if (mAdapter != null
                    && (mAdapter.getItemDataByPosition(position) != null)) {
                ReviewAllPhotosItemData pi = (ReviewAllPhotosItemData) mAdapter.getItemDataByPosition(position);
                shareReviewOrPost(pi);
            }
        }
    };

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action compared below must also be added to the IntentFilter in onCreate, or it
            // is never delivered.
            String action = intent.getAction();
            if (action
                    .equals("ACTION_REFRESH_REPLY")) {
                // Senders may put reviewId as an int or as a String. getIntExtra returns the -1
                // default when the extra is missing or not an int, so a String "123" is then
                // parsed into 123. A missing or non-numeric String makes parseInt throw.
                int reply = intent
                        .getIntExtra("reply", 0);
                int reviewId = intent.getIntExtra(
                        "reviewId", -1);
                if (reviewId == -1) {
                    reviewId = Integer
                            .parseInt(intent
                                    .getStringExtra("reviewId"));
                }
                if (mAdapter != null) {
                    mAdapter.updateReply(reviewId, reply);
                }
            } else if (action
                    .equals("ACTION_REFRESH_LIKE")) {
                int reply = intent
                        .getIntExtra("reply", 0);
                int reviewId = intent.getIntExtra(
                        "reviewId", -1);
                if (reviewId == -1) {
                    reviewId = Integer
                            .parseInt(intent
                                    .getStringExtra("reviewId"));
                }
                // Like refreshes carry the reply count, the like count and the viewer's like
                // state, and all three are applied to the matching row together.
                int like = intent
                        .getIntExtra("like", 0);
                boolean isLike = intent.getBooleanExtra("isLike", false);
                if (mAdapter != null) {
                    mAdapter.updateReplyLike(reviewId, reply, like, isLike);
                }
            } else if (action.equals("action.change.language")) {
                // Reloads at once, even while the fragment is hidden.
                onLanguageChange();
            }
        }
    };

    private CommunityRecyclerAdapter.OnRecyclerItemClickListener mOnItemClickListener = new CommunityRecyclerAdapter.OnRecyclerItemClickListener() {
        @Override
        public void onItemClick(View v) {
            // The tag holds the adapter position of the tapped row.
            int pos = (Integer) v.getTag();
            if (mAdapter != null) {
                ReviewAllPhotosItemData p = (ReviewAllPhotosItemData) mAdapter.getItemDataByPosition(pos);
                if (p != null) {
                    // reviewType 0 opens the review detail with both review and product ids as
                    // strings; any other type opens the post detail with only the review id. Both
                    // use the activity's startActivityForResult, so request code 10086 returns to
                    // the activity, not to this fragment.
                    if (p.reviewType == 0) {
                        Intent i = new Intent(mContext, ReviewDetailAndWaterFallActivity.class);
                        i.putExtra("review_id", p.reviewId + "");
                        i.putExtra("product_id", p.productId + "");
                        getActivity().startActivityForResult(i, 10086);
                        Track.getSingleton().GAEventTrack(mContext,
                                "community", "review_list", "single_review", "community页review点击", null);

                    } else {
                        Intent i = new Intent(mContext, PostDetailActivity.class);
                        i.putExtra("review_id", p.reviewId + "");
                        getActivity().startActivityForResult(i, 10086);
                        Track.getSingleton().GAEventTrack(mContext,
                                "community", "review_list", "single_review", "community页review点击", null);

                    }
                    if (getActivity() != null)
                        getActivity().overridePendingTransition(R.anim.slide_from_bottom, R.anim.hold);
                }
            }
        }
    };

    private void shareReviewOrPost(ReviewAllPhotosItemData data) {
        String defaultContent = "";
        // shareType 1 to 4 each pick their own share text; any other value falls back to the same
        // text as case 1.
        switch (data.shareType) {
            case 1:
                defaultContent = getString(R.string.community_share_cloth_txt);
                break;
            case 2:
                defaultContent = getString(R.string.community_share_shoes_txt);
                break;
            case 3:
                defaultContent = getString(R.string.community_share_bag_txt);
                break;
            case 4:
                defaultContent = getString(R.string.community_share_friends_txt);
                break;
            default:
                defaultContent = getString(R.string.community_share_cloth_txt);
                break;

        }
        // The share title is the host activity's title, so getActivity() must be non-null here.
        String title = getActivity().getTitle().toString();
        String url = data.shareUrl;
        String shareSource = "community";
        LitbSharePopupWindow mPopupWindow = null;
        String content = defaultContent;
        String category = "review";
        // Only category differs between reviews and posts; shareSource is "community" either way.
        if (data.reviewType == 0) {
            category = "review";
            shareSource = "community";
        } else {
            category = "post";
            shareSource = "community";
        }
        Track.getSingleton().GAEventTrack(mContext,
                "community", "share", "share_review/post", "community页分享review/post按钮点击", null);
        mPopupWindow = new LitbSharePopupWindow(getActivity(), title,
                content, url, null, data.shareType, category, shareSource);
        // The popup is anchored bottom-centre on the inherited mBottomView.
        mPopupWindow.showAtLocation(mBottomView,
                Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
    }

    /**
     * The loading overlay stays up until onRequestSuccess or onRequestFailure hides it. The
     * adapter is emptied first so old-language rows are not shown while the reload runs.
     */
    private void onLanguageChange() {
        mLoadingBg.setVisibility(View.VISIBLE);
        if (mAdapter != null) {
            mAdapter.clearDatas();
            mAdapter.notifyDataSetChanged();
        }
        loadListData(true);
    }

    @Override
    public void loadListData() {
        // The request type must be set before sending so the response is routed to the
        // TYPE_REVIEW_ALL_PHOTO branches. Page number and size come from the parent.
        setListRequestType(RequestType.TYPE_REVIEW_ALL_PHOTO);
        ProductReviewListRequest req = new ProductReviewListRequest(this);
        req.get(mPageNo, mPageSize);
    }

    /**
     * Linear scan for the first row with this reviewId, or -1 if there is no adapter or no match.
     * The lookup happens at response time, not click time, so it still finds the row if rows
     * shifted in between.
     */
    private int findLikePosition(int reviewId) {
        for (int i = 0; mAdapter != null && i < mAdapter.getCounts(); i++) {
            ReviewAllPhotosItemData item = (ReviewAllPhotosItemData) mAdapter.getItemDataByPosition(i);
            if (item != null && item.reviewId == reviewId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onDestroy() {
        // Pending likes are dropped with the fragment, so later like responses find an
        // empty queue.
        if (mLikeList != null) {
            mLikeList.clear();
        }
        BoxApplication.getLocalBroadcastManager().unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * On the first call the adapter is built straight from mDatas. Later, page one replaces the
     * adapter's rows, while other pages remove the loading footer and append. Either way a fresh
     * footer is added afterwards, and mDatas is cleared only after the adapter has received it.
     */
    private void addDataList(ArrayList<ReviewAllPhotosItemData> mReviewList) {
        mDatas.addAll(mReviewList);
        // Ends a pull-to-refresh in progress as soon as any page arrives.
        if (mIsRefreshing) {
            mRefreshLayout.setRefreshing(false);
            mRefreshLayout.stopRefresh();
            mIsRefreshing = false;
        }
        if (mAdapter == null) {
            initRecyclerView();
        } else {
            if (mPageNo == 1) {
                mAdapter.clearDatas();
            } else {
                // The old footer's animation is dropped before it is removed; setFooter below
                // builds a new one.
                ImageView iv = mAdapter.getFooterView().findViewById(
                        R.id.loading_img);
                if (iv != null) {
                    iv.setAnimation(null);
                }
                mAdapter.removeFooter();
            }
            mAdapter.addDatas(mDatas);
        }
        hideLoadingView();
        setFooter(mRecyclerView);
        mDatas.clear();
    }

    /**
     * 设置列表的底部
     */
    @SuppressWarnings("deprecation")
    protected void setFooter(RecyclerView mRecyclerView) {
        // Inflated with the list as parent but not attached, so the footer's own layout params are
        // set right after.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.footer_loadmore_animation, mRecyclerView,
                false);
        View content = view.findViewById(R.id.scrollview_loading_content);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        ImageView image = view.findViewById(R.id.loading_img);
        content.setVisibility(View.VISIBLE);
        image.clearAnimation();
        // The footer starts on the first frame of the animation; onLoadMore starts playback.
        // mAdapter must already exist, which addDataList ensures.
        image.setImageResource(R.drawable.loading_animation);
        mAdapter.setFooterView(view);

    }

    private void initRecyclerView() {
        mAdapter = new CommunityRecyclerAdapter(mContext);
        mAdapter.setmLikeClickListener(likeClickListener);
        mAdapter.setmShareClickListener(shareClickListener);
        mAdapter.addDatas(mDatas);
        mAdapter.setOnRecyclerItemClickListener(mOnItemClickListener);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // A zero change duration makes in-place updates such as updateReply and addLike redraw the
        // row without the default cross-fade.
        itemAnimator.setChangeDuration(0);
        mRecyclerView.setItemAnimator(itemAnimator);
        mRecyclerView.setAdapter(mAdapter);
        SpacesItemDecoration i = new SpacesItemDecoration(0, 20, 0, 0);
        i.setCommunityMode(true);
        mRecyclerView.addItemDecoration(i);

        // When the listener decides more is needed, the footer animation is started and the next
        // page is requested; the other callbacks add no behaviour.
        mRecyclerView.addOnScrollListener(new ExScrollListener(mLayoutManager) {
            private int mScrolledDistance = 0;
            private boolean mControlsVisible = true;

            @Override
            public void onLoadMore() {
                if (mAdapter.getFooterView() != null) {
                    ImageView imageView = (ImageView) mAdapter.getFooterView()
                            .findViewById(R.id.loading_img);
                    if (imageView != null) {
                        imageView.clearAnimation();
                        imageView.setImageResource(R.drawable.loading_animation);
                        // This cast depends on the loading_animation resource being an
                        // animation-list drawable.
                        AnimationDrawable animationDrawable = (AnimationDrawable) imageView
                                .getDrawable();
                        animationDrawable.start();
                    }
                }
                loadListData(false);
            }

            @Override
            public void onShowBackToTop(RecyclerView recyclerView, int l, int t) {

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }
        });
    }


    @Override
    protected void onRequestSuccess(RequestType type, Object o) {
        // Any successful response, including a like, hides the full-screen loading overlay.
        if (mLoadingBg.getVisibility() == View.VISIBLE) {
            mLoadingBg.setVisibility(View.GONE);
        }
        switch (type) {
            case TYPE_REVIEW_ALL_PHOTO:
                if (o instanceof ReviewAllPhotosData) {
                    ReviewAllPhotosData bean = (ReviewAllPhotosData) o;
                    ArrayList<ReviewAllPhotosItemData> mReviewPhototList = bean.mProductReviewList;
                    // Integer.MAX_VALUE means the total is not known yet. Only the first
                    // successful list response sets it; onCreate and each page-one response
                    // reset both counters.
                    if (mPageNo == 1) {
                        mTotalCount = Integer.MAX_VALUE;
                        mCurrentCount = 0;
                    }
                    if (mTotalCount == Integer.MAX_VALUE) {
                        mTotalCount = bean.mTotal;
                    }
                    // Rows are accepted only while the total differs from the inherited mDataList
                    // size and the pages counted so far are below the total. An empty first page
                    // shows the no-more state and leaves before counting.
                    if (mTotalCount != mDataList.size() && mTotalCount > mCurrentCount) {
                        if (mPageNo == 1) {
                            mRecyclerView.setVisibility(View.VISIBLE);
                            if (mReviewPhototList == null || mReviewPhototList.size() == 0) {
                                onNoMoreDataLoad();
                                break;
                            }
                        }
                        // The count grows before the rows are added, whatever their number, as in
                        // the worked numbers on mCurrentCount.
                        mCurrentCount += mPageSize;
                        addDataList(mReviewPhototList);
                    } else {
                        onNoMoreDataLoad();
                    }
                }

                break;
            case TYPE_ITEM_REVIEW_LIKE:
                if (mLikeList.size() > 0 && mAdapter != null) {
                    // mLikeList is a FIFO of clicked review ids. Each like response, success or
                    // failure, is matched to the oldest entry, so this relies on responses
                    // arriving in the order the requests were sent.
                    int position = findLikePosition(mLikeList.get(0));
                    // A position of -1 means the review is no longer in the adapter, for example
                    // after a language reload. The id is still removed, so the queue stays aligned
                    // with later responses.
                    if (position >= 0) {
                        mAdapter.addLike(position);
                    }
                    mLikeList.remove(0);
                }
                break;
        }

    }

    @Override
    protected void onRequestFailure(RequestType type, Object o) {
        switch (type) {
            case TYPE_REVIEW_ALL_PHOTO:
                // A list failure updates the failure display and overlay before any message is
                // shown.
                onRequestFailureDisplay();
                if (mLoadingBg.getVisibility() == View.VISIBLE) {
                    mLoadingBg.setVisibility(View.GONE);
                }
                // Only a String payload is shown as a toast; other payloads give no message.
                if (o != null && o instanceof String) {
                    ToastUtil.showMessage(mContext, (String) o,
                            Toast.LENGTH_LONG);
                }

                break;
            case TYPE_ITEM_REVIEW_LIKE:
                // The oldest queued id is removed before the row is looked up, so the queue moves
                // forward even when the row is gone.
                if (o != null && o instanceof String && mLikeList.size() > 0) {
                    int position = findLikePosition(mLikeList.get(0));
                    mLikeList.remove(0);
                    ReviewAllPhotosItemData p = null;
                    if (mAdapter != null && position >= 0) {
                        p = (ReviewAllPhotosItemData) mAdapter.getItemDataByPosition(position);
                    }

                    // Chooses one of three messages. The network-type check comes first; the
                    // already-liked message is used only when the row still exists and shows
                    // isLike true; otherwise a generic network error is shown.
                    if (AppUtil.getNetWorkType().equalsIgnoreCase("")) {
                        ToastUtil.showMessage(mContext, getString(R.string.sign_in_network_tip));
                    } else if (p != null && p.isLike == true) {
                        ToastUtil.showMessage(mContext, mContext.getString(R.string.review_like_has));
                    } else {
                        ToastUtil.showMessage(mContext, getString(R.string.me_network_error));
                    }
                }
        }
    }

}
