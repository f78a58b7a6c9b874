/*
 * Shows a paged waterfall list of review photos, lets the user like a review, and offers a
 * write-review button. loadListData sends ProductReviewListRequest, and onRequestSuccess compares
 * the server total with a running count to decide whether to add a page or stop loading. A like
 * tap sends ReviewLikeRequest and queues the review id in mLikeList, and the success and failure
 * handlers take ids from the head of that queue. A local broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, copies reply and like counts reported elsewhere into
 * items of mDataList. The write button slides away when the first visible index grows and returns
 * when it shrinks.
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
import android.widget.Toast;

import com.zalleren.android.R;
import com.zalleren.android.application.BoxApplication;
import com.zalleren.android.model.ReviewAllPhotosData;
import com.zalleren.android.model.ReviewAllPhotosItemData;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.review.ProductReviewListRequest;
import com.zalleren.android.request.review.ReviewLikeRequest;
import com.zalleren.android.ui.activity.ChooseYourCollectionActivity;
import com.zalleren.android.ui.activity.ReviewDetailActivity;
import com.zalleren.android.ui.adapter.ProductReviewPhotoAdapter;
import com.zalleren.android.ui.widget.waterfall.PLA_AbsListView;
import com.zalleren.android.ui.widget.waterfall.PLA_AdapterView;
import com.zalleren.android.ui.widget.waterfall.WaterfallPullRefreshListView;
import com.zalleren.android.util.AnimationUtil;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.ToastUtil;
import com.zalleren.android.util.Track;

import java.util.ArrayList;

public class CommunityMainFragment
		extends BaseWaterFallFragment<ReviewAllPhotosItemData> implements View.OnClickListener {

	/**
	 * Review ids of like requests still waiting for a response, oldest first; responses carry no
	 * id here, so each response is paired with an id by its place in this list.
	 */
	private ArrayList<Integer> mLikeList = new ArrayList<Integer>();
	/**
	 * Total review count from the server; Integer.MAX_VALUE means no page has been received yet.
	 */
	private int mTotalCount = Integer.MAX_VALUE;
	/**
	 * Items requested so far, raised by mPageSize per accepted page rather than by items received,
	 * so it can pass the real count on a short last page.
	 */
	private int mCurrentCount = 0;

	private View.OnClickListener likeClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The view's tag must hold an Integer position, since a missing or non-Integer tag
			// makes this unboxing cast throw.
			int position = (Integer) v.getTag();
			// Taps are ignored when the position is past the end of the list or the item there is
			// null.
			if (mDataList != null && mDataList.size() > position && mDataList.get(position) != null) {
				ReviewLikeRequest request = new ReviewLikeRequest(CommunityMainFragment.this);
				ReviewAllPhotosItemData pi = mDataList.get(position);
				request.get(String.valueOf(pi.productId), String.valueOf(pi.reviewId), true);
				// The review id is queued for onRequestSuccess and onRequestFailure, which consume
				// queued ids in the order they were added.
				mLikeList.add(pi.reviewId);

				// Records the like tap as an analytics event.
				Track.getSingleton().GAEventTrack(mContext,
						"community",
						"review_list",
						"like",
						"community\u9875review\u70b9\u8d5e", null);
			}
		}
	};

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("ACTION_REFRESH_REPLY")) {
				int reply = intent.getIntExtra("reply", 0);
				// getIntExtra returns -1 when no usable int extra is present, so the id is then
				// parsed from a string extra; parseInt throws if that string is missing or not
				// numeric.
				int reviewId = intent.getIntExtra("reviewId", -1);
				if (reviewId == -1) {
					reviewId = Integer.parseInt(intent.getStringExtra("reviewId"));
				}
				updateReply(reviewId, reply);
			} else if (action.equals("ACTION_REFRESH_LIKE")) {
				int reply = intent.getIntExtra("reply", 0);
				int reviewId = intent.getIntExtra("reviewId", -1);
				if (reviewId == -1) {
					reviewId = Integer.parseInt(intent.getStringExtra("reviewId"));
				}
				int like = intent.getIntExtra("like", 0);
				// Passed on to updateReplyLike, which only ever moves isLike to true.
				boolean isLike = intent.getBooleanExtra("isLike", false);
				updateReplyLike(reviewId, reply, like, isLike);
			}
		}
	};

	/**
	 * Empty: this fragment loads nothing from a cache.
	 */
	public void loadCache() {

	}

	/**
	 * Linear search returning the first item with this review id, skipping null entries; returns
	 * null when the list is null or has no match.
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

	/**
	 * Only raises the reply count, so a lower or equal count from a broadcast is ignored; the
	 * adapter is refreshed and the loop stopped only when a value changes.
	 */
	public void updateReply(int reviewId, int reply) {
		if (mDataList != null) {
			for (ReviewAllPhotosItemData item : mDataList) {
				if (item.reviewId == reviewId) {
					if (reply > item.reply) {
						item.reply = reply;
						mListViewAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}


	/**
	 * Each count can only rise and isLike can only become true, so stale broadcasts cannot undo
	 * newer values; the first matching item refreshes the adapter even when nothing changed.
	 */
	public void updateReplyLike(int reviewId, int reply, int like, boolean isLike) {
		if (mDataList != null) {
			for (ReviewAllPhotosItemData item : mDataList) {
				if (item.reviewId == reviewId) {
					if (reply > item.reply) {
						item.reply = reply;
					}
					if (like > item.like) {
						item.like = like;
					}
					if (isLike) {
						item.isLike = isLike;
					}
					mListViewAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resetting here gives a recreated fragment fresh paging state, so the first response sets
		// the total again.
		mTotalCount = Integer.MAX_VALUE;
		mCurrentCount = 0;
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_REFRESH_REPLY");
		filter.addAction("ACTION_REFRESH_LIKE");
		// Registered in onCreate so broadcasts are received while the fragment exists; onDestroy
		// removes it.
		BoxApplication.getLocalBroadcastManager().registerReceiver(mReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Runs after the base view is built, because it looks up the button in that view and
		// attaches a scroll listener to mListView.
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


	private ImageView write_review_button;

	private void initBottomView(View view) {

		write_review_button = view.findViewById(R.id.write_review_button);
		write_review_button.setVisibility(View.VISIBLE);
		write_review_button.setBackgroundResource(R.drawable.btn_addreview_bg);
		write_review_button.setOnClickListener(this);
		mListView.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {
			//最后一个可见条目的索引
			private int lastVisibleItemPosition;
			private boolean scrollFlag = false;// 标记是否滑动

			@Override
			public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
				// Any non-idle state, flinging included, counts as scrolling.
				scrollFlag = scrollState != SCROLL_STATE_IDLE;
			}

			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: last index 3, first visible now 5, so the button slides out; a later 4
				// brings it back. The visibility checks stop the animation restarting on every
				// scroll callback.
				if (scrollFlag) {
					if (firstVisibleItem > lastVisibleItemPosition && write_review_button.getVisibility() == View.VISIBLE) {
						write_review_button.setAnimation(AnimationUtil.moveToViewBottom());
						write_review_button.setVisibility(View.GONE);
					}
					if (firstVisibleItem < lastVisibleItemPosition && write_review_button.getVisibility() == View.GONE) {
						write_review_button.setVisibility(View.VISIBLE);
						write_review_button.setAnimation(AnimationUtil.moveToViewLocation());
					}
					// Remembers the newest first visible index so the next callback compares
					// against it.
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
				// The chooser opens and the event is tracked only when jumpLoginForResult returns
				// false.
				if (!AppUtil.jumpLoginForResult(getActivity(), "fromChooseSelections", 555)) {
					startChooseYourCollectionActivity();
					Track.getSingleton().GAEventTrack(mContext,
							"community",
							"review_list",
							"write_a_review",
							"community\u9875\u5199review", null);
				}
				break;
		}
	}

	private void startChooseYourCollectionActivity() {
		Intent i = new Intent(getActivity(), ChooseYourCollectionActivity.class);
		getActivity().startActivity(i);
		getActivity().overridePendingTransition(R.anim.activity_slide_in, R.anim.activity_slide_out);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}


	@Override
	public void onDestroy() {
		//在Fragment销毁时清理掉请求依赖的资源
		if (mLikeList != null) {
			// Emptying the queue makes late like responses skip their handlers, since those first
			// check that the queue is not empty.
			mLikeList.clear();
		}
		BoxApplication.getLocalBroadcastManager().unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/**
	 * 初始化ListView的adapter
	 */
	@Override
	protected void initAdapter() {
		// The adapter shares mDataList, so the update methods change items in place and then only
		// call notifyDataSetChanged, and it routes like taps to likeClickListener.
		mListViewAdapter = new ProductReviewPhotoAdapter(mContext, mDataList, likeClickListener);
	}

	@Override
	protected void configureListView(WaterfallPullRefreshListView listView) {

	}


	/**
	 * 请求ListView数据数据
	 */
	@Override
	public void loadListData() {
		// Tags the load as TYPE_REVIEW_ALL_PHOTO, the case that the success and failure handlers
		// treat as a page of the list.
		setListRequestType(RequestType.TYPE_REVIEW_ALL_PHOTO);
		ProductReviewListRequest request = new ProductReviewListRequest(this);
		request.get(mPageNo, mPageSize);
	}

	protected void onRequestSuccess(RequestType requestType, Object result) {
		switch (requestType) {
			case TYPE_REVIEW_ALL_PHOTO: {
				if (result instanceof ReviewAllPhotosData) {
					ReviewAllPhotosData bean = (ReviewAllPhotosData) result;
					ArrayList<ReviewAllPhotosItemData> reviewPhototList = bean.mProductReviewList;
					// MAX_VALUE marks the total as not yet known. The first successful response
					// sets it, and each response for page one resets it and the counter.
					if (mTotalCount == Integer.MAX_VALUE || mPageNo == 1) {
						mTotalCount = bean.mTotal;
						mCurrentCount = 0;
					}
					// Page one is accepted while the count is below the total; later pages also
					// need the list size to differ from the total. Example: total 45, page size
					// 20: counts 0, 20 and 40 admit three pages, then 60 ends loading.
					if ((mPageNo == 1 || mTotalCount != mDataList.size()) && mTotalCount > mCurrentCount) {
						if (mPageNo == 1) {
							//第一次加载数据完後，显示添加按钮
							if (write_review_button != null) {
								write_review_button.setVisibility(View.VISIBLE);
							}
							// An empty first page ends loading, and the break skips the counter
							// and list update.
							if (reviewPhototList == null || reviewPhototList.size() == 0) {
								onNoMoreDataLoad();
								break;
							} else {
								setListPullRefreshEnable(true, true);
							}
						}
						// Added before updateList so the next response is checked against the
						// pages already requested.
						mCurrentCount += mPageSize;

						//显示添加按钮
						if (write_review_button != null) {
							write_review_button.setVisibility(View.VISIBLE);
						}
						updateList(reviewPhototList);
					} else {
						onNoMoreDataLoad();
					}
				}
				break;
			}

			case TYPE_ITEM_REVIEW_LIKE:
				// Like responses are matched to taps in first-in, first-out order. The oldest
				// pending review id is taken from the head of mLikeList, so responses are assumed
				// to arrive in the order the requests were sent.
				if (mLikeList.size() > 0) {
					// The head id is removed even when its item is no longer in the list, so later
					// responses stay paired with the right taps.
					ReviewAllPhotosItemData item = findLikeItem(mLikeList.get(0));
					if (item != null) {
						// The like count is raised locally by one rather than read from the
						// response.
						item.like++;
						item.isLike = true;
					}
					mLikeList.remove(0);
					mListViewAdapter.notifyDataSetChanged();
				}
				break;
		}
	}

	/**
	 * 处理请求失败事件的具体业务逻辑
	 *
	 * @param requestType
	 * @param result
	 */
	protected void onRequestFailure(RequestType requestType, Object result) {
		switch (requestType) {
			case TYPE_REVIEW_ALL_PHOTO:
				onRequestFailureDisplay();
				if (result != null && result instanceof String) {
					ToastUtil.showMessage(mContext, (String) result, Toast.LENGTH_LONG);
				}
				break;

			case TYPE_ITEM_REVIEW_LIKE: {
				// Only a String result takes an id off the queue; other failure results leave it
				// pending.
				if (result != null && result instanceof String) {
					if (mLikeList.size() > 0) {
						ReviewAllPhotosItemData item = findLikeItem(mLikeList.get(0));
						mLikeList.remove(0);
						if (AppUtil.getNetWorkType().equalsIgnoreCase("")) {
							ToastUtil.showMessage(mContext, getString(R.string.check_network));
						} else if (item != null && item.isLike) {
							ToastUtil.showMessage(mContext, mContext.getString(R.string.reviewList_toast_has_liked));
						} else {
							ToastUtil.showMessage(mContext, getString(R.string.check_network));
						}
					}
				}
				break;
			}
		}
	}


	@Override
	protected void onWaterfallItemClickListener(PLA_AdapterView<?> parent, View view, int position, long id) {
		// The review id goes to the detail screen as a string extra; since the request is started
		// on the activity, its result is delivered to the activity's onActivityResult.
		ReviewAllPhotosItemData p = mDataList.get(position);
		if (p != null) {
			Intent i = new Intent(mContext, ReviewDetailActivity.class);
			i.putExtra("review_id", "" + p.reviewId);
			getActivity().startActivityForResult(i, 10086);
			Track.getSingleton().GAEventTrack(mContext,
					"community",
					"review_list",
					"single_review",
					"community\u9875review\u70b9\u51fb", null);
			if (getActivity() != null) {
				getActivity().overridePendingTransition(R.anim.activity_slide_in, R.anim.activity_slide_out);
			}
		}
	}
}
