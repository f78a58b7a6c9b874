/*
 * Shows one category's product waterfall on a three-level category screen. Its content comes from
 * a CategorySecondThreeFloorZeusRequest for mCId. setCid has to be called before the view is
 * created, because onViewCreated sends that request right away; loadCategoryData sends the same
 * request again on demand. updateList either replaces the rows after a pull-to-refresh or appends
 * a page, and taps are routed by adapter item type to a product detail, a web view or another
 * product list.
 */
package com.zalleren.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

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
 * 三层页中的列表
 */
public class CategoryThreeFloorWaterfallFragment extends ProductListWaterfallFragment {

    public void setCid(String cid){
        mCId = cid;
    }

    @Override
    protected void refreshFavoriteList() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CategorySecondThreeFloorZeusRequest categorySecondThreeFloorZeusRequest = new CategorySecondThreeFloorZeusRequest(this);
        // mCId must already be set through setCid, since the request is sent as soon as the view
        // exists.
        categorySecondThreeFloorZeusRequest.get(mCId);
    }


    @Override
    public void loadListData() {
        super.loadListData();
    }

    public void loadCategoryData(){
        CategorySecondThreeFloorZeusRequest categorySecondThreeFloorZeusRequest = new CategorySecondThreeFloorZeusRequest(this);
        categorySecondThreeFloorZeusRequest.get(mCId);
    }

   @Override
    protected void onWaterfallItemClickListener(PLA_AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mDataList directly, and the adapter's getItemType decides how the
        // same ProductInfo is used.
        final ProductInfo p = mDataList.get(position);
        int type = ((WaterfallProductListAdapter) mListViewAdapter).getItemType(position);
        switch (type) {
            case 0:
                // Type 0 opens the product detail screen with product_id, adding end_time only
                // when endtimes is non-empty.
                Intent i = new Intent(mContext, ProductDetailABActivity.class);
                BabyTextUtil.setBabyIntent(p, i);
                i.putExtra("product_id", p.item_id);
                if (!TextUtils.isEmpty(endtimes)) {
                    i.putExtra("end_time", endtimes);
                }

                Track.getSingleton().GAEventTrack(mContext, "categories", "product_list", "single product", "品类页商品点击", null);

                if(getActivity() != null) {
                    getActivity().startActivity(i);
                    getActivity().overridePendingTransition(R.anim.slide_right_to_left, R.anim.stay);
                }
                break;
            case 1:
                String url = p.mCategoryUrl;
                // Type 1 opens mCategoryUrl in CategoryWebViewActivity with an empty title, unless
                // shouldJumpActivity returns true for that URL.
                if(!CategoryWebViewActivity.shouldJumpActivity(getActivity(), url)) {
                    Intent intent = new Intent(getActivity(), CategoryWebViewActivity.class);
                    intent.putExtra("url", p.mCategoryUrl);
                    intent.putExtra("title", "");
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_right_to_left, R.anim.stay);
                }
                break;
            case 2:
                // Type 2 opens a product list for mCategoryId, which is converted to a String for
                // mCId.
                ProductListData productListData = new ProductListData();
                productListData.mCId = String.valueOf(p.mCategoryId);
                productListData.mTitle = p.mCategoryName;
                productListData.mFromType = "category_type";
                productListData.isNARROW = false;
                Intent intent = new Intent(mContext, ProductListActivity.class);
                intent.putExtra("data", productListData);
                startActivity(intent);
                if(getActivity() != null) {
                    getActivity().overridePendingTransition(R.anim.slide_right_to_left, R.anim.stay);
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void updateList(ArrayList<ProductInfo> dataList) {
        // The loading flag is cleared before the null checks, so even a null result allows the
        // next load.
        mIsLoading = false;
        if (dataList != null && mDataList != null) {

            if (mRefreshActionBarListener != null) {
                mRefreshActionBarListener.onRefresh(true);
            }

            // After a pull-to-refresh, the old rows are replaced rather than appended.
            if (mIsRefreshing) {
                refreshComplete();
                mDataList.clear();
                mDataList.addAll(dataList);
                mListViewAdapter.notifyDataSetChanged();
                // 用户下拉刷新后第一次加载，再次显示新的数据
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs later from the Handler queue of the current thread, after
                        // notifyDataSetChanged has been handled, so the scroll applies to the new
                        // rows.
                        mListView.scrollToTopDirect();
                    }
                });

            } else {
                // Page 1 hides the full-screen loading view; later pages hide only the load-more
                // footer.
                if (mPageNo == 1) {
                    mDataList.addAll(dataList);
                    mListViewAdapter.notifyDataSetChanged();
                    hideLoadingInfoView();
                } else {
                    mDataList.addAll(dataList);
                    mListViewAdapter.notifyDataSetChanged();
                    mListView.hideLoadingMore();
                }
            }

        }
    }


}
