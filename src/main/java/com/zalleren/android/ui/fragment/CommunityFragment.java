/*
 * Shows a paged waterfall feed of review photos, with a header for switching between the shopping
 * and community tabs, a floating write-review button, and like buttons on the items. loadListData
 * asks ProductReviewListRequest for one page. onRequestSuccess compares the number of rows
 * requested so far with the server total to decide when paging ends, then passes the page to
 * updateList. A like tap sends a ReviewLikeRequest and queues the review id in mLikeList, and each
 * like success or failure callback that handles a result takes the oldest queued id, so ids are
 * paired with results in order. A local broadcast receiver, registered in onCreate and removed in
 * onDestroy, lets other screens push newer reply and like counts into matching items.
 */
package com.zalleren.android.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.application.BoxApplication;
import com.zalleren.android.model.ReviewAllPhotosData;
import com.zalleren.android.model.ReviewAllPhotosItemData;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.RequestUtil;
import com.zalleren.android.request.review.ProductReviewListRequest;
import com.zalleren.android.request.review.ReviewLikeRequest;
import com.zalleren.android.ui.activity.ChooseYourCollectionActivity;
import com.zalleren.android.ui.activity.NotificationActivity;
import com.zalleren.android.ui.activity.ReviewDetailActivity;
import com.zalleren.android.ui.activity.RootActivity;
import com.zalleren.android.ui.activity.SearchActivity;
import com.zalleren.android.ui.adapter.ProductReviewPhotoAdapter;
import com.zalleren.android.ui.widget.HomeAnimTools.HomeAnimTools;
import com.zalleren.android.ui.widget.HomeAnimTools.scroll_controller.HomeAnimBuilder;
import com.zalleren.android.ui.widget.actionBarWrapper.LightNavActionBarWrapper;
import com.zalleren.android.ui.widget.waterfall.PLA_AbsListView;
import com.zalleren.android.ui.widget.waterfall.PLA_AdapterView;
import com.zalleren.android.ui.widget.waterfall.WaterfallPullRefreshListView;
import com.zalleren.android.util.AnimationUtil;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.ToastUtil;
import com.zalleren.android.util.Track;

import java.util.ArrayList;

