/*
 * Shows a paged waterfall list of products fetched for the product held in mProductID, and marks
 * which of them are the user's favorites. loadListData sends an ItemUltimatelyBuyGetRequest, and
 * onRequestSuccess passes the reply to setBottomFinallyBuyDatas, which either ends paging or hands
 * the items to addDataList. When logged in, addDataList parks the items in mFavoriteSearchDataList
 * and sends a FavoritesSearchRequest. Its success or failure callback then appends the parked
 * items and empties the buffer. When logged out, flags come from LocalFavorites and items are
 * appended at once, and onResume re-applies LocalFavorites changes to the shown items.
 */
package com.zalleren.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalleren.android.R;
import com.zalleren.android.model.ProductInfo;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.favorite.FavoritesSearchRequest;
import com.zalleren.android.request.item.ItemUltimatelyBuyGetRequest;
import com.zalleren.android.ui.activity.ProductDetailABActivity;
import com.zalleren.android.ui.adapter.WaterfallProductListAdapter;
import com.zalleren.android.ui.widget.waterfall.PLA_AdapterView;
import com.zalleren.android.ui.widget.waterfall.WaterfallPullRefreshListView;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;
import com.zalleren.android.util.LocalFavorites;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Product Detail Also like is RecommendTo
 */
public class ProductDetailUltiBuyListFragment extends BaseWaterFallFragment<ProductInfo> {

    /**
     * Holds one page of items while their favorite lookup is pending; it is written by addDataList
     * and emptied by both TYPE_FAVORITES_SEARCH callbacks, so a later page is never appended
     * twice.
     */
    private ArrayList<ProductInfo> mFavoriteSearchDataList = new ArrayList<>();
    private String mProductID;
    /**
     * Passed as the last argument of every ultimately-buy request; it is read once per fragment
     * creation.
     */
    private boolean mABLikeRecommend = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to false when the flag was never stored.
        mABLikeRecommend = FileUtil.loadBoolean("feature_ab_like_recommend", false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setIsEnableImgPreLoad(false);
        addScrollToTopBtn(12);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so flags and counts on already loaded items follow favorite
        // changes recorded in LocalFavorites while the fragment was not visible.
        refreshFavoriteList();
    }

    /**
     * Intentionally empty, so the list is filled only from network replies.
     */
    @Override
    public void loadCache() {
        //no cache data
    }

    @Override
    public void onDestroy() {
        // Drops any items whose favorite lookup had not returned before the fragment was
        // destroyed.
        mFavoriteSearchDataList.clear();
        super.onDestroy();
    }

    @Override
    protected void initAdapter() {
        mListViewAdapter = new WaterfallProductListAdapter(mContext, mDataList);
    }

    @Override
    protected void configureListView(WaterfallPullRefreshListView listView) {
        // Pull-to-refresh is off, so the list only grows through paging.
        setListPullRefreshEnable(false);
    }

    @Override
    public void loadListData() {
        setListRequestType(RequestType.TYPE_ITEM_ULTIMATELY_BUY_GET);
        ItemUltimatelyBuyGetRequest request = new ItemUltimatelyBuyGetRequest(this);
        request.get(mProductID, mPageNo, mPageSize, mABLikeRecommend);
    }

    @Override
    protected void onRequestSuccess(RequestType requestType, Object result) {
        switch (requestType) {
            case TYPE_ITEM_ULTIMATELY_BUY_GET:
                if (result instanceof ItemUltimatelyBuyGetRequest.UltimatelyBuy) {
                    setBottomFinallyBuyDatas((ItemUltimatelyBuyGetRequest.UltimatelyBuy) result);
                }
                break;

            case TYPE_FAVORITES_SEARCH:
                // mark which of the pending products are in the user's favorites
                HashSet<String> itemIds = (HashSet<String>) result;
                // A null or empty set leaves every parked item with the is_favorited value the
                // server sent.
                if (itemIds != null && itemIds.size() > 0) {
                    for (ProductInfo data : mFavoriteSearchDataList) {
                        data.is_favorited = itemIds.contains(data.item_id);
                    }
                }
                // The parked items are appended even if none matched, then the buffer is emptied
                // for the next page.
                updateList(mFavoriteSearchDataList);
                mFavoriteSearchDataList.clear();
                break;
        }
    }

    @Override
    protected void onRequestFailure(RequestType requestType, Object result) {
        switch (requestType) {
            case TYPE_ITEM_ULTIMATELY_BUY_GET:

                // Clearing the loading flag lets a later load start again after the failure.
                mIsLoading = false;
                // On a failed first page, only the divider in the second header view is hidden. On
                // a later page, the loading-more view is hidden and mPageNo steps back, for
                // example from 3 to 2, to the last page that loaded.
                if (mPageNo == 1) {
                    //hide header line
                    if (mHeaderViewList != null && mHeaderViewList.size() >= 2) {
                        mHeaderViewList.get(1).findViewById(R.id.v_line).setVisibility(View.GONE);
                    }
                } else {
                    if (mListView != null) {
                        mListView.hideLoadingMore();
                    }
                    mPageNo--;
                }
                break;

            case TYPE_FAVORITES_SEARCH:
                // When the favorite lookup fails, the items are still shown, keeping the flags
                // they came with.
                updateList(mFavoriteSearchDataList);
                mFavoriteSearchDataList.clear();
                break;
        }
    }

