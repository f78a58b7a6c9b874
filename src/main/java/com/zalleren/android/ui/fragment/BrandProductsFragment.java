/*
 * Shows the paged products of one brand, whose id comes from the "brand_id" argument. Each page is
 * fetched with ItemQueryRequest for mBrandId, mPageNo and mPageSize. When the user is logged in,
 * the page is held in mFavoriteSearchDataList while FavoritesSearchRequest asks which items are
 * favourites, and it is added to the list once that reply or failure arrives. When logged out,
 * favourite flags come from LocalFavorites straight away. onResume brings favourite flags and
 * counts up to date from LocalFavorites.
 */
package com.zalleren.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalleren.android.R;
import com.zalleren.android.model.NarrowSearchResult;
import com.zalleren.android.model.ProductInfo;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.favorite.FavoritesSearchRequest;
import com.zalleren.android.request.item.ItemQueryRequest;
import com.zalleren.android.ui.activity.ProductDetailABActivity;
import com.zalleren.android.ui.adapter.WaterfallProductListAdapter;
import com.zalleren.android.ui.widget.waterfall.PLA_AdapterView;
import com.zalleren.android.ui.widget.waterfall.WaterfallPullRefreshListView;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.LocalFavorites;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

public class BrandProductsFragment extends BaseWaterFallFragment<ProductInfo> {

    /**
     * Stays 0 without arguments; onResume then shows the empty view.
     */
    private int mBrandId;
    /**
     * Holds fetched pages while their favourites lookup is running, and is cleared once the lookup
     * succeeds or fails.
     */
    private ArrayList<ProductInfo> mFavoriteSearchDataList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            mBrandId = data.getInt("brand_id");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setIsEnableImgPreLoad(false);

