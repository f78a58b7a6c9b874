/*
 * Shows the reviews written by one customer, whose name and id arrive in the launching intent, as
 * a list that grows one page at a time by pulling up. Each reviews response goes through
 * onSuccess, which, when the list is not empty, asks for product details of that page's items; the
 * loading view stays up until that second response or a failure. Like taps queue list positions in
 * likeList, and each like response takes the oldest position and flips that review's like state
 * and count. Local broadcasts update reply and like counts changed elsewhere; the receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.zalleren.android.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.R;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalleren.android.application.BoxApplication;
import com.zalleren.android.model.ProductInfo;
import com.zalleren.android.model.UserReview;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.boughttogether.RecentlyViewGetRequest;
import com.zalleren.android.request.review.ReviewLikeRequest;
import com.zalleren.android.request.review.UserReviewsGetRequest;
import com.zalleren.android.ui.adapter.MyReviewsAdapter;
import com.zalleren.android.ui.fragment.LitbSharePopupWindow;
import com.zalleren.android.ui.widget.IOSListView;
import com.zalleren.android.ui.widget.LoadingInfoView;
import com.zalleren.android.util.AppConfigUtil;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.BabyTextUtil;
import com.zalleren.android.util.ToastUtil;

import java.util.ArrayList;

public class CustomerReviewActivity extends SwipeBackBaseActivity implements
        IOSListView.IOSListViewListener, LoadingInfoView.RefreshListener {

    /**
     * A page shorter than this count is taken as the last one and turns off pull-to-load.
     */
    private final int PAGE_SIZE = 10;
    private IOSListView mListView;
    private MyReviewsAdapter mMyReviewsAdapter;
    private RelativeLayout mNoReviewsLayout;
    private LoadingInfoView mLoadingInfoView;

    /**
     * One-based number of the last requested page; loadUserReview sends this field to the server,
     * not its own argument.
     */
    private int mPageNo = 1;
    /**
     * Set before each reviews request; decides whether the response appends or replaces, and
     * whether a failure steps the page number back.
     */
    private boolean mIsLoadMore;

    private String mCustomerName = "";
    /**
     * Stays 0 when the intent has no "customer_id" extra.
     */
    private int mCustomerId = 0;

    /**
     * Positions in mDataList with a like request in flight, oldest first; each like response is
     * applied to the first entry, so responses are matched by order, not by review id.
     */
    private ArrayList<Integer> likeList = new ArrayList<Integer>();
    private View mBottomView;

    /**
     * Comma-separated product fields sent with the product-info request.
     */
    private final String FIELDS = "item_id,currency,display_text,sale_price,item_icons,item_name,imageUrlDto";

    /**
     * Passed to the adapter in onCreate; every change here is followed by notifyDataSetChanged.
     */
    private ArrayList<UserReview> mDataList = new ArrayList<UserReview>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_review);
        TextView title = findViewById(R.id.title);
        mCustomerName = getIntent().getStringExtra("user_name");
        mCustomerId = getIntent().getIntExtra("customer_id", 0);
        title.setText(mCustomerName);
        findViewById(R.id.back).setOnClickListener(mBackListener1);
        findViewById(R.id.search).setVisibility(View.INVISIBLE);

        mListView = findViewById(R.id.listview);
        mListView.setIOSListViewListener(this);
        // Pull-down refresh is off, so the list grows only by pull-up loading.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(true);

        mNoReviewsLayout = findViewById(R.id.no_reviews_container);

        mLoadingInfoView = findViewById(R.id.loading_info_layout);
        mLoadingInfoView.setRefreshListener(this);
        // Stays visible until the first page and its product details arrive, or a request fails.
        mLoadingInfoView.showLoading();

        mMyReviewsAdapter = new MyReviewsAdapter(this, mDataList, mActionOnClickListener);
        mListView.setAdapter(mMyReviewsAdapter);
        mListView.setOnItemClickListener(mMyReviewsAdapter);
        mBottomView = findViewById(R.id.root_view);

        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_REFRESH_USER_REVIEW");
        filter.addAction("ACTION_REFRESH_RATE");
        filter.addAction("ACTION_REFRESH_REPLY");
        filter.addAction("ACTION_REFRESH_LIKE");
        // Only broadcasts sent through the app's local broadcast manager reach mReceiver.
        BoxApplication.getLocalBroadcastManager().registerReceiver(mReceiver, filter);
        loadUserReview(mPageNo);
    }

    // 加载用户评价列表
    private void loadUserReview(int pageNo) {
        // Page 1 means the response replaces mDataList; any higher page appends to it.
        if (pageNo == 1) {
            mIsLoadMore = false;
        } else {
            mIsLoadMore = true;
        }
        UserReviewsGetRequest request = new UserReviewsGetRequest(this);
        // Sends mPageNo rather than pageNo; every caller passes mPageNo, so the two agree.
        request.get(mCustomerId, mPageNo);
    }

    @Override
    public void onLoadMore() {
        // The page number advances before the request; a failed page steps it back for a retry.
        mPageNo++;
        mListView.stopRefresh();
        loadUserReview(mPageNo);
    }

    @Override
    public void onRefresh() {
        // Back to the first page; pull-to-load is switched on again because a short last page may
        // have switched it off.
        mPageNo = 1;
        mListView.setSelection(0);
        mListView.setPullLoadEnable(true);
        mListView.stopLoadMore();
        loadUserReview(mPageNo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (likeList != null) {
            likeList.clear();
        }
        // Matches the registration in onCreate.
        BoxApplication.getLocalBroadcastManager().unregisterReceiver(mReceiver);
    }

    @Override
    public void onSuccess(RequestType requestType, Object result) {
        switch (requestType) {
            case TYPE_REVIEW_USER_REVIEWS:
                ArrayList<UserReview> reviews = (ArrayList<UserReview>) result;
                // On the first page the old rows are cleared before the new reviews are added.
                if (!mIsLoadMore) {
                    mDataList.clear();
                }
                mDataList.addAll(reviews);
                // When reviews exist, the loading view stays up here and is hidden by the
                // product-info response, asked for the products of this page.
                if (mDataList == null || mDataList.size() == 0) {
                    mLoadingInfoView.hide();
                    mListView.setVisibility(View.GONE);
                    mNoReviewsLayout.setVisibility(View.VISIBLE);
                } else {
                    // Builds a JSON array of this page's item ids only, e.g. pids 11 and 12 give
                    // [{"item_id":11},{"item_id":12}].
                    StringBuilder viewItems = new StringBuilder("[");
                    for (int i = 0; i < reviews.size(); i++) {
                        viewItems.append(i == 0 ? "" : ",").append("{\"item_id\":").append(reviews.get(i).pid).append("}");
                    }
                    new RecentlyViewGetRequest(this).get(viewItems.append("]").toString(), FIELDS);
                }
                mMyReviewsAdapter.notifyDataSetChanged();
                mListView.stopLoadMore();
                mListView.stopRefresh();
                // E.g. a page of 7 reviews is below 10, so loading stops; a full page of 10 leaves
                // it on.
                if (reviews.size() < PAGE_SIZE) {
                    mListView.setPullLoadEnable(false);
                }
                break;
            case TYPE_ITEM_REVIEW_LIKE:
                // Takes the oldest pending position; a position that no longer fits mDataList,
                // such as after a refresh shortened the list, is dropped without changing any row.
                if (likeList.size() > 0) {
                    final int position = likeList.get(0);
                    if (position >= mDataList.size()) {
                        likeList.remove(0);
                        break;
                    }
                    // The state is flipped locally, not read from the response; e.g. an unliked
                    // review with 4 likes becomes liked with 5.
                    mDataList.get(position).isLike = !mDataList.get(position).isLike;
                    if (mDataList.get(position).isLike) {
                        mDataList.get(position).review_like = mDataList.get(position).review_like + 1;
                    } else {
                        mDataList.get(position).review_like = mDataList.get(position).review_like - 1;
                    }
                    likeList.remove(0);
                    mMyReviewsAdapter.notifyDataSetChanged();
                }
                break;
            case TYPE_BOUGHTTOGETHERS_RECENTLYVIEW_GET:
                mLoadingInfoView.hide();
                ArrayList<ProductInfo> productInfos = (ArrayList<ProductInfo>) result;
                if (productInfos != null) {
                    // Matches products to reviews by pid against item_id; several reviews of the
                    // same product all receive its details.
                    for (int j = 0; j < productInfos.size(); j++) {
                        for (int i = 0; i < mDataList.size(); i++) {
                            if (mDataList.get(i).pid.equals(productInfos.get(j).item_id)) {
                                mDataList.get(i).productDetail = productInfos.get(j).display_text;
                                mDataList.get(i).productImgUrl = productInfos.get(j).small_image_url;
                                // Price text is the currency code, a space, that currency's
                                // symbol, then the formatted sale price.
                                mDataList.get(i).productPrice = productInfos.get(j).currency + " "
                                        + AppConfigUtil.getInstance().getSymbold(productInfos.get(j).currency)
                                        + BabyTextUtil.getPriceText(productInfos.get(j).currency, productInfos.get(j).sale_price)
                                        + "";
                            }
                        }
                    }
                    // The index advances only when nothing is removed, so the element shifted down
                    // into q is not skipped; rows that never got a product description are
                    // dropped, while rows filled by an earlier page keep theirs.
                    for (int q = 0; q < mDataList.size(); ) {
                        if (TextUtils.isEmpty(mDataList.get(q).productDetail)) {
                            mDataList.remove(q);
                        } else {
                            q++;
                        }
                    }
                }
                mMyReviewsAdapter.notifyDataSetChanged();
                break;
        }
        // Both list footers are stopped after every successful response type.
        mListView.stopLoadMore();
        mListView.stopRefresh();
    }

    @Override
    public void onFailure(RequestType requestType, Object object) {
        switch (requestType) {
            case TYPE_REVIEW_USER_REVIEWS:
                // Undoes the increment from onLoadMore so the same page is asked for again on the
                // next load.
                if (mIsLoadMore) {
                    mPageNo--;
                }
                mListView.stopLoadMore();
                mLoadingInfoView.hide();
                // The error view appears only when no reviews are shown; otherwise the existing
                // list stays.
                if (mDataList.size() == 0) {
                    mLoadingInfoView.showError(true);
                }
                break;
            case TYPE_ITEM_REVIEW_LIKE:
                // Only a String payload consumes a pending position; other payloads leave it in
                // likeList, and the click listener skips positions already there.
                if (object != null && object instanceof String) {
                    if (likeList.size() > 0) {
                        int position = likeList.get(0);
                        likeList.remove(0);
                        // When getNetWorkType returns an empty string, the failure message is
                        // shown without checking the row's state.
                        if (AppUtil.getNetWorkType().equalsIgnoreCase("")) {
                            ToastUtil.showMessage(this, getString(R.string.review_like_failed));
                            return;
                        }
                        // Otherwise the message follows the row's current isLike, which a failure
                        // does not flip.
                        if (position < mDataList.size() && mDataList.get(position).isLike) {
                            ToastUtil.showMessage(this, getString(R.string.review_like_success));
                        } else {
                            ToastUtil.showMessage(this, getString(R.string.review_like_failed));
                        }
                    }
                }
                break;
            case TYPE_BOUGHTTOGETHERS_RECENTLYVIEW_GET:
                // The reviews stay in the list without product details; the empty-description
                // filter runs only on success.
                mListView.stopLoadMore();
                mLoadingInfoView.hide();
                break;
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("ACTION_REFRESH_REPLY")) {
                int reply = intent.getIntExtra("reply", 0);
                // The id may come as an int extra or, when that is absent or exactly -1, as a
                // string extra; Integer.parseInt throws NumberFormatException if that string is
                // missing or not numeric.
                int reviewId = intent.getIntExtra("reviewId", -1);
                if (reviewId == -1) {
                    String reviewIds = intent.getStringExtra("reviewId");
                    reviewId = Integer.parseInt(reviewIds);
                }
                if (mMyReviewsAdapter != null) {
                    mMyReviewsAdapter.updateReply(reviewId, reply);
                }
            } else if (action.equals("ACTION_REFRESH_LIKE")) {
                int reply = intent.getIntExtra("reply", 0);
                int reviewId = intent.getIntExtra("reviewId", -1);
                if (reviewId == -1) {
                    String reviewIds = intent.getStringExtra("reviewId");
                    reviewId = Integer.parseInt(reviewIds);
                }
                // Updates are keyed by review id rather than by list position as in likeList.
                int like = intent.getIntExtra("like", 0);
                boolean isLike = intent.getBooleanExtra("isLike", false);
                if (mMyReviewsAdapter != null) {
                    mMyReviewsAdapter.updateReplyLike(reviewId, reply, like, isLike);
                }
            }
        }
    };

    /**
     * ITEM视图点击监听器
     */
    private View.OnClickListener mActionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                // like
                case R.id.review_like_layout:
                    // The row position is read from the view's tag.
                    int position = (Integer) v.getTag();
                    if (null != mDataList && mDataList.size() > position && mDataList.get(position) != null
                            && !likeList.contains(position)) {
                        ReviewLikeRequest request = new ReviewLikeRequest(CustomerReviewActivity.this);
                        UserReview itemReview = mDataList.get(position);
                        // Asks for the opposite of the current state; the local flip happens only
                        // when the response succeeds.
                        request.get(itemReview.pid, itemReview.reviewId, !itemReview.isLike);
                        likeList.add(position);
                    }
                    break;
                // share
                case R.id.share_layout:
                    int shareTag = (Integer) v.getTag();
                    if (shareTag >= 0 && null != mDataList && mDataList.size() > shareTag) {
                        UserReview userReview = mDataList.get(shareTag);
                        if (userReview != null && userReview.shareUrl != null) {
                            String shareContentType = "";
                            // Type 1 and any unlisted value both use the review text.
                            switch (userReview.shareType) {
                                case 1:
                                    shareContentType = getString(R.string.share_review_text);
                                    break;
                                case 2:
                                    shareContentType = getString(R.string.share_photo_text);
                                    break;
                                case 3:
                                    shareContentType = getString(R.string.share_post_text);
                                    break;
                                case 4:
                                    shareContentType = getString(R.string.share_video_text);
                                    break;
                                default:
                                    shareContentType = getString(R.string.share_review_text);
                                    break;
                            }

                            // getTitle returns the activity's own title, which is separate from
                            // the title TextView set to the customer name.
                            String shareSubject = getTitle().toString();
                            String shareType = "customer_review_list";
                            LitbSharePopupWindow mPopupWindow = new LitbSharePopupWindow(CustomerReviewActivity.this, shareSubject, shareContentType, userReview.shareUrl, null, userReview.shareType, "review", shareType);
                            // Anchored to root_view at the bottom center of the screen.
                            mPopupWindow.showAtLocation(mBottomView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        }
                    }
                    break;
            }
        }
    };


}