    @Override
    protected void onWaterfallItemClickListener(PLA_AdapterView<?> parent, View view, int position, long id) {
        // Null entries are skipped, so tapping them opens nothing.
        ProductInfo p = mDataList.get(position);
        if (p != null) {
            Intent i = new Intent(mContext, ProductDetailABActivity.class);
            i.putExtra("product_id", p.item_id);
            startActivity(i);
            getActivity().overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        }
    }

    private void setBottomFinallyBuyDatas(ItemUltimatelyBuyGetRequest.UltimatelyBuy finallyBuy) {
        // A null reply, null items or an empty list counts as no data. On the first page this
        // empties the list; on a later page it stops further paging.
        if (finallyBuy == null || finallyBuy.items == null || finallyBuy.items.size() <= 0) {
            if (mPageNo == 1) {
                mDataList.clear();
                mListViewAdapter.notifyDataSetChanged();
            } else {
                mNoMoreLoad = true;
                removeLoadMoreView();
            }
            mIsLoading = false;

        } else {
            // The second header's divider is shown again only when the first page actually has
            // items.
            if (mPageNo == 1) {
                if (mHeaderViewList != null && mHeaderViewList.size() >= 2) {
                    mHeaderViewList.get(1).findViewById(R.id.v_line).setVisibility(View.VISIBLE);
                }
            }
            addDataList(finallyBuy.items);
        }
    }

    public void setProductID(String mProductID) {
        this.mProductID = mProductID;
    }

    /**
     * refresh favorite list
     */
    private void refreshFavoriteList() {
        // An empty or null list needs no reconciliation.
        if (mDataList != null && mDataList.size() != 0) {

            // Only items whose flag differs from the pending change are touched, and their count
            // moves by one. For example, a favorited item with count 5 found in the remove set
            // becomes unfavorited with count 4. The temporary sets are cleared afterwards so the
            // same change is not applied twice.
            if (AppUtil.isLogin(mContext)) {
                HashSet<String> tmpAddFavoritesList = LocalFavorites.getInstance().getTmpAddFavoritesList();
                HashSet<String> tmpRemoveFavoritesList = LocalFavorites.getInstance().getTmpRemoveFavoritesList();
                for (ProductInfo productInfo : mDataList) {
                    if (productInfo.is_favorited) {
                        if (tmpRemoveFavoritesList.contains(productInfo.item_id)) {   // if login and remove favorite
                            productInfo.is_favorited = false;
                            productInfo.favorite_times--;
                        }
                    } else {
                        if (tmpAddFavoritesList.contains(productInfo.item_id)) {  // if login and add favorite
                            productInfo.is_favorited = true;
                            productInfo.favorite_times++;
                        }
                    }
                }
                LocalFavorites.getInstance().tmpClear();
            } else {
                // Logged out, the local map decides: a favorited item missing from it is
                // unfavorited and its count drops by one, while an item present copies both flag
                // and count from the map entry.
                ConcurrentHashMap<String, ProductInfo> favoriteMap = LocalFavorites.getInstance().getFavoriteMap();
                for (ProductInfo productInfo : mDataList) {
                    ProductInfo favoriteProductInfo = favoriteMap.get(productInfo.item_id);
                    if (favoriteProductInfo == null) {
                        if (productInfo.is_favorited) {  // if logout and unlike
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
    }

    /**
     * add data to list first, second judge login or not ,if not just show data, if yes get favorite map third call update list
     *
     * @param productInfoList &#x5546;&#x54c1;&#x5217;&#x8868;
     */
    private void addDataList(ArrayList<ProductInfo> productInfoList) {
        // With no adapter, the items skip favorite marking and go straight to updateList.
        if (mListViewAdapter != null) {

            if (AppUtil.isLogin(mContext)) {
                mFavoriteSearchDataList.addAll(productInfoList);
                // The caller only gets here with a non-empty list, so index 0 exists. For example,
                // IDs a, b and c are joined into "a,b,c".
                StringBuilder itemIds = new StringBuilder(productInfoList.get(0).item_id);
                for (int i = 1; i < productInfoList.size(); i++) {
                    itemIds.append(",");
                    itemIds.append(productInfoList.get(i).item_id);
                }
                FavoritesSearchRequest request = new FavoritesSearchRequest(this);
                request.get(itemIds.toString());
                // Returning here keeps the items from being shown before the favorite lookup
                // answers; a callback appends them later.
                return;
            } else {
                for (ProductInfo productInfo : productInfoList) {
                    productInfo.is_favorited = LocalFavorites.getInstance().contains(productInfo.item_id);

                    if (productInfo.is_favorited) {
                        // Counts on locally favorited items are raised by one.
                        productInfo.favorite_times += 1;
                    }
                }
            }
        }
        updateList(productInfoList); //not login show data, don't wait for request to return result which product is user's favorite
    }

}
