/*
 * load sends both home requests at once and sets a pending count of two; every answer, success or
 * failure, passes through requestDone, which hides the loader as soon as any answer has filled a
 * row and shows the error view only once both answered with nothing. A row is made visible only
 * when its data has at least one entry, so an empty or failed section does not appear. The loading
 * view's retry calls load again, which resets the count and the content flag. Answers that arrive
 * after the view is gone are dropped.
 */
package com.zalleren.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.model.DailyDealsData;
import com.zalleren.android.model.FlashSaleModel;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.deals.DailyDealsHomepageGet;
import com.zalleren.android.request.flashSales.FlashSalesHomePageGet;
import com.zalleren.android.ui.activity.DealsActivity;
import com.zalleren.android.ui.activity.ProductDetailABActivity;
import com.zalleren.android.ui.adapter.DailyDealsRecyclerAdapter;
import com.zalleren.android.ui.adapter.FlashSaleRecyclerAdapter;
import com.zalleren.android.ui.adapter.HomeRecyclerViewAdapter;
import com.zalleren.android.ui.widget.LoadingInfoView;

import java.util.ArrayList;

/**
 * The "Shopping Mall" page (top-nav cid "0") of HomeABFragment: today's daily deals and the
 * running flash sales, each in a horizontal row. A deal opens its product; the flash sales title
 * opens the deals screen.
 */
public class ShoppingMallFragment extends BaseFragment {

    private LoadingInfoView mLoadingView;
    private TextView mDealsTitle;
    private RecyclerView mDealsList;
    private TextView mFlashTitle;
    private RecyclerView mFlashList;
    /** Requests still out; the page shows its loader until one answers with content. */
    private int mPending;
    /**
     * Set once either row has been filled; requestDone reads it to choose between hiding the
     * loader and showing the error.
     */
    private boolean mHasContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shopping_mall, container, false);
        mLoadingView = view.findViewById(R.id.mall_loading);
        mLoadingView.setRefreshListener(new LoadingInfoView.RefreshListener() {
            @Override
            public void onRefresh() {
                load();
            }
        });
        mDealsTitle = view.findViewById(R.id.mall_deals_title);
        mDealsList = view.findViewById(R.id.mall_deals_list);
        mDealsList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mFlashTitle = view.findViewById(R.id.mall_flash_title);
        mFlashTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, DealsActivity.class));
            }
        });
        mFlashList = view.findViewById(R.id.mall_flash_list);
        mFlashList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        // Every new view sends a fresh pair of requests; mLoadingView has to be set before this,
        // as load calls showLoading on it.
        load();
        return view;
    }

    private void load() {
        // Both requests count, so the error waits for the second answer: empty deals first
        // (pending 1, no content) keeps the loader, a flash sale failure next (pending 0) shows
        // the error.
        mPending = 2;
        // Reset so that content from an earlier load does not hide the loader of a retry.
        mHasContent = false;
        mLoadingView.showLoading();
        new DailyDealsHomepageGet(this).get();
        new FlashSalesHomePageGet(this).get();
    }

    private void showDeals(DailyDealsData data) {
        ArrayList<DailyDealsData.DealsItem> deals = new ArrayList<DailyDealsData.DealsItem>();
        // All deal groups are merged into one row, so group boundaries are not shown.
        for (DailyDealsData.DealsItemList list : data.items_list) {
            deals.addAll(list.items);
        }
        // An empty result leaves the row as it was and does not set mHasContent, so it counts
        // toward the error.
        if (deals.isEmpty()) {
            return;
        }
        DailyDealsRecyclerAdapter adapter = new DailyDealsRecyclerAdapter(mContext, deals);
        adapter.setOnRecyclerItemClickListener(new HomeRecyclerViewAdapter.OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view) {
                Intent intent = new Intent(mContext, ProductDetailABActivity.class);
                // The clicked view's tag is read as a String product id.
                intent.putExtra("product_id", (String) view.getTag());
                startActivity(intent);
            }
        });
        mDealsList.setAdapter(adapter);
        mDealsTitle.setVisibility(View.VISIBLE);
        mDealsList.setVisibility(View.VISIBLE);
        mHasContent = true;
    }

    private void showFlashSales(FlashSaleModel model) {
        if (model.flashsale_list.isEmpty()) {
            return;
        }
        // The server's title replaces the layout text only when it is non-empty.
        if (!TextUtils.isEmpty(model.flashsale_title)) {
            mFlashTitle.setText(model.flashsale_title);
        }
        mFlashList.setAdapter(new FlashSaleRecyclerAdapter(mContext, model.flashsale_list));
        mFlashTitle.setVisibility(View.VISIBLE);
        mFlashList.setVisibility(View.VISIBLE);
        mHasContent = true;
    }

    private void requestDone() {
        // Decremented before the checks so this answer counts; the <= test still ends in the error
        // if the count has gone below zero.
        mPending--;
        // Any content hides the loader even while the other request is still out.
        if (mHasContent) {
            mLoadingView.hide();
        } else if (mPending <= 0) {
            mLoadingView.showError(true);
        }
    }

    @Override
    public void onSuccess(RequestType requestType, Object response) {
        // After onDestroyView the view fields point at a dead hierarchy, so a late answer is
        // dropped without touching the count.
        if (getView() == null) {
            return;
        }
        // Type and class are both checked; a matching type with another class of response adds no
        // row but still counts as answered.
        if (requestType == RequestType.TYPE_DAILYDEALS_HOMEPAGE_GET && response instanceof DailyDealsData) {
            showDeals((DailyDealsData) response);
        } else if (requestType == RequestType.TYPE_FLASHSALE_HOMEPAGE_GET && response instanceof FlashSaleModel) {
            showFlashSales((FlashSaleModel) response);
        }
        requestDone();
    }

    @Override
    public void onFailure(RequestType requestType, Object response) {
        // Failures are counted only while a view exists, as with successes.
        if (getView() != null) {
            requestDone();
        }
    }
}
