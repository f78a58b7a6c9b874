/*
 * Shows a paged list of questions and answers for one item, fetched eight per request. onCreate
 * reads the item info and id from saved state or the launching intent, builds the list, and
 * requests page 1. ItemQAsGetRequest reports back through onSuccess and onFailure, which append
 * rows to mDataList, the list the adapter shares, and switch the screen among loading, error,
 * empty and list views. onLoadMore raises mPageNo before each request, and a failed request lowers
 * it again so the same page is asked for next time. Tapping the list header opens the question
 * submit screen, or the login flow first when AppUtil requires it.
 */
package com.zalleren.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.R;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalleren.android.model.QAItem;
import com.zalleren.android.model.UserReview;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.item.ItemQAsGetRequest;
import com.zalleren.android.ui.adapter.ProductQAListAdapter;
import com.zalleren.android.ui.view.MyIOSListView;
import com.zalleren.android.ui.widget.LoadingInfoView;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.NoDoubleClickListener;

import java.util.ArrayList;

import org.apache.http.util.TextUtils;

public class ProductQAListActivity extends SwipeBackBaseActivity implements MyIOSListView.IOSListViewListener,
        LoadingInfoView.RefreshListener {
    
    /**
     * Parcelable item info, passed unchanged to the submit screen; it is null if neither saved
     * state nor the intent supplied it.
     */
    private UserReview mIteminfo;
    
    private String mItemId;
    
    /**
     * The adapter holds this same list object, so adding here and then calling
     * notifyDataSetChanged updates the rows; the field is never reassigned.
     */
    private ArrayList<QAItem> mDataList = new ArrayList<>();
    
    /**
     * 1-based page index sent with each request; onLoadMore increments it before loading and
     * onFailure decrements it while it is above 1.
     */
    private int mPageNo = 1;
    
    private MyIOSListView mListView;
    
    private LoadingInfoView mLoadingInfoView;
    
    private RelativeLayout mNoResultView;
    
    private ProductQAListAdapter mQaListAdapter;
    
    /**
     * Records whether the request in flight is a load-more, so onFailure can keep already loaded
     * rows on screen instead of replacing them with the error view.
     */
    private boolean mIsLoadMore;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_qa_list);
        mPageNo = 1;
        if (savedInstanceState != null) {
            mIteminfo = savedInstanceState.getParcelable("item_info");
            mItemId = savedInstanceState.getString("item_id", "");
        } else {
            Intent dataIntent = getIntent();
            mIteminfo = dataIntent.getParcelableExtra("item_info");
            mItemId = dataIntent.getStringExtra("item_id");
        }
        // A missing or empty id becomes "", so the request and onSaveInstanceState always receive
        // a non-null string.
        if (TextUtils.isEmpty(mItemId)) {
            mItemId = "";
        }
        initTitleView();
        initView();
        // false here means the full-screen loading view covers the list while the first page
        // loads.
        loadQasList(false);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putParcelable("item_info", mIteminfo);
            outState.putString("item_id", mItemId);
        }
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onDestroy() {
        if (mDataList != null) {
            mDataList.clear();
        }
        super.onDestroy();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This is the request code the header listener passes to AppUtil.jumpLoginForResult, so an
        // OK result continues straight to the submit screen.
        if (resultCode == RESULT_OK && 10086 == requestCode) {
            // 用户登录成功，进入提问页面
            Intent toIntent = new Intent();
            toIntent.setClass(ProductQAListActivity.this, ProductQaSubmitActivity.class);
            toIntent.putExtra("item_info", mIteminfo);
            startActivity(toIntent);
            overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
        }
    }
    
    private void initTitleView() {
        TextView textView = findViewById(R.id.title);
        textView.setText(R.string.qa_list_title);
        findViewById(R.id.title_back_btn).setOnClickListener(mBackListener1);
        findViewById(R.id.title_skip_btn).setVisibility(View.INVISIBLE);
    }
    
    /**
     * 初始化视图
     **/
    private void initView() {
        mListView = findViewById(R.id.qa_list_view);
        mListView.setIOSListViewListener(this);
        mListView.setHeaderClickListener(mOnAskNewClickListener);
        mListView.setHeaderText(getResources().getString(R.string.qa_list_header), R.drawable.ic_qa_header);
        mListView.setHeaderVisibility(true);
        mQaListAdapter = new ProductQAListAdapter(this, mDataList);
        mListView.setAdapter(mQaListAdapter);
        mLoadingInfoView = findViewById(R.id.qa_list_loading_info_view);
        mLoadingInfoView.setRefreshListener(this);
        mNoResultView = findViewById(R.id.qa_list_no_result_view);
    }
    
    /**
     * With isLoadMore false the list and empty views are hidden behind the loading view; with true
     * the current rows stay visible while the next page is fetched.
     */
    private void loadQasList(boolean isLoadMore) {
        mIsLoadMore = isLoadMore;
        if (!mIsLoadMore) {
            showLoadingView();
        }
        ItemQAsGetRequest qAsGetRequest = new ItemQAsGetRequest(this);
        qAsGetRequest.get(mItemId, mPageNo, 8);
    }
    
    private void showLoadingView() {
        mListView.setVisibility(View.GONE);
        mNoResultView.setVisibility(View.GONE);
        mLoadingInfoView.showLoading();
    }
    
    private void showErrorView() {
        mListView.setVisibility(View.GONE);
        mNoResultView.setVisibility(View.GONE);
        mLoadingInfoView.showError(true);
    }
    
    private void showResultView() {
        mListView.setVisibility(View.VISIBLE);
        mNoResultView.setVisibility(View.GONE);
        mLoadingInfoView.hide();
    }
    
    private void showEmptyView() {
        mListView.setVisibility(View.GONE);
        mNoResultView.setVisibility(View.VISIBLE);
        mLoadingInfoView.hide();
    }
    
    /**
     * Only TYPE_ITEMS_QAS_GET results are handled; the load-more footer is stopped first in every
     * case.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(RequestType requestType, Object result) {
        switch (requestType) {
            case TYPE_ITEMS_QAS_GET:
                mListView.stopLoadMore();
                // A null result on page 1 means there are no questions. On a later page a null
                // result falls through to the else branch, which only turns off further loading.
                if (result == null && mPageNo == 1) {
                    showEmptyView();
                    break;
                }
                ArrayList<QAItem> listData = (ArrayList<QAItem>)result;
                // Example: page 2 returns 8 items, so they are appended after page 1's rows and
                // load-more stays on; page 3 returns 0 items, so the rows stay as they are and
                // pull-to-load is switched off.
                if (listData != null && listData.size() > 0) {
                    mListView.setPullLoadEnable(true);
                    mDataList.addAll(listData);
                    mQaListAdapter.notifyDataSetChanged();
                    showResultView();
                } else {
                    if (mPageNo == 1) {
                        showEmptyView();
                    }
                    mListView.setPullLoadEnable(false);
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * The page rollback keeps the next pull on the same page, and page 1 is never lowered. The
     * error view replaces the screen only for a first or refresh load, or when no rows have loaded
     * yet.
     */
    @Override
    public void onFailure(RequestType requestType, Object result) {
        switch (requestType) {
            case TYPE_ITEMS_QAS_GET:
                mListView.stopLoadMore();
                if (mPageNo > 1) {
                    mPageNo--;
                }
                if (mDataList.size() == 0 || !mIsLoadMore) {
                    showErrorView();
                }
                break;
            default:
                break;
        }
    }
    
    private NoDoubleClickListener mOnAskNewClickListener = new NoDoubleClickListener() {
        
        @Override
        public void onNoDoubleClick(View view) {
            // When jumpLoginForResult returns true the submit screen is not opened here;
            // onActivityResult opens it after an OK result for request code 10086.
            if (!AppUtil.jumpLoginForResult(ProductQAListActivity.this, "fromQaSubmit", 10086)) {
                Intent toIntent = new Intent();
                toIntent.setClass(ProductQAListActivity.this, ProductQaSubmitActivity.class);
                toIntent.putExtra("item_info", mIteminfo);
                startActivity(toIntent);
                overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
            }
        }
    };
    
    /**
     * 继续查看更多QA
     */
    @Override
    public void onLoadMore() {
        // The page is advanced before the request, and onFailure undoes this if the request fails.
        mPageNo++;
        loadQasList(true);
    }
    
    /**
     * 点击重新刷新
     */
    @Override
    public void onRefresh() {
        // Starts over from page 1, stops any running load-more footer, and shows the full loading
        // view again.
        mPageNo = 1;
        mListView.stopLoadMore();
        loadQasList(false);
    }
    
}