public class CommunityFragment extends BaseWaterFallFragment<ReviewAllPhotosItemData> implements
        View.OnClickListener, LightNavActionBarWrapper.IMiddleSearchLayoutClickListener, LightNavActionBarWrapper.IRightButtonClickListener {
    /**
     * Built in initHeader before the base view is created. It is also the view that the
     * quick-return scroll motion moves.
     */
    private View mHeaderView;
    private LightNavActionBarWrapper mLightNavActionBarWrapper;
    /**
     * FIFO of review ids for likes still waiting for a response. The like callbacks read and
     * remove index 0.
     */
    private ArrayList<Integer> mLikeList = new ArrayList<>();

    /**
     * Made visible on creation and after each accepted page. It hides while the user scrolls down
     * and returns when they scroll up.
     */
    private ImageView write_review_button;
    /**
     * Integer.MAX_VALUE means no total has been received yet. mCurrentCount counts rows requested,
     * one page size per accepted page, not rows actually received.
     */
    private int mTotalCount = Integer.MAX_VALUE;
    private int mCurrentCount = 0;
	private View mAnimCrossBraceHeaderView;
	/**
	 * Looked up in the inflated layout and hidden straight away on this screen.
	 */
	private RelativeLayout mChooseFragmentLayout;

    /**
     * Each like button's tag holds its adapter position as an Integer. A position past the end of
     * the list, or a null item, sends no request.
     */
    private View.OnClickListener likeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            if (mDataList == null || mDataList.size() <= position) {
                return;
            }
            if (mDataList.get(position) != null) {
                ReviewLikeRequest request = new ReviewLikeRequest(CommunityFragment.this);
                ReviewAllPhotosItemData pi = mDataList.get(position);
                // Sends the product and review ids as strings, with true as the third argument.
                request.get(String.valueOf(pi.productId), String.valueOf(pi.reviewId), true);
                // The review id is queued only after the request is issued, keeping queue order
                // equal to request order.
                mLikeList.add(pi.reviewId);
                Track.getSingleton().GAEventTrack(mContext, "community", "review_list", "like", "community页review点赞", null);
            }
        }
    };

	/**
	 * Both actions carry reviewId as an int extra or, when that is absent (read as -1), as a
	 * string that gets parsed. Integer.parseInt throws NumberFormatException if that string is
	 * missing or not numeric.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals("ACTION_REFRESH_REPLY"))
            {
                // A missing reply count reads as 0, which can never raise a stored count.
                int reply = intent.getIntExtra("reply", 0);
                int reviewId = intent.getIntExtra("reviewId", -1);
                if (reviewId == -1)
                {
                    reviewId = Integer.parseInt(intent
                            .getStringExtra("reviewId"));
                }
                updateReply(reviewId, reply);
            }
            else
                //reply like
                if (action.equals("ACTION_REFRESH_LIKE"))
                {
                    int reply = intent.getIntExtra("reply", 0);
                    int reviewId = intent.getIntExtra("reviewId", -1);
                    if (reviewId == -1)
                    {
                        reviewId = Integer.parseInt(intent
                                .getStringExtra("reviewId"));
                    }
                    int like = intent.getIntExtra("like", 0);
                    boolean isLike = intent.getBooleanExtra("isLike", false);
                    updateReplyLike(reviewId, reply, like, isLike);

                }
        }
    };

	/**
	 * Only raises the reply count. If the stored count is 3, a broadcast of 2 leaves it alone,
	 * while 5 stores 5 and refreshes the adapter. The loop stops only after an update, so an
	 * unchanged match keeps scanning for later items with the same id.
	 */
	public void updateReply(int reviewId, int reply)
    {

        if (mDataList != null)
        {
            for (ReviewAllPhotosItemData detailItem : mDataList)
            {
                if (detailItem.reviewId == reviewId)
                {
                    if (reply > detailItem.reply)
                    {
                        detailItem.reply = reply;
                        mListViewAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void loadCache() {
    }

    /**
     * Reply and like counts are only ever raised, and isLike can be set to true but never cleared.
     * The adapter is refreshed and the scan stops at the first id match, even when nothing
     * changed.
     */
    public void updateReplyLike(int reviewId, int reply, int like,
                                boolean isLike)
    {

        if (mDataList != null)
        {
            for (ReviewAllPhotosItemData detailItem : mDataList)
            {
                if (detailItem.reviewId == reviewId)
                {
                    if (reply > detailItem.reply)
                    {
                        detailItem.reply = reply;
                    }
                    if (like > detailItem.like)
                    {
                        detailItem.like = like;
                    }
                    if (isLike)
                    {
                        detailItem.isLike = isLike;
                    }
                    mListViewAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Returns the first non-null item with this review id, or null when the list is null or has no
     * match. Like callbacks use it to find the item for the oldest queued id.
     */
    private ReviewAllPhotosItemData findLikeItem(int reviewId) {
        if (mDataList != null) {
            for (ReviewAllPhotosItemData item : mDataList) {
                if (item != null && item.reviewId == reviewId) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the paging state, so a newly created fragment treats its next response as the
        // first one.
        mTotalCount = Integer.MAX_VALUE;
        mCurrentCount = 0;

        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_REFRESH_REPLY");
        filter.addAction("ACTION_REFRESH_LIKE");
        // The receiver stays registered from onCreate until onDestroy, including times when the
        // fragment has no view.
        BoxApplication.getLocalBroadcastManager().registerReceiver(mReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The action bar wrapper is fetched before initTitleView, which does nothing when the
        // wrapper is null. The title and header are prepared before super.onCreateView.
        // initBottomView comes after it, because it looks up views in the returned layout and sets
        // a listener on mListView.
        if (getActivity() instanceof RootActivity) {
            mLightNavActionBarWrapper = ((RootActivity) getActivity()).getLightNavActionBar();
            if (mLightNavActionBarWrapper != null) {
                mLightNavActionBarWrapper.resetActionBar();
            }
        }
		if (mContext instanceof RootActivity) {
			((RootActivity) mContext).setFrgContentMarginTopTitleBarHeight();
		}
        initTitleView();
        initHeader();
        View view = super.onCreateView(inflater, container, savedInstanceState);
		
		mAnimCrossBraceHeaderView = view.findViewById(R.id.anim_cross_brace_header_view);
		mChooseFragmentLayout = view.findViewById(R.id.my_favorite_options);
		mChooseFragmentLayout.setVisibility(View.GONE);
		try {
			// Quick-return motion for mHeaderView is set up only on API level 11 and above. Its
			// height comes from a dimension resource, and it is attached through
			// addScrollChangeListener.
			if(Integer.valueOf(android.os.Build.VERSION.SDK_INT) >= android.os.Build.VERSION_CODES.HONEYCOMB){
				HomeAnimBuilder builder = HomeAnimTools.setupMotionControl(mHeaderView).quickReturn(mHeaderView)
						.viewHeight((int) mResources.getDimension(R.dimen.home_community_top_tips_height));
				addScrollChangeListener(builder.build());
			}
		}catch (NumberFormatException e){
			e.printStackTrace();
		}
        
        initBottomView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Inflates the two-tab header without a parent. The shopping tab switches RootActivity to
     * fragment index 0 and the community tab to index 8; both cast getActivity to RootActivity.
     */
    public void initHeader() {
        mHeaderView = LayoutInflater.from(mContext).inflate(
                R.layout.header_groups_community_tips, null, false);
        ((TextView) mHeaderView.findViewById(R.id.cb_community)).setText(
                getResources().getText(R.string.community_string));
        mHeaderView.findViewById(R.id.cb_shopping).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RootActivity activity = ((RootActivity) getActivity());
                activity.switchBetweenShopingAndCommunity(activity.getFragmentIndex(0));
                Track.getSingleton().GAEventTrack(mContext, "home", "shopping", "shopping", "首页shopping页签点击", null);
            }
        });
        ((TextView) mHeaderView.findViewById(R.id.cb_shopping)).setText(
                getResources().getText(R.string.shopping_string));
        mHeaderView.findViewById(R.id.cb_community).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RootActivity activity = ((RootActivity) getActivity());
                activity.switchBetweenShopingAndCommunity(activity.getFragmentIndex(8));
                Track.getSingleton().GAEventTrack(mContext, "home", "community", "community", "首页community页签点击", null);
            }
        });
        addListHeaderView(mHeaderView);
    }

    /**
     * Shows the write-review button, routes its clicks to onClick, and installs a scroll listener
     * on mListView that replaces any listener set on it before.
     */
    private void initBottomView(View view) {
        write_review_button = view.findViewById(R.id.write_review_button);
        write_review_button.setVisibility(View.VISIBLE);
        write_review_button.setBackgroundResource(R.drawable.btn_addreview_normal);
        write_review_button.setOnClickListener(this);
        mListView.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {
            private int lastVisibleItemPosition;
            private boolean scrollFlag = false;

            @Override
            public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
                // any state other than idle counts as scrolling
                scrollFlag = scrollState != 0;
            }

            @Override
            public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Works only while the list is scrolling. If the last position was 4, a first
                // visible item of 6 hides the button and stores 6; a later value of 5 shows it
                // again and stores 5. An equal position changes nothing.
                if (scrollFlag) {
                    if (firstVisibleItem > lastVisibleItemPosition) {
                        if (write_review_button.getVisibility() == View.VISIBLE) {
                            write_review_button.setAnimation(AnimationUtil.moveToViewBottom());
                            write_review_button.setVisibility(View.GONE);
                        }
                    }

                    if (firstVisibleItem < lastVisibleItemPosition) {
                        if (write_review_button.getVisibility() == View.GONE) {
                            write_review_button.setVisibility(View.VISIBLE);
                            write_review_button.setAnimation(AnimationUtil.moveToViewLocation());
                        }
                    }

                    if (firstVisibleItem != lastVisibleItemPosition) {
                        lastVisibleItemPosition = firstVisibleItem;
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.write_review_button:
                // A true result from jumpLoginForResult stops here, with request code 555 passed
                // to it. A false result opens the collection chooser and records the event.
                if (!AppUtil.jumpLoginForResult(getActivity(), "fromChooseSelections", 555)) {
                    startChooseYourCollectionActivity();
                    Track.getSingleton().GAEventTrack(mContext, "community", "review_list", "write_a_review", "community页写review", null);
                }
                break;

            default:
                break;
        }
    }

    private void startChooseYourCollectionActivity() {
        Intent i = new Intent(getActivity(),
                ChooseYourCollectionActivity.class);
        getActivity().startActivity(i);
        getActivity().overridePendingTransition(R.anim.right_in,
                R.anim.left_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RequestUtil.getMsgStatus(this);
    }

    @Override
    public void onDestroy() {
        // Drops the ids of likes still waiting and unregisters the receiver that onCreate
        // registered.
        if (mLikeList != null) mLikeList.clear();
        BoxApplication.getLocalBroadcastManager().unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    private void initTitleView() {
        // Sets a notification icon on the left, hides the logo, shows the community title and
        // hides the right button.
        if (mLightNavActionBarWrapper != null) {
            mLightNavActionBarWrapper.setLeftButtonImg(R.drawable.ic_navigation_notification);
            mLightNavActionBarWrapper.setLogoVisibility(View.GONE);
            mLightNavActionBarWrapper.setTitleVisible(View.VISIBLE);
            mLightNavActionBarWrapper.setTitle(R.string.community_string);
            mLightNavActionBarWrapper.setRightButtonImg(0);
            mLightNavActionBarWrapper.setRightButtonVisible(View.GONE);
        }
    }

    @Override
    protected void initAdapter() {
        // The adapter gets likeClickListener, so like buttons depend on the adapter tagging them
        // with their positions.
        mListViewAdapter = new ProductReviewPhotoAdapter(mContext, mDataList, likeClickListener);
    }

    @Override
    protected void configureListView(WaterfallPullRefreshListView l) {
    }

    @Override
    public void loadListData() {
        // The request type is set before the request for page mPageNo of size mPageSize, so the
        // result can be routed to the TYPE_REVIEW_ALL_PHOTO branch.
        setListRequestType(RequestType.TYPE_REVIEW_ALL_PHOTO);
        ProductReviewListRequest request = new ProductReviewListRequest(this);
        request.get(mPageNo, mPageSize);
    }

    @Override
    protected void onRequestSuccess(RequestType requestType, Object result) {
        switch (requestType) {
            case TYPE_REVIEW_ALL_PHOTO:
                if (result instanceof ReviewAllPhotosData) {
                    ReviewAllPhotosData bean = (ReviewAllPhotosData) result;
                    ArrayList<ReviewAllPhotosItemData> reviewPhototList = bean.mProductReviewList;
                    // The first response and every page-one response set the total and restart
                    // the requested-row count. Other values of mTotal are ignored.
                    if (mTotalCount == Integer.MAX_VALUE || mPageNo == 1) {
                        mTotalCount = bean.mTotal;
                        mCurrentCount = 0;
                    }
                    // After page one, paging stops once the list holds the total or enough rows
                    // have been requested. Example: total 45, page size 20. Pages 1 to 3 raise
                    // mCurrentCount to 60. The fourth response is then dropped, since 45 <= 60.
                    if (mPageNo != 1 && (mTotalCount == mDataList.size() || mTotalCount <= mCurrentCount)) {
                        onNoMoreDataLoad();
                        return;
                    }
                    // On page one the button is shown. An empty or null page ends loading without
                    // enabling pull refresh, and a non-empty page enables it.
                    if (mPageNo == 1) {
                        if (write_review_button != null) {
                            write_review_button.setVisibility(View.VISIBLE);
                        }
                        if (reviewPhototList == null || reviewPhototList.size() == 0) {
                            onNoMoreDataLoad();
                            return;
                        } else {
                            setListPullRefreshEnable(true, true);
                        }
                    }
                    // The counter grows by the full page size even when a page is short. For
                    // example, a page of 7 rows with a page size of 20 still adds 20.
                    mCurrentCount += mPageSize;
                    if (write_review_button != null) {
                        write_review_button.setVisibility(View.VISIBLE);
                    }
                    updateList(reviewPhototList);
                }
                break;
            case TYPE_ITEM_REVIEW_LIKE:
                // A like success takes the oldest queued id, adds one to that item's like count
                // and marks it liked. The id is removed even when the item is no longer in the
                // list.
                if (mLikeList.size() > 0) {
                    ReviewAllPhotosItemData item = findLikeItem(mLikeList.get(0));
                    if (item != null) {
                        item.like++;
                        item.isLike = true;
                    }
                    mLikeList.remove(0);
                    mListViewAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    protected void onRequestFailure(RequestType requestType, Object result) {
        switch (requestType) {
            case TYPE_REVIEW_ALL_PHOTO:
                onRequestFailureDisplay();
                if (result != null && result instanceof String) {
                    ToastUtil.showMessage(mContext, (String) result,
                            1);
                }
                break;
            case TYPE_ITEM_REVIEW_LIKE:
                // Only String results are handled, and only while an id is queued. Other results
                // leave the queue unchanged.
                if (result != null && result instanceof String && mLikeList.size() > 0) {
                    ReviewAllPhotosItemData item = findLikeItem(mLikeList.get(0));
                    mLikeList.remove(0);
                    // An empty network type from AppUtil gives the check-network message.
                    // Otherwise an item that is already liked gives the already-liked message, and
                    // anything else falls back to the network message.
                    if (AppUtil.getNetWorkType().equalsIgnoreCase("")) {
                        ToastUtil.showMessage(mContext, getString(R.string.please_check_your_network));
                    } else {
                        if (item != null && item.isLike) {
                            ToastUtil.showMessage(mContext, mContext.getString(R.string.review_like_toast_string));
                        } else {
                            ToastUtil.showMessage(mContext, getString(R.string.please_check_your_network));
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onRightButtonClick() {
        // The right action-bar button opens notifications with a slide transition and records the
        // event.
        Intent intent = new Intent(mContext, NotificationActivity.class);
        startActivity(intent);

        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);

        Track.getSingleton().GAEventTrack(mContext, "home", "notifications", "notifications", "首页通知按钮点击", null);
    }

    @Override
    public void onMiddleSearchClick() {
        Intent intent = new Intent(mContext, SearchActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onWaterfallItemClickListener(PLA_AdapterView<?> parent,
                                                View view, int position, long id) {

        // A null item is ignored. The review id is sent as a string, and because the activity
        // starts ReviewDetailActivity with request code 10086, the result goes to the activity's
        // onActivityResult and not through this fragment's override.
        ReviewAllPhotosItemData p = mDataList.get(position);
        if (p != null) {
            Intent i = new Intent(mContext, ReviewDetailActivity.class);
            i.putExtra("review_id", "" + p.reviewId);
            getActivity().startActivityForResult(i, 10086);

            Track.getSingleton().GAEventTrack(mContext, "community", "review_list", "single_review", "community页review点击", null);

            if (getActivity() != null) {
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        }
    }
}
