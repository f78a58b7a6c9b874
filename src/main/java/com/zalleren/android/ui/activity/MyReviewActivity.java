package com.zalleren.android.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.zalleren.android.R;
import com.zalleren.android.application.BoxApplication;
import com.zalleren.android.model.UserReview;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.review.ReviewLikeRequest;
import com.zalleren.android.request.review.UserReviewsGetRequest;
import com.zalleren.android.ui.adapter.MyReviewsAdapter;
import com.zalleren.android.ui.fragment.LitbSharePopupWindow;
import com.zalleren.android.ui.view.MyIOSListView;
import com.zalleren.android.ui.widget.LoadingInfoView;

import java.util.ArrayList;

/**
 * The signed-in user's reviews, page by page, with like, reply and share on each row. The list
 * header opens ChooseYourCollectionActivity to review a purchased item; the list reloads on return.
 */
public class MyReviewActivity extends SwipeBackBaseActivity implements MyIOSListView.IOSListViewListener,
        LoadingInfoView.RefreshListener, View.OnClickListener {

    private static final int REQUEST_WRITE_REVIEW = 1;

    private final ArrayList<UserReview> mDataList = new ArrayList<UserReview>();
    /** List positions of pending like requests, answered in order. */
    private final ArrayList<Integer> mLikeList = new ArrayList<Integer>();
    private MyIOSListView mListView;
    private LoadingInfoView mLoadingInfoView;
    private View mNoResult;
    private MyReviewsAdapter mAdapter;
    private int mPageNo = 1;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int reviewId = intent.getIntExtra("reviewId", -1);
            String id = intent.getStringExtra("reviewId");
            if (reviewId == -1 && !TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id)) {
                reviewId = Integer.parseInt(id);
            }
            int reply = intent.getIntExtra("reply", 0);
            if ("ACTION_REFRESH_LIKE".equals(intent.getAction())) {
                mAdapter.updateReplyLike(reviewId, reply, intent.getIntExtra("like", 0),
                        intent.getBooleanExtra("isLike", false));
            } else {
                mAdapter.updateReply(reviewId, reply);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_review);
        findViewById(R.id.back).setOnClickListener(mBackListener1);
        mNoResult = findViewById(R.id.no_result);
        mLoadingInfoView = (LoadingInfoView) findViewById(R.id.loading_info);
        mLoadingInfoView.setRefreshListener(this);
        mListView = (MyIOSListView) findViewById(R.id.list);
        mListView.setHeaderText(getString(R.string.my_review_write));
        mListView.setHeaderClickListener(this);
        mListView.setIOSListViewListener(this);
        mAdapter = new MyReviewsAdapter(this, mDataList, this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mAdapter);
        IntentFilter filter = new IntentFilter("ACTION_REFRESH_REPLY");
        filter.addAction("ACTION_REFRESH_LIKE");
        BoxApplication.getLocalBroadcastManager().registerReceiver(mReceiver, filter);
        onRefresh();
    }

    @Override
    protected void onDestroy() {
        BoxApplication.getLocalBroadcastManager().unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        mPageNo = 1;
        mLikeList.clear();
        mNoResult.setVisibility(View.GONE);
        mLoadingInfoView.showLoading();
        new UserReviewsGetRequest(this).get(mPageNo, "type_reviews");
    }

    @Override
    public void onLoadMore() {
        mPageNo++;
        new UserReviewsGetRequest(this).get(mPageNo, "type_reviews");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_header) {
            startActivityForResult(new Intent(this, ChooseYourCollectionActivity.class), REQUEST_WRITE_REVIEW);
            return;
        }
        int position = (Integer) v.getTag();
        if (position < 0 || position >= mDataList.size()) {
            return;
        }
        UserReview review = mDataList.get(position);
        if (v.getId() == R.id.share_layout) {
            if (review.shareUrl != null) {
                new LitbSharePopupWindow(this, getString(R.string.my_review_title),
                        getString(R.string.rating_reviews_content), review.shareUrl, null,
                        review.shareType, "review", "my_review_list")
                        .showAtLocation(mListView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        } else {
            new ReviewLikeRequest(this).get(review.pid, review.reviewId, !review.isLike);
            mLikeList.add(position);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_WRITE_REVIEW) {
            onRefresh();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(RequestType requestType, Object result) {
        super.onSuccess(requestType, result);
        if (requestType == RequestType.TYPE_ITEM_REVIEW_LIKE) {
            if (!mLikeList.isEmpty() && mLikeList.get(0) < mDataList.size()) {
                UserReview review = mDataList.get(mLikeList.get(0));
                review.isLike = !review.isLike;
                review.review_like += review.isLike ? 1 : -1;
                mAdapter.notifyDataSetChanged();
            }
            if (!mLikeList.isEmpty()) {
                mLikeList.remove(0);
            }
            return;
        }
        ArrayList<UserReview> page = (ArrayList<UserReview>) result;
        mListView.stopLoadMore();
        mLoadingInfoView.hide();
        if (mPageNo == 1) {
            mDataList.clear();
        }
        if (page != null) {
            mDataList.addAll(page);
        }
        mListView.setPullLoadEnable(page != null && !page.isEmpty());
        mAdapter.notifyDataSetChanged();
        mNoResult.setVisibility(mDataList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFailure(RequestType requestType, Object response) {
        super.onFailure(requestType, response);
        if (requestType == RequestType.TYPE_ITEM_REVIEW_LIKE) {
            if (!mLikeList.isEmpty()) {
                mLikeList.remove(0);
            }
            return;
        }
        mListView.stopLoadMore();
        if (mPageNo > 1) {
            mPageNo--;
        } else {
            mLoadingInfoView.showError(true);
        }
    }
}