        addScrollToTopBtn(12);
    }

    /**
     * 再次进入需要更改收藏
     */
    @Override
    public void onResume() {
        super.onResume();
        // A brand id of 0 or less shows the empty view instead of syncing favourites.
        if (mBrandId<=0) {
            displayNullTipView();

        } else {
            refreshFavoriteList();
        }
    }

    @Override
    public void onDestroy() {
        // Drops any page still waiting on a favourites lookup.
        mFavoriteSearchDataList.clear();
        super.onDestroy();
    }

    @Override
    protected void initAdapter() {
        mListViewAdapter = new WaterfallProductListAdapter(mContext, mDataList);
    }

    @Override
    protected void configureListView(WaterfallPullRefreshListView mListView) {
        setListPullRefreshEnable(false);
    }

    @Override
    public void loadListData() {
        // The request type is set before each page request.
        setListRequestType(RequestType.TYPE_ITEMS_GET);
        ItemQueryRequest itemQueryRequest = new ItemQueryRequest(this);
        itemQueryRequest.get(mBrandId, mPageNo, mPageSize);
    }

    @Override
    public void loadCache() {

    }

    @Override
    protected void onRequestSuccess(RequestType requestType, Object result) {
        switch (requestType) {
            case TYPE_ITEMS_GET:
                if (result != null) {
                    ArrayList<ProductInfo> productList = ((NarrowSearchResult) result).productItems;
                    updateBrandProducts(productList);
                }
                break;

            case TYPE_FAVORITES_SEARCH: {
                // The reply is a set of favourite item ids; e.g. {"A"} with items A and B marks A
                // true and B false, while an empty set leaves every flag as fetched.
                HashSet<String> itemIds = (HashSet<String>) result;
                if (itemIds != null && itemIds.size() > 0) {
                    for (ProductInfo data : mFavoriteSearchDataList) {
                        data.is_favorited = itemIds.contains(data.item_id);
                    }
                }
                // The waiting pages are shown, then cleared so the next lookup starts empty.
                updateList(mFavoriteSearchDataList);
                mFavoriteSearchDataList.clear();
            }
            break;
        }
    }


    @Override
    protected void onRequestFailure(RequestType requestType, Object response) {
        switch (requestType) {
            case TYPE_ITEMS_GET:
                onRequestFailureDisplay();
                break;
            // If the lookup fails, the pages are still shown with their flags as fetched.
            case TYPE_FAVORITES_SEARCH:
                updateList(mFavoriteSearchDataList);
                mFavoriteSearchDataList.clear();
                break;
        }
    }



    @Override
    protected void onWaterfallItemClickListener(PLA_AdapterView<?> adapterView, View view, int position, long id) {
        // position indexes mDataList directly.
        ProductInfo p = mDataList.get(position);
        if (p != null) {
            Intent i = new Intent(mContext, ProductDetailABActivity.class);
            i.putExtra("product_id", p.item_id);
            startActivity(i);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_mid);
        }
    }

    private void updateBrandProducts(ArrayList<ProductInfo> items) {
        // A non-empty page goes on to favourite handling; an empty first page clears the list and
        // shows the empty view; an empty later page marks the end and removes the load-more
        // footer.
        if (items != null && items.size() > 0) {
            addDataList(items);
        } else {
            if (mPageNo == 1) {
                mDataList.clear();
                mListViewAdapter.notifyDataSetChanged();
                displayNullTipView();
            } else {
                mNoMoreLoad = true;
                removeLoadMoreView();
            }
            // mIsLoading is cleared here only on the empty branches.
            mIsLoading = false;
        }
    }

    private void refreshFavoriteList() {

        // With no items there is nothing to sync.
        if (mDataList == null || mDataList.size() == 0) {
            return;
        }

        // When logged in, pending adds and removes are applied one step at a time, e.g. a
        // favourite in the remove set becomes unfavorited and its count goes from 5 to 4.
        if (AppUtil.isLogin(mContext)) {
            HashSet<String> tmpAddFavoritesList = LocalFavorites.getInstance().getTmpAddFavoritesList();
            HashSet<String> tmpRemoveFavoritesList = LocalFavorites.getInstance().getTmpRemoveFavoritesList();
            for (ProductInfo productInfo : mDataList) {
                if (productInfo.is_favorited) {
                    if (tmpRemoveFavoritesList.contains(productInfo.item_id)) {
                        productInfo.is_favorited = false;
                        productInfo.favorite_times--;
                    }
                } else {
                    if (tmpAddFavoritesList.contains(productInfo.item_id)) {
                        productInfo.is_favorited = true;
                        productInfo.favorite_times++;
                    }
                }
            }

            // Clearing the pending sets stops the same change from being applied on the next
            // resume.
            LocalFavorites.getInstance().tmpClear();

        } else {
            // When logged out, the local map is the source: items missing from it lose their
            // favourite flag and one count, and items found in it copy both values.
            ConcurrentHashMap<String, ProductInfo> favoriteMap = LocalFavorites.getInstance().getFavoriteMap();
            for (ProductInfo productInfo : mDataList) {
                ProductInfo favoriteProductInfo = favoriteMap.get(productInfo.item_id);
                if (favoriteProductInfo == null) {
                    if (productInfo.is_favorited) {
                        productInfo.is_favorited = false;
                        productInfo.favorite_times--;
                    }
                } else {
                    productInfo.is_favorited = favoriteProductInfo.is_favorited;
                    productInfo.favorite_times = favoriteProductInfo.favorite_times;
                }
            }
        }

        if (mListViewAdapter != null) {
            mListViewAdapter.notifyDataSetChanged();
        }

    }

    private void addDataList(ArrayList<ProductInfo> productInfoList) {
        // Without an adapter, the favourite handling is skipped and the page goes straight to
        // updateList.
        if (mListViewAdapter != null) {
            if (AppUtil.isLogin(mContext)) {
                // logged in: ask the server which of these items are favorited
                mFavoriteSearchDataList.addAll(productInfoList);
                // The ids are joined as "A,B,C"; get(0) is safe because updateBrandProducts passes
                // only non-empty pages.
                StringBuilder itemIds = new StringBuilder(productInfoList.get(0).item_id);
                for (int i = 1; i < productInfoList.size(); i++) {
                    itemIds.append(",")
                            .append(productInfoList.get(i).item_id);
                }
                FavoritesSearchRequest request = new FavoritesSearchRequest(this);
                request.get(itemIds.toString());
                // Returning here defers updateList until the lookup reply or failure arrives.
                return;
            } else {
                for (ProductInfo productInfo : productInfoList) {
                    productInfo.is_favorited = LocalFavorites.getInstance().contains(productInfo.item_id);
                    if (productInfo.is_favorited) {
                        // A local favourite adds one to the count as fetched.
                        productInfo.favorite_times++;
                    }
                }
            }
        }
        updateList(productInfoList);
    }
}
