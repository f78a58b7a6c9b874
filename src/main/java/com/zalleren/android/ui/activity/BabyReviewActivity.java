/*
 * Shows a product's reviews eight per page, with a list header that opens the write-review screen.
 * onCreate takes the UserReview from saved state or the launching intent and closes the screen if
 * there is none. It then requests the item's reviews and, when logged in, the user's own review.
 * Both requests answer through onSuccess and onFailure, which are keyed by RequestType. Like taps
 * queue list positions in likeList, and successful like responses clear them oldest first. Local
 * broadcasts patch reply and like counts in the adapter, and activity results reload the list or
 * adjust a row.
 */
package com.zalleren.android.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalleren.android.R;
import com.zalleren.android.application.BoxApplication;
import com.zalleren.android.model.BabyReview;
import com.zalleren.android.model.UserReview;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.item.ItemReviewsGetRequest;
import com.zalleren.android.request.review.ReviewLikeRequest;
import com.zalleren.android.request.review.UserReviewsGetRequest;
import com.zalleren.android.ui.adapter.ReviewsAdapter;
import com.zalleren.android.ui.fragment.LitbSharePopupWindow;
import com.zalleren.android.ui.view.MyIOSListView;
import com.zalleren.android.ui.widget.LoadingInfoView;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.NoDoubleClickListener;
import com.zalleren.android.util.ToastUtil;
import com.zalleren.android.util.Track;

import java.util.ArrayList;

