/*
 * Lists the user's own reviews or posts, chosen by the "type" extra, page by page from the server,
 * and lets each row be liked, shared, deleted or edited. Page loads, like requests and deletes all
 * answer through onSuccess and onFailure, keyed by request type. Like replies are matched to their
 * rows through a queue of list positions. A local broadcast receiver patches the reply and like
 * counts of shown rows when other screens change them. A successful delete or a saved edit reloads
 * the list from page one.
 */
package com.zalleren.android.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.application.BoxApplication;
import com.zalleren.android.model.UserReview;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.review.ReviewLikeRequest;
import com.zalleren.android.request.review.UserReviewsDeleteRequest;
import com.zalleren.android.request.review.UserReviewsGetRequest;
import com.zalleren.android.ui.adapter.MyReviewsPostsAdapter;
import com.zalleren.android.ui.fragment.LitbSharePopupWindow;
import com.zalleren.android.ui.view.AlertDialog;
import com.zalleren.android.ui.view.MyIOSListView;
import com.zalleren.android.ui.widget.LoadingInfoView;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.ToastUtil;
import com.zalleren.android.util.Track;

import java.util.ArrayList;

public class ReviewsPostsActivity extends SwipeBackBaseActivity implements
        MyIOSListView.IOSListViewListener, LoadingInfoView.RefreshListener {

    private MyIOSListView mListView;
    private TextView mNoReview;
    private RelativeLayout mNoReviewsLayout;
    private MyReviewsPostsAdapter mReviewsPostsAdapter;
    private boolean mIsLoadMore;
    /**
     * Backing list shared with the adapter; pages are appended here, so the adapter only needs
     * notifyDataSetChanged.
     */
    private ArrayList<UserReview> mDataList = new ArrayList<UserReview>();
    private String mType;
    private UserReview mUserReview;
    // list positions of pending like requests, answered in order
    private ArrayList<Integer> likeList = new ArrayList<Integer>();
    private LoadingInfoView mLoadingInfoView;
    /**
     * Page last requested: onLoadMore raises it before the request, and onFailure lowers it again
     * when a later page fails, so the next load asks for the same page.
     */
    private int mPageNo = 1;
    private View mBottomView;
    private boolean mWriteNewReview = true;
    /**
     * 0 for reviews and 1 for posts; it stays 0 for a missing or unknown type, so sharing then
     * uses the review labels.
     */
    private int mEditType=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_reviews_posts);
        TextView title = findViewById(R.id.title);
        mNoReview = findViewById(R.id.main_no_review);
        Intent it = getIntent();
        if (it != null) {
            mType = it.getStringExtra("type");
        }

        // Without a known type the title and empty text keep their layout defaults, and mType is
        // still passed to the page request as it is.
        if (mType != null) {
            if ("type_reviews".equals(mType)) {
                title.setText(R.string.my_reviews);
                mNoReview.setText(R.string.your_reviews_are_empty);
                mEditType = 0;
            } else if ("type_posts".equals(mType)) {
                title.setText(R.string.my_topics);
                mNoReview.setText(R.string.your_posts_are_empty);
                mEditType = 1;
            }
        }

        findViewById(R.id.back).setOnClickListener(mBackListener1);
        findViewById(R.id.submit).setVisibility(View.INVISIBLE);
        mListView = findViewById(R.id.list);
        mListView.setIOSListViewListener(this);
        mListView.setHeaderVisibility(false);
        mBottomView = findViewById(R.id.bottom_btn);
        mNoReviewsLayout = findViewById(R.id.no_reviews_layout);
        mLoadingInfoView = findViewById(R.id.load_more_loadingInfo);
        mLoadingInfoView.setRefreshListener(this);
        mLoadingInfoView.showLoading();

        final IntentFilter filter = new IntentFilter();

        filter.addAction("ACTION_REFRESH_REPLY");
        filter.addAction("ACTION_REFRESH_LIKE");
        // The receiver is registered before the first page arrives; updates that come while the
        // adapter is still null are dropped, not queued.
        BoxApplication.getLocalBroadcastManager().registerReceiver(mReceiver,
                filter);
        loadUserReview(1);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putParcelable("user_review", mUserReview);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (likeList != null) {
            likeList.clear();
        }
        // Unregistering here pairs with the registration in onCreate, so the receiver stays active
        // while the activity is stopped in the background.
        BoxApplication.getLocalBroadcastManager().unregisterReceiver(mReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if (action.equals("ACTION_REFRESH_REPLY")) {
                int reply = intent.getIntExtra("reply", 0);
                int reviewId = intent.getIntExtra("reviewId", -1);
                // The review id may come as an int extra or as a string extra; -1 marks the int as
                // absent, and the string is parsed instead, so "123" gives 123.
                if (reviewId == -1) {
                    reviewId = Integer.parseInt(intent
                            .getStringExtra("reviewId"));
                }
                if (null != mReviewsPostsAdapter) {
                    mReviewsPostsAdapter.updateReply(reviewId, reply);
                }
            } else if (action.equals("ACTION_REFRESH_LIKE")) {
                int reply = intent.getIntExtra("reply", 0);
                int reviewId = intent.getIntExtra("reviewId", -1);
                if (reviewId == -1) {
                    reviewId = Integer.parseInt(intent
                            .getStringExtra("reviewId"));
                }
                int like = intent.getIntExtra("like", 0);
                boolean isLike = intent.getBooleanExtra("isLike", false);
                // Like events carry the reply count, like count and like state together, so the
                // adapter can update the matching row in one call.
                if (null != mReviewsPostsAdapter) {
                    mReviewsPostsAdapter.updateReplyLike(reviewId, reply, like,
                            isLike);
                }
            }
        }
    };

    private void loadUserReview(int pageNo) {
        // Page one is a reload: the list and the pending like positions are cleared first, and
        // mIsLoadMore records whether a failure must roll the page counter back.
        if (pageNo == 1) {
            mIsLoadMore = false;
            mDataList.clear();
            likeList.clear();
            if (mReviewsPostsAdapter != null) {
                // The adapter is told at once so the list does not draw rows that were just
                // removed.
                mReviewsPostsAdapter.notifyDataSetChanged();
            }
        } else {
            mIsLoadMore = true;
        }
        UserReviewsGetRequest request = new UserReviewsGetRequest(this);
        request.get(pageNo, mType);

    }

    private void deleteReviewById(String id) {
        UserReviewsDeleteRequest request = new UserReviewsDeleteRequest(this);
        request.get(id);
    }

    @Override
    public void onSuccess(RequestType requestType, Object result) {
        switch (requestType) {
        case TYPE_REVIEW_USER_REVIEWS: {
            ArrayList<UserReview> items = (ArrayList<UserReview>) result;
            mListView.stopLoadMore();
            mLoadingInfoView.hide();
            // An empty or null page turns pull-to-load-more off and a non-empty one turns it on,
            // so paging stops at the first empty page.
            if (items != null && items.size() > 0) {
                mDataList.addAll(((ArrayList<UserReview>) result));
                mListView.setPullLoadEnable(true);
            } else {
                mListView.setPullLoadEnable(false);
            }

            // The empty layout shows only when no rows exist across all loaded pages; the adapter
            // is created once, on the first non-empty result, and also serves as the item click
            // listener.
            if (null == mDataList || mDataList.size() == 0) {
                mLoadingInfoView.hide();
                mListView.setVisibility(View.GONE);
                mNoReviewsLayout.setVisibility(View.VISIBLE);
            } else {

                if (mReviewsPostsAdapter == null) {
                    mReviewsPostsAdapter = new MyReviewsPostsAdapter(this,
                            mDataList, mActionsClickListener);
                    mListView.setAdapter(mReviewsPostsAdapter);
                    mListView.setOnItemClickListener(mReviewsPostsAdapter);
                }
                mReviewsPostsAdapter.notifyDataSetChanged();

            }
            hideProgressBar();
        }
            break;
        case TYPE_ITEM_REVIEW_LIKE: {

            // The reply applies to the oldest pending position: its flag flips and its count moves
            // by one, so an unliked row with 4 likes becomes liked with 5. With an empty queue, as
            // after a reload, nothing changes.
            if (0 < likeList.size()) {
                int mLikePosition = likeList.get(0);
                mDataList.get(mLikePosition).isLike = !mDataList
                        .get(mLikePosition).isLike;
                if (mDataList.get(mLikePosition).isLike) {
                    mDataList.get(mLikePosition).review_like++;
                } else {
                    mDataList.get(mLikePosition).review_like--;
                }
                likeList.remove(0);
                mReviewsPostsAdapter.notifyDataSetChanged();
            }

        }
            break;
        case TYPE_REVIEW_USER_DELETE_REVIEWS: {

            String msg = (String) result;
            // The delete counts as done only when the reply text equals "True", ignoring case; the
            // list is then reloaded from page one rather than having the row removed locally.
            if (null != msg && msg.equalsIgnoreCase("True")) {
                ReviewsPostsActivity.this.onRefresh();
            }
            break;
        }
        }
    }

    @Override
    public void onFailure(RequestType requestType, Object object) {
        switch (requestType) {
        case TYPE_ITEM_REVIEW_LIKE: {
            // When the failure carries a String and a like is pending, the oldest position is
            // dequeued so later replies still match their rows; the row itself is left unchanged.
            if ((object != null) && object instanceof String && likeList.size() > 0) {
                int mLikePosition = likeList.get(0);
                likeList.remove(0);
                // An empty network type is treated as no connection; otherwise a row already liked
                // gets the repeat-like message and an unliked one gets the network message.
                if (AppUtil.getNetWorkType().equalsIgnoreCase("")) {
                    ToastUtil.showMessage(this, getString(R.string.net_unuse));
                } else if (mDataList.get(mLikePosition).isLike) {
                    ToastUtil.showMessage(this,
                            getString(R.string.cancel_repeat_like));
                } else {
                    ToastUtil.showMessage(this, getString(R.string.net_unuse));
                }
            }
        }
            break;
        case TYPE_REVIEW_USER_DELETE_REVIEWS:
            ToastUtil.showMessage(this, getString(R.string.delete_failed));
            break;
        case TYPE_REVIEW_USER_REVIEWS: {
            hideProgressBar();
            mListView.stopLoadMore();
            // Only a failed later page rolls the counter back; a failed load with nothing listed
            // shows the retry error view.
            if (mIsLoadMore) {
                mPageNo -= 1;
            }
            if (mDataList.size()==0) {
                mLoadingInfoView.showError(true);
            }
        }
            break;
        }
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts at page one, which clears the list before the request goes
        // out.
        mPageNo = 1;
        mListView.stopLoadMore();
        loadUserReview(mPageNo);
        showProgressBar();
    }

    @Override
    public void onLoadMore() {
        // The page number is raised before the request; a failure undoes it in onFailure.
        mPageNo += 1;
        mLoadingInfoView.setVisibility(View.GONE);
        loadUserReview(mPageNo);
    }

    private final int REQUSET_WRITE_REVIEW = 60001;

    private View.OnClickListener mActionsClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

            case R.id.like_img_layout: {
                // Each action view carries its row position as its tag; positions past the end of
                // the list and null rows are ignored.
                int position = (Integer)v.getTag();
                if (null == mDataList || mDataList.size() <= position
                        || null == mDataList.get(position)) {
                    return;
                }
                ReviewLikeRequest request = new ReviewLikeRequest(
                        ReviewsPostsActivity.this);
                UserReview ur = mDataList.get(position);
                // The request asks for the opposite of the current like state, and the position is
                // queued so the reply can find its row; the row changes only when the reply
                // succeeds.
                request.get(ur.pid, ur.reviewId, !ur.isLike);
                likeList.add(position);

                break;

            }

            case R.id.share_img_layout: {
                int position = (Integer)v.getTag();
                // Negative tags are skipped before the list is indexed.
                if(position < 0){
                  break;
                }
                if (null == mDataList || mDataList.size() <= position
                        || null == mDataList.get(position)) {
                    break;
                }
                UserReview item = mDataList.get(position);
                if (null == item || null == item.shareUrl) {
                    break;
                }
                // The share title is the activity title; type, category and source follow
                // mEditType and go both to the analytics event and to the share popup, which is
                // anchored at the bottom button.
                String mShareContent = getString(R.string.rating_reviews_content);
                String mShareTitle = getTitle().toString();
                String category;
                String type;
                String source;
                if (mEditType==0) {
                    type = "review";
                    category = "my_review";
                    source = "my_review_list";
                    Track.getSingleton().GAEventTrack(ReviewsPostsActivity.this, category,
                            "share", "share_review", "my review列表分享review按钮点击", null);
                }else{
                    type = "post";
                    category = "my_post";
                    source = "my_post_list";
                    Track.getSingleton().GAEventTrack(ReviewsPostsActivity.this, category,
                            "share", "share_post", "my post列表分享post按钮点击", null);
                }
                LitbSharePopupWindow mPopupWindow = new LitbSharePopupWindow(
                        ReviewsPostsActivity.this, mShareTitle, mShareContent,
                        item.shareUrl, null, item.shareType, type, source);
                mPopupWindow.showAtLocation(mBottomView,
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;

            }

            case R.id.review_delete_text: {
                int position = (Integer)v.getTag();
                if(position < 0){
                  break;
                }
                if (null == mDataList || mDataList.size() <= position
                        || null == mDataList.get(position)) {
                    break;
                }
                final UserReview item = mDataList.get(position);
                // Rows without a review id cannot be deleted; the delete request goes out only
                // after the user confirms the dialog, and its result arrives in onSuccess or
                // onFailure.
                if (null == item || null == item.reviewId) {
                    break;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        ReviewsPostsActivity.this);
                builder.setDialogMessage(getString(R.string.review_delete_msg));
                builder.setPositiveBut(getString(R.string.ok),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteReviewById(item.reviewId);
                            }
                        });
                builder.setNegativeBut(getString(R.string.cancel), null);
                AlertDialog dialog = builder.create();
                dialog.show();

                break;
            }

            case R.id.review_edit_text: {

                int position =(Integer)v.getTag();
                if(position < 0){
                    break;
                }
                
                if (null == mDataList || mDataList.size() <= position
                        || null == mDataList.get(position)) {
                    break;
                }
                final UserReview item = mDataList.get(position);
                if (null == item) {
                    break;
                }
                Intent intent = new Intent(ReviewsPostsActivity.this,
                        WriteReviewActivity.class);
                // An empty productImgUrl is filled from product_image_url on the list item itself
                // before the item is handed to the editor.
                if (TextUtils.isEmpty(item.productImgUrl)) {
                    item.productImgUrl = item.product_image_url;
                }
                intent.putExtra("user_review", item);
                if (null != (item.review_imgs)) {
                    // The image count is added only when the review has an images array; otherwise
                    // the extra is absent.
                    intent.putExtra("image_count", item.review_imgs.length);
                }
                // The editor is started for a result so that a saved edit reloads the list from
                // page one in onActivityResult.
                startActivityForResult(intent, REQUSET_WRITE_REVIEW);
                overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_left);
                break;
            }

            default:
                break;
            }
        }

    };
    


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the editor triggers the reload; a cancelled edit leaves the list
        // as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQUSET_WRITE_REVIEW:{                            
                ReviewsPostsActivity.this.onRefresh();
            }
                break;
            default:
                break;
            }
        }
    }

}
