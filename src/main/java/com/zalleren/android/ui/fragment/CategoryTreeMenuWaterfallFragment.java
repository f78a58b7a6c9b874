/*
 * Shows the products of one category in a waterfall list and opens a follow-up screen when an item
 * is tapped. onCreateView reads an optional "count" argument, and onViewCreated then sends a
 * category request for the inherited mCId; loadCategoryData sends the same request again.
 * updateList merges each returned page into the shared mDataList in one of three ways, chosen by
 * the refresh flag and the page number. Item clicks ask the adapter for the item's type and open a
 * product detail, a category web page, or a nested product list. setCid has to run before
 * onViewCreated if the first request is to use the chosen id.
 */
package com.zalleren.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalleren.android.R;
import com.zalleren.android.model.ProductInfo;
import com.zalleren.android.model.ProductListData;
import com.zalleren.android.request.category.CategorySecondThreeFloorZeusRequest;
import com.zalleren.android.ui.activity.CategoryWebViewActivity;
import com.zalleren.android.ui.activity.ProductDetailABActivity;
import com.zalleren.android.ui.activity.ProductListActivity;
import com.zalleren.android.ui.adapter.WaterfallProductListAdapter;
import com.zalleren.android.ui.widget.waterfall.PLA_AdapterView;
import com.zalleren.android.util.BabyTextUtil;
import com.zalleren.android.util.Track;

import java.util.ArrayList;

/**
 * 瀑布流展示二三级分类数据
 */
public class CategoryTreeMenuWaterfallFragment extends ProductListWaterfallFragment {

    /**
     * Holds the "count" argument string, or stays null when the fragment was created without
     * arguments.
     */
    private String mCount;

    /**
     * Stores the id in the inherited mCId, which both request paths read when they are called, not
     * when the id is set.
     */
    public void setCid(String cid) {
        this.mCId = cid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (null != bundle) {
            mCount = bundle.getString("count");
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sends the request as soon as the view exists, using whatever mCId holds at that moment.
        CategorySecondThreeFloorZeusRequest categorySecondThreeFloorZeusRequest = new CategorySecondThreeFloorZeusRequest(this);
        categorySecondThreeFloorZeusRequest.get(mCId);
    }

    @Override
    public void loadListData() {
        super.loadListData();
    }

    /**
     * Builds a new request object on every call and asks again for the current mCId, the same way
     * onViewCreated does.
     */
    public void loadCategoryData() {
        CategorySecondThreeFloorZeusRequest categorySecondThreeFloorZeusRequest = new CategorySecondThreeFloorZeusRequest(this);
        categorySecondThreeFloorZeusRequest.get(mCId);
    }

    @Override
    protected void updateList(ArrayList<ProductInfo> dataList) {
        // The loading flag is cleared before the null check, so a null page or a missing list
        // still ends the loading state.
        mIsLoading = false;
        if (dataList == null || mDataList == null) {
            return;
        }

        // The listener is told true for every response that reaches this point.
        if (mRefreshActionBarListener != null) {
            mRefreshActionBarListener.onRefresh(true);
        }

        // A refresh replaces the whole list instead of appending. The scroll to the top is posted
        // to a Handler, so it runs on a later pass of the thread's message loop, after
        // notifyDataSetChanged has returned.
        if (mIsRefreshing) {
            refreshComplete();
            mDataList.clear();
            mDataList.addAll(dataList);
            mListViewAdapter.notifyDataSetChanged();
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mListView.scrollToTopDirect();
                }
            });
        } else if (mPageNo == 1) {
            mDataList.addAll(dataList);
            mListViewAdapter.notifyDataSetChanged();
            hideLoadingInfoView();
        } else {
            mDataList.addAll(dataList);
            mListViewAdapter.notifyDataSetChanged();
            mListView.hideLoadingMore();
        }
    }

    @Override
    protected void refreshFavoriteList() {

    }

    @Override
    protected void onWaterfallItemClickListener(PLA_AdapterView<?> parent,
                                                View view, int position, long id) {
        // The same position indexes both mDataList and the adapter's item types, so the two must
        // stay aligned.
        ProductInfo p = mDataList.get(position);
        int type = ((WaterfallProductListAdapter) mListViewAdapter).getItemType(position);

        // Type 0 opens a product, type 1 a category URL and type 2 a sub-category list. Any other
        // type does nothing.
        switch (type) {
            case 0: {
                Intent i = new Intent(mContext, ProductDetailABActivity.class);
                BabyTextUtil.setBabyIntent(p, i);
                i.putExtra("product_id", p.item_id);
                // The end time is added only when endtimes is non-empty.
                if (!TextUtils.isEmpty(endtimes)) {
                    i.putExtra("end_time", endtimes);
                }

                Track.getSingleton().GAEventTrack(mContext, "categories", "product_list", "single product",
                        "品类页商品点击", null);

                // If the fragment is detached, getActivity returns null and nothing is started.
                if (getActivity() != null) {
                    getActivity().startActivity(i);
                    getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
                break;
            }
            case 1: {
                String url = p.mCategoryUrl;
                // The web view opens only when shouldJumpActivity returns false for this URL. It
                // gets the category URL and an empty title.
                if (!CategoryWebViewActivity.shouldJumpActivity(getActivity(), url)) {
                    Intent intent = new Intent(getActivity(), CategoryWebViewActivity.class);
                    intent.putExtra("url", p.mCategoryUrl);
                    intent.putExtra("title", "");
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
                break;
            }
            case 2: {
                // The nested list is described by the category id turned into a string, the
                // category name as its title, the "category_type" source tag and isNARROW set to
                // false.
                ProductListData productListData = new ProductListData();
                productListData.mCId = String.valueOf(p.mCategoryId);
                productListData.mTitle = p.mCategoryName;
                productListData.mFromType = "category_type";
                productListData.isNARROW = false;

                Intent intent = new Intent(mContext, ProductListActivity.class);
                intent.putExtra("data", productListData);
                if (getActivity() != null) {
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
                break;
            }
        }
    }

}
