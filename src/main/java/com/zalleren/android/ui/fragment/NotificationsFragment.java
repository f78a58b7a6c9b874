/*
 * Shows the notification message list 10 per page, with load-more only and pull-to-refresh turned
 * off. A LoadingInfoView covers the list during a first load and shows an error with a retry on
 * failure. mCurPage and isLoadingMore are shared between the load calls and the result callbacks.
 * A failed load-more moves the page back so it can be retried. Every successful response sends a
 * local broadcast saying the messages were read.
 */
package com.zalleren.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalleren.android.R;
import com.zalleren.android.application.BoxApplication;
import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.model.Message.InboxMessage;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.msgCenter.MsgListRequest;
import com.zalleren.android.ui.activity.RootActivity;
import com.zalleren.android.ui.adapter.MessageAdapter;
import com.zalleren.android.ui.widget.IOSListView;
import com.zalleren.android.ui.widget.LoadingInfoView;

import java.util.ArrayList;

/**
 * Notification center message list
 */
public class NotificationsFragment extends HomeBaseFragment implements
		IOSListView.IOSListViewListener,
		LoadingInfoView.RefreshListener{
	private static final ILogger logger = LoggerFactory
			.getLogger("NotificationsFragment");
	/**
	 * Stays set across view re-creation, so a rebuilt view reuses the loaded messages and adapter.
	 */
	private ArrayList<InboxMessage> mMsgList;

	private IOSListView mListview;
	private MessageAdapter mMessageAdapter;

	/**
	 * ListView no content display
	 */
	private View noResult;
	private LoadingInfoView mLoadingInfoView;
	/**
	 * Page number of the latest request, starting at 1.
	 */
	private int mCurPage = 1;
	
	/**
	 * Guards against several load-more calls for the same page.
	 */
	private boolean isLoadingMore = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater
				.inflate(R.layout.fragment_notifications, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// set contentview at the top, the height of actionbar
		if (mContext instanceof RootActivity) {
			((RootActivity) mContext).setFrgContentMarginTopTitleBarHeight();
		}

		noResult = view.findViewById(R.id.none_info);
		initTitle();
		initViews(view);
		loadData(true);
	}

	private void initTitle() {
		if (mLightNavActionBarWrapper != null) {
			mLightNavActionBarWrapper.setTitleVisible(View.VISIBLE);
			mLightNavActionBarWrapper.setTitle(R.string.notifications);
			mLightNavActionBarWrapper.setLeftButtonVisible(View.VISIBLE);
		}
	}

	/**
	 * Initializes the ListView
	 * @param view
	 */
	private void initViews(View view) {
		mLoadingInfoView = (LoadingInfoView) view
				.findViewById(R.id.loading_info_view);
		mLoadingInfoView.setRefreshListener(this);

		mListview = view.findViewById(R.id.msg_list);
		mListview.setIOSListViewListener(this);
		mListview.setPullRefreshEnable(false);
		mListview.setPullLoadEnable(true);

		// The adapter is created only with the list. A rebuilt view gets the existing adapter.
		if (mMsgList == null) { // first time entering this page
			mMsgList = new ArrayList<InboxMessage>();

			mMessageAdapter = new MessageAdapter(mContext, mMsgList);
		} else {	//data already exists, so the no result tip is hidden and the list shown.
			noResult.setVisibility(View.GONE);
			mListview.setVisibility(View.VISIBLE);
		}

		mListview.setAdapter(mMessageAdapter);
		mListview.setOnItemClickListener(mMessageAdapter);
	}

	/**
	 * Request a page of messages
	 */
	private void loadData(boolean isFirstLoad) {

		// A first load hides the list and the empty tip behind the loading view and restarts at
		// page 1.
		if (isFirstLoad) {
			noResult.setVisibility(View.GONE);
			mListview.setVisibility(View.GONE);
			mLoadingInfoView.setVisibility(View.VISIBLE);
			mLoadingInfoView.showLoading();
			mCurPage = 1;
		}

		MsgListRequest msgListRequest = new MsgListRequest(this);
		msgListRequest.get(mCurPage, 10);

	}
	
	@Override
	public void onLoadMore() {
		// Only one load-more runs at a time. A failure returns mCurPage to its previous value,
		// e.g. a failed page 3 request leaves it at 2.
		if(!isLoadingMore) {
			isLoadingMore = true;
			mCurPage ++;
			mListview.stopRefresh();
			loadData(false);
		}
	}

	@Override
	public void onRefresh() {
		// Reloads from page 1 with the full loading view.
		mCurPage = 1;
		mListview.stopLoadMore();
		loadData(true);
	}

	/**
	 * Broadcasts that the messages have been read
	 */
	private void resetMsgBoxSize() {
		Intent data = new Intent();
		data.setAction("action.notice.msg.read");
		data.addCategory(Intent.CATEGORY_DEFAULT);
		// Sent through the local broadcast manager, so only receivers in this app process get it.
		BoxApplication.getLocalBroadcastManager().sendBroadcast(data);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(RequestType requestType, Object result) {
		mListview.stopLoadMore();
		mListview.stopRefresh();
		isLoadingMore = false;
		mLoadingInfoView.setVisibility(View.GONE);
		try {

			resetMsgBoxSize();
			ArrayList<InboxMessage> arrayOrder = (ArrayList<InboxMessage>) result;
			if ((arrayOrder != null) && (arrayOrder.size() > 0)) {
				// Page 1 replaces the list and later pages are appended.
				if (mCurPage != 1){
					mMsgList.addAll(arrayOrder);
				}else {
					mMsgList.clear();
					mMsgList.addAll(arrayOrder);
				}
				mMessageAdapter.notifyDataSetChanged();
			} else {
				// An empty page ends load-more. On page 1 the empty tip is shown and the method
				// returns before the list is made visible.
				mListview.setPullLoadEnable(false);
				if(mCurPage == 1) {
					noResult.setVisibility(View.VISIBLE);
					return;
				}
			}
		} catch (ClassCastException e) {
			// A result of the wrong type is only logged, and the list is still shown below.
			e.printStackTrace();
		}
		
		noResult.setVisibility(View.GONE);
		mListview.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onFailure(RequestType requestType, Object result) {
		boolean wasLoadingMore = isLoadingMore;
		if(isLoadingMore){
			mCurPage --;
		}
		isLoadingMore = false;
		// The error view replaces the content only when a first load fails. A failed load-more
		// keeps the current list.
		if(!wasLoadingMore && mCurPage == 1) {
			noResult.setVisibility(View.GONE);
			mListview.setVisibility(View.GONE);
			mLoadingInfoView.setVisibility(View.VISIBLE);
			mLoadingInfoView.showError(true);
		}
		mListview.stopLoadMore();
		mListview.stopRefresh();
	}
}