public class BabyReviewActivity extends SwipeBackBaseActivity implements MyIOSListView.IOSListViewListener,
		LoadingInfoView.RefreshListener {

	private MyIOSListView mListView;
	private LoadingInfoView mLoadingInfoView;
	protected View mBottomView;

	private UserReview mUserReview;
	private ReviewsAdapter mBabyReviewsAdapter;
	private ArrayList<BabyReview> mDataList = new ArrayList<BabyReview>();
	/**
	 * Positions of rows whose like request is still pending, in tap order. Responses carry no
	 * position, so they are matched to the oldest entry, and a row already listed cannot send a
	 * second request.
	 */
	private ArrayList<Integer> likeList = new ArrayList<Integer>();

	/**
	 * One-based page number sent with each item-reviews request. onLoadMore increments it before
	 * loading, and onFailure decrements it after a failed load-more so the next attempt asks for
	 * the same page.
	 */
	private int mPageNo = 1;
	/**
	 * Stays true until the user's-reviews response holds at least one review. onActivityResult
	 * uses it to pick the broadcast action sent after a write.
	 */
	private boolean mWriteNewReview = true;
	/**
	 * Records whether the latest item-reviews request was a load-more, so onFailure knows whether
	 * to roll back mPageNo.
	 */
	private boolean mIsLoadMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_review);

		// 注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_REFRESH_REPLY");
		filter.addAction("ACTION_REFRESH_LIKE");
		// Registered before the null check below, so onDestroy's unregister still matches even
		// when the screen finishes right away.
		BoxApplication.getLocalBroadcastManager().registerReceiver(mReceiver, filter);

		((TextView) findViewById(R.id.title)).setText(R.string.reviews_title);
		findViewById(R.id.title_back_btn).setOnClickListener(mBackListener1);
		findViewById(R.id.share).setVisibility(View.INVISIBLE);

		mListView = findViewById(R.id.listView);
		mListView.setIOSListViewListener(this);
		mListView.setHeaderClickListener(mOnClickListener);
		mListView.setHeaderVisibility(false);
		mBottomView = findViewById(R.id.rv_bottom);
		mLoadingInfoView = findViewById(R.id.loadingInfoView);
		mLoadingInfoView.setRefreshListener(this);
		mLoadingInfoView.showLoading();

		Intent intent = getIntent();
		// Saved state is preferred over the intent because mUserReview may since have been filled
		// with the user's saved review by onSuccess.
		if (savedInstanceState != null){
			mUserReview = savedInstanceState.getParcelable("user_review");
		}else if (intent != null){
			mUserReview = intent.getParcelableExtra("user_review");
		}

		// Every request needs mUserReview.pid, so the screen closes without a review, and the
		// return skips the requests.
		if (mUserReview == null){
			finish();
			return;
		}
		if (AppUtil.isLogin(this)){
			//获得用户填写的review
			loadUserReview(mUserReview.pid);
		}

		//获得单品BabyReviews列表
		loadBabyReviews(false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (outState != null){
			outState.putParcelable("user_review", mUserReview);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		if (likeList != null){
			likeList.clear();
		}
		//反注册广播接收者
		BoxApplication.getLocalBroadcastManager().unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private void loadBabyReviews(boolean isLoadMore) {
		mIsLoadMore = isLoadMore;
		// The full-screen loader appears only for a first load or refresh while nothing is listed.
		// Load-more relies on the list's own footer instead.
		if (!mIsLoadMore){
			if (mBabyReviewsAdapter == null || mBabyReviewsAdapter.getCount() == 0){
				mLoadingInfoView.showLoading(getString(R.string.loading));
			}
		}
		ItemReviewsGetRequest request = new ItemReviewsGetRequest(this);
		// Asks for page mPageNo with page size 8. The result arrives in onSuccess as
		// TYPE_ITEM_REVIEWS_GET.
		request.get(mUserReview.pid, mPageNo, 8);
	}

	private void loadUserReview(String pid){
		UserReviewsGetRequest request = new UserReviewsGetRequest(this);
		request.get(pid);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, android.content.Intent intent) {
			String action = intent.getAction();
			// Both actions may carry reviewId as an int or as a string. The -1 default means the
			// int extra was absent, so the string form is parsed instead. The adapter looks rows
			// up by the id as a string.
			if (action.equals("ACTION_REFRESH_REPLY")) {

				int reply = intent.getIntExtra("reply", 0);
				int reviewId = intent.getIntExtra("reviewId", -1);
				if (reviewId == -1){
					reviewId = Integer.parseInt(intent.getStringExtra("reviewId"));
				}
				if (mBabyReviewsAdapter != null) {
					mBabyReviewsAdapter.updateReply("" + reviewId, reply);
				}
			}else if (action.equals("ACTION_REFRESH_LIKE")) {

				int reply = intent.getIntExtra("reply", 0);
				int reviewId = intent.getIntExtra("reviewId", -1);
				if (reviewId == -1){
					reviewId = Integer.parseInt(intent.getStringExtra("reviewId"));
				}
				int like = intent.getIntExtra("like", 0);
				boolean isLike = intent.getBooleanExtra("isLike", false);
				if (mBabyReviewsAdapter != null) {
					mBabyReviewsAdapter.updateReplyLike("" + reviewId, reply, like, isLike);
				}
			}
		}
	};

	private View.OnClickListener shareClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tapped view's tag must hold the row position as an Integer.
			int currentPosition = (Integer) v.getTag(); // 点击了哪个？

			if (mBabyReviewsAdapter != null && mBabyReviewsAdapter.getItem(currentPosition) != null) {
				BabyReview item = (BabyReview) mBabyReviewsAdapter.getItem(currentPosition);
				shareRview(item);
			}
		}
	};

	private void shareRview(BabyReview item){
		String shareText = "";
		// Types 1 to 4 pick the review, photo, post or video text. Any other value falls back to
		// the review text.
		switch (item.shareType) {
			case 1:
				shareText = getString(R.string.share_review_text);
				break;
			case 2:
				shareText = getString(R.string.share_photo_text);
				break;
			case 3:
				shareText = getString(R.string.share_post_text);
				break;
			case 4:
				shareText = getString(R.string.share_video_text);
				break;
			default:
				shareText = getString(R.string.share_review_text);
				break;
		}

		LitbSharePopupWindow mPopupWindow = new LitbSharePopupWindow(this, getTitle().toString(), shareText, item.shareUrl, null,
				item.shareType,
				"review",
				"babyReview");
		mPopupWindow.showAtLocation(
				mBottomView,
				Gravity.BOTTOM | Gravity.CENTER, 0, 0);

		Track.getSingleton().GAEventTrack(this, "review_list",
				"share", "share_review", "review\u5217\u8868\u5206\u4eabreview\u6309\u94ae\u70b9\u51fb", null);
	}

	private View.OnClickListener likeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int currentPosition = (Integer) v.getTag(); // 点击了哪个review？
			// The bounds check ignores positions no longer in mDataList. The contains check uses
			// Integer equality, so a second tap on a row with a pending request does nothing.
			if (mDataList != null && mDataList.size() > currentPosition && mDataList.get(currentPosition) != null) {
				if (likeList.contains(currentPosition)) {
					return;
				}
				ReviewLikeRequest reviewLikeRequest = new ReviewLikeRequest(BabyReviewActivity.this);
				BabyReview br = mDataList.get(currentPosition);
				// Asks for the opposite of the row's current isLike. The local flag and count
				// change only when onSuccess gets TYPE_ITEM_REVIEW_LIKE.
				reviewLikeRequest.get(br.item_id, br.review_id, !br.isLike);
				likeList.add(currentPosition);
			}
		}
	};

	private NoDoubleClickListener mOnClickListener = new NoDoubleClickListener() {
		@Override
		public void onNoDoubleClick(View v) {
			switch (v.getId()){
				case R.id.tv_header:
					// Request code 6003 is handled in onActivityResult, which reloads the user's
					// review after login.
					if (!AppUtil.jumpLoginForResult(BabyReviewActivity.this, "fromReviews", 6003)) {
						Intent intent = new Intent(BabyReviewActivity.this, WriteReviewActivity.class);
						intent.putExtra("user_review", mUserReview);
						if (mUserReview.review_imgs != null) {
							// image_count is sent only when the review has an image array.
							intent.putExtra("image_count", mUserReview.review_imgs.length);
						}
						startActivityForResult(intent, 1);
						overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
					}
					break;
			}
		}
	};

	@Override
	public void onSuccess(RequestType requestType, Object result) {
		switch (requestType){
			case TYPE_ITEM_REVIEWS_GET:
				mListView.stopLoadMore();
				mLoadingInfoView.hide();
				if (result != null){
					// Each page's results are appended to mDataList. The adapter shares that list,
					// so notifyDataSetChanged below shows them.
					mDataList.addAll((ArrayList<BabyReview>) result);
				}
				// For pages after the first, an empty or null result means the end was reached,
				// and the user is told so.
				if (mPageNo != 1){
					if (result == null || ((ArrayList<BabyReview>) result).size() == 0){
						Toast.makeText(this, "no more items", Toast.LENGTH_LONG).show();
					}
				}
				// The adapter is created on the first successful response and reused afterwards.
				if (mBabyReviewsAdapter == null){
					mBabyReviewsAdapter = new ReviewsAdapter(this, mDataList, likeClickListener);
					mBabyReviewsAdapter.setShareOnClickListener(shareClickListener);
					mBabyReviewsAdapter.setmProductId(mUserReview.pid);
					mListView.setAdapter(mBabyReviewsAdapter);
					mListView.setOnItemClickListener(mBabyReviewsAdapter);
				}
				mBabyReviewsAdapter.notifyDataSetChanged();

				if (mDataList.size() <= 0){
					mListView.setPullLoadEnable(false);
				}else {
					mListView.setPullLoadEnable(true);
				}

				// Logged-out users get the header here. For logged-in users, it is shown when the
				// user's-reviews response arrives.
				if (!AppUtil.isLogin(this)){
					mListView.setHeaderVisibility(true);
				}
				break;
			case TYPE_REVIEW_USER_REVIEWS:
				ArrayList<UserReview> userReviewList = (ArrayList<UserReview>) result;
				// When the user already has a review, its fields are copied into mUserReview so
				// the write-review intent carries them. mWriteNewReview also turns false.
				if (userReviewList.size() >= 1){
					mWriteNewReview = false;
					mListView.setHeaderText(getString(R.string.reviews_header));

					//copy the saved review into mUserReview
					UserReview savedReview = userReviewList.get(0);
					mUserReview.reviewId = savedReview.reviewId;
					mUserReview.customerName = savedReview.customerName;
					mUserReview.reviewRating = savedReview.reviewRating;
					mUserReview.reviewText = savedReview.reviewText;
					mUserReview.hasImgs = savedReview.hasImgs;
					mUserReview.review_imgs = savedReview.review_imgs;
				}
				mListView.setHeaderVisibility(true);
				break;
			case TYPE_ITEM_REVIEW_LIKE:
				// For example, taps on rows 3 then 5 leave likeList as [3, 5]. The first success
				// flips row 3 and leaves [5]. A stale position beyond the list is dropped without
				// changing any row.
				if (likeList.size() > 0){
					int currentPosition = likeList.get(0);
					if (currentPosition >= mDataList.size()){
						likeList.remove(0);
						break;
					}
					// Flips the like flag and moves review_like by one in the matching direction.
					mDataList.get(currentPosition).isLike = !mDataList.get(currentPosition).isLike;
					if (mDataList.get(currentPosition).isLike){
						mDataList.get(currentPosition).review_like ++;
					}else {
						mDataList.get(currentPosition).review_like --;
					}
					likeList.remove(0);
					mBabyReviewsAdapter.notifyDataSetChanged();
				}
				break;
		}
	}

	@Override
	public void onFailure(RequestType requestType, Object object) {
		switch (requestType){
			case TYPE_ITEM_REVIEWS_GET:
				mListView.stopLoadMore();
				// Undoes onLoadMore's increment. The error view replaces the list only when no
				// reviews are shown.
				if (mIsLoadMore){
					mPageNo--;
				}
				if (mDataList.size() == 0){
					mLoadingInfoView.showError(true);
				}
				break;
			case TYPE_ITEM_REVIEW_LIKE:
				// A queued position is removed only when the failure payload is a String.
				if (object != null && object instanceof String && likeList.size() > 0){
					int currentPosition = likeList.get(0);
					likeList.remove(0);
					// An empty network type reports failure. Otherwise the message follows the
					// row's current isLike flag.
					if (AppUtil.getNetWorkType().equalsIgnoreCase("")) {
						ToastUtil.showMessage(this, getString(R.string.review_like_failed));
					}else {
						if (currentPosition < mDataList.size() && mDataList.get(currentPosition).isLike){
							ToastUtil.showMessage(this, getString(R.string.review_like_success));
						}else {
							ToastUtil.showMessage(this, getString(R.string.review_like_failed));
						}
					}
				}
				break;
		}
	}

	@Override
	public void onRefresh() {
		// Restarts paging at page 1, then reloads the user's review when logged in and the first
		// page.
		mPageNo = 1;
		mListView.stopLoadMore();
		if (AppUtil.isLogin(this)){
			loadUserReview(mUserReview.pid);
		}
		loadBabyReviews(false);
	}

	@Override
	public void onLoadMore() {
		// Advances the page before loading. The full-screen loader is hidden because the list
		// footer shows progress.
		mPageNo++;
		mLoadingInfoView.setVisibility(View.GONE);
		if (AppUtil.isLogin(this)){
			loadUserReview(mUserReview.pid);
		}
		loadBabyReviews(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
			// Request code 1 comes from the header's write-review launch. After a save, the list
			// is cleared and reloaded from page 1. Then ACTION_REFRESH_USER_REVIEW is sent for a
			// first review, or ACTION_REFRESH_RATE for an edit, with the returned Rating.
			case 1:
				if(resultCode == RESULT_OK ){
					mPageNo = 1;
					mDataList.clear();
					if (mBabyReviewsAdapter != null){
						mBabyReviewsAdapter.notifyDataSetChanged();
					}
					loadBabyReviews(false);
					if (AppUtil.isLogin(this)){
						loadUserReview(mUserReview.pid);
					}

					Intent intent = new Intent();
					if (mWriteNewReview){
						intent.setAction("ACTION_REFRESH_USER_REVIEW");
					}else {
						intent.setAction("ACTION_REFRESH_RATE");
					}
					int rating = data.getIntExtra("Rating", 0);
					intent.putExtra("Rating", rating);
					BoxApplication.getLocalBroadcastManager().sendBroadcast(intent);
				}
				break;
			case 2:
				if (resultCode == RESULT_OK){
					// Request code 2 adds the returned count to the reply_count of the row at
					// index. An index outside mDataList is caught and only logged.
					int position = data.getIntExtra("index", -1);
					if (position >= 0){
						try {
							int reviews = data.getIntExtra("count", 0);
							mDataList.get(position).reply_count += reviews;
						}catch (IndexOutOfBoundsException e){
							e.printStackTrace();
						}
					}
					if (mBabyReviewsAdapter != null){
						mBabyReviewsAdapter.notifyDataSetChanged();
					}
				}
				break;
			case 6003:	//登录
				if (resultCode == RESULT_OK){
					loadUserReview(mUserReview.pid);
				}
				break;
		}
	}

}
