/*
 * The parent hands over PromotionData through setPromotionData before the view exists, or through
 * refreshData later, and drives the loading states through showLoadingView, showErrorView and
 * refreshComplete. showData filters that data by the category tag into the mItems copy, which
 * backs both the inner PromotionAdapter and the click listener. Pull-to-refresh and the loading
 * view's retry both go to the listener the parent set, so reloading belongs to the parent. View
 * fields are nulled in onDestroyView, and each public method checks them, so the parent may call
 * in while this page has no view.
 */
package com.zalleren.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.model.ProductListData;
import com.zalleren.android.model.PromotionData;
import com.zalleren.android.model.PromotionItem;
import com.zalleren.android.ui.activity.ProductListActivity;
import com.zalleren.android.ui.widget.LoadingInfoView;
import com.zalleren.android.util.GlideImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One tab of the flash deals pager (DealsFragment, FlashDeeplinkDealsFragment). The parent loads
 * the PromotionData and hands it over; this page lists the sales of its tag (0 all running sales,
 * 1 those that started today, 2 yesterday's). A sale opens its products with the sale's end time.
 */
public class DealsPagerFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private String mCid;
    /**
     * Read only by showData: 0 gives running plus ending-soon sales, 1 running sales that started
     * today, and any other value yesterday's list.
     */
    private int mCategoryTag;
    private PromotionData mPromotionData;
    private LoadingInfoView.RefreshListener mLoadingRefreshListener;
    /** A copy: the parent clears the lists of a PromotionData it replaces. */
    private final ArrayList<PromotionItem> mItems = new ArrayList<PromotionItem>();
    private final PromotionAdapter mAdapter = new PromotionAdapter();
    private GlideImageLoader mImageLoader;
    private SwipeRefreshLayout mRefreshLayout;
    private ListView mListView;
    private LoadingInfoView mLoadingView;

    public void setCid(String cid) {
        mCid = cid;
    }

    public void setCurrentCategoryTag(int tag) {
        mCategoryTag = tag;
    }

    public void setPromotionData(PromotionData data) {
        mPromotionData = data;
    }

    public PromotionData getPromotionData() {
        return mPromotionData;
    }

    /** Used by the retry button and by pull-to-refresh: the parent reloads the sales. */
    public void setLoadingRefreshListener(LoadingInfoView.RefreshListener listener) {
        mLoadingRefreshListener = listener;
    }

    /** Shows the sales in result (a PromotionData); scrollToTop returns the list to its start. */
    public void refreshData(Object result, boolean scrollToTop) {
        // A null or any other kind of result is ignored, leaving the current rows and loading
        // state as they are.
        if (!(result instanceof PromotionData)) {
            return;
        }
        mPromotionData = (PromotionData) result;
        showData();
        // Without a view the data is still kept; onCreateView shows it when the page is built
        // again.
        if (scrollToTop && mListView != null) {
            mListView.setSelection(0);
        }
    }

    public void refreshComplete() {
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    public void showLoadingView() {
        // Emptying the rows first also lets showErrorView act after a failed reload, since it only
        // shows the error when no rows are left.
        mItems.clear();
        mAdapter.notifyDataSetChanged();
        if (mLoadingView != null) {
            mLoadingView.showLoading();
        }
    }

    public void showErrorView() {
        // With rows already on screen, a failed reload keeps them instead of covering them with
        // the error view.
        if (mLoadingView != null && mItems.isEmpty()) {
            mLoadingView.showError(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deals_pager, container, false);
        mImageLoader = new GlideImageLoader(mContext);
        mRefreshLayout = view.findViewById(R.id.deals_pager_refresh);
        mRefreshLayout.setOnRefreshListener(this);
        mListView = view.findViewById(R.id.deals_pager_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mItemClickListener);
        mLoadingView = view.findViewById(R.id.deals_pager_loading);
        // The loading view takes the listener as it is now, so one set after this point reaches
        // pull-to-refresh through onRefresh but not the retry button.
        mLoadingView.setRefreshListener(mLoadingRefreshListener);
        // Data that arrived before the view existed is shown at once; otherwise the loader stays
        // until the parent calls refreshData.
        if (mPromotionData != null) {
            showData();
        } else {
            mLoadingView.showLoading();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Nulling the views lets the public methods tell that there is no view and drops the
        // destroyed hierarchy.
        mRefreshLayout = null;
        mListView = null;
        mLoadingView = null;
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // With no listener the spinner is stopped straight away, so it does not keep spinning.
        if (mLoadingRefreshListener != null) {
            mLoadingRefreshListener.onRefresh();
        } else {
            refreshComplete();
        }
    }

    private void showData() {
        mItems.clear();
        // Tag 0 lists running sales first and ending-soon sales after them, each in its list's
        // order.
        if (mCategoryTag == 0) {
            mItems.addAll(mPromotionData.current_sales_list);
            mItems.addAll(mPromotionData.ending_soon_list);
        } else if (mCategoryTag == 1) {
            // Sales that started today (Los Angeles date, as the request reads yesterday's).
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            day.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
            // today is a yyyy-MM-dd string, so a sale matches when its start_time begins with that
            // day, whatever time follows; a null start_time is skipped.
            String today = day.format(new Date());
            for (PromotionItem item : mPromotionData.current_sales_list) {
                if (item.start_time != null && item.start_time.startsWith(today)) {
                    mItems.add(item);
                }
            }
        } else {
            mItems.addAll(mPromotionData.yesterday_list);
        }
        // refreshComplete runs on every path into showData, stopping the pull spinner whether the
        // data came from a pull or from the parent.
        mAdapter.notifyDataSetChanged();
        refreshComplete();
        if (mLoadingView != null) {
            // An empty result also goes to the error view, called with false where showErrorView
            // passes true.
            if (mItems.isEmpty()) {
                mLoadingView.showError(false);
            } else {
                mLoadingView.hide();
            }
        }
    }

    private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes mItems, the same list the adapter draws, so the click opens the
            // sale shown in that row.
            PromotionItem item = mItems.get(position);
            ProductListData data = new ProductListData();
            data.mCId = item.cid;
            // Same title rule as the row: category_name when display_text is null or empty.
            data.mTitle = TextUtils.isEmpty(item.display_text) ? item.category_name : item.display_text;
            data.mFromType = "category_type";
            data.endtimes = item.end_time;
            Intent intent = new Intent(mContext, ProductListActivity.class);
            intent.putExtra("data", data);
            startActivity(intent);
        }
    };

    /**
     * Reads the outer mItems, so it always shows what showData last put there.
     */
    private class PromotionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_catalogue_promotion, parent, false);
            }
            PromotionItem item = mItems.get(position);
            // Each bind loads the image again, so a recycled row gets the new sale's image.
            mImageLoader.loadImage(item.backgroud_image, (ImageView) convertView.findViewById(R.id.promotion_image));
            ((TextView) convertView.findViewById(R.id.promotion_title)).setText(
                    TextUtils.isEmpty(item.display_text) ? item.category_name : item.display_text);
            ((TextView) convertView.findViewById(R.id.promotion_discount)).setText(item.discount_text);
            ((TextView) convertView.findViewById(R.id.promotion_ends)).setText(item.sale_ends_text);
            return convertView;
        }
    }
}
