/*
 * Loads the user's questions page by page into one list. onRefresh resets mPageNo to 1 and shows
 * the loader. onLoadMore raises mPageNo before it requests the next page. onSuccess replaces the
 * list for page 1 and appends for later pages. onFailure rolls a later page back, so a retry asks
 * for the same page. The refresh receiver is registered in onCreate and must be unregistered in
 * onDestroy.
 */
package com.zalleren.android.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.zalleren.android.R;
import com.zalleren.android.application.BoxApplication;
import com.zalleren.android.model.UserQa;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.qa.UserQAsRequest;
import com.zalleren.android.ui.adapter.MyQasAdapter;
import com.zalleren.android.ui.view.MyIOSListView;
import com.zalleren.android.ui.widget.LoadingInfoView;

import java.util.ArrayList;

/**
 * The signed-in user's questions with their answers, page by page; reloads when a new question is
 * submitted (broadcast "action_refresh_user_QA").
 */
public class MyQAActivity extends SwipeBackBaseActivity implements MyIOSListView.IOSListViewListener,
        LoadingInfoView.RefreshListener {

    private final ArrayList<UserQa> mDataList = new ArrayList<UserQa>();
    private MyIOSListView mListView;
    private LoadingInfoView mLoadingInfoView;
    private View mNoResult;
    private MyQasAdapter mAdapter;
    /**
     * This is the 1-based page of the latest request. onSuccess reads it to choose between
     * replacing and appending.
     */
    private int mPageNo = 1;

    /**
     * A local broadcast restarts loading from page 1.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onRefresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qa);
        findViewById(R.id.back).setOnClickListener(mBackListener1);
        mNoResult = findViewById(R.id.no_result);
        mLoadingInfoView = findViewById(R.id.loading_info);
        mLoadingInfoView.setRefreshListener(this);
        mListView = findViewById(R.id.list);
        mListView.setHeaderVisibility(false);
        mListView.setIOSListViewListener(this);
        mAdapter = new MyQasAdapter(this, mDataList);
        mListView.setAdapter(mAdapter);
        IntentFilter filter = new IntentFilter("action_refresh_user_QA");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        BoxApplication.getLocalBroadcastManager().registerReceiver(mReceiver, filter);
        // The first page loads as soon as the screen is built.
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
        mNoResult.setVisibility(View.GONE);
        mLoadingInfoView.showLoading();
        new UserQAsRequest(this).get(mPageNo);
    }

    @Override
    public void onLoadMore() {
        mPageNo++;
        new UserQAsRequest(this).get(mPageNo);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(RequestType requestType, Object result) {
        super.onSuccess(requestType, result);
        ArrayList<UserQa> page = (ArrayList<UserQa>) result;
        mListView.stopLoadMore();
        mLoadingInfoView.hide();
        // Page 1 replaces the list, so a refresh never doubles the items.
        if (mPageNo == 1) {
            mDataList.clear();
        }
        if (page != null) {
            mDataList.addAll(page);
        }
        // Loading more stays on only while the last page had items. For example, an empty page 4
        // turns it off with pages 1-3 still shown.
        mListView.setPullLoadEnable(page != null && !page.isEmpty());
        mAdapter.notifyDataSetChanged();
        mNoResult.setVisibility(mDataList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFailure(RequestType requestType, Object response) {
        super.onFailure(requestType, response);
        mListView.stopLoadMore();
        // After a failed load-more, mPageNo goes back from 3 to 2, so the next load-more asks for
        // page 3 again. A failure on page 1 shows the retry view instead.
        if (mPageNo > 1) {
            mPageNo--;
        } else {
            mLoadingInfoView.showError(true);
        }
    }
}
