/*
 * Shows a supplier's products in a waterfall grid, page by page, using the top category id and
 * supplier id from the arguments and a "7d" parameter. Each page goes through addDataList. For a
 * signed-in user, the page is held in mFavoriteSearchDataList while a favorites search marks
 * favorited items, and the page is added to the list only when that search responds, whether it
 * succeeds or fails. For a guest, local favorites mark the items at once. onResume re-applies
 * favorite changes made elsewhere to the items already shown.
 */
package com.zalleren.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalleren.android.R;
import com.zalleren.android.model.ProductInfo;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.favorite.FavoritesSearchRequest;
import com.zalleren.android.request.item.SupplierProductsZeusRequest;
import com.zalleren.android.ui.activity.ProductDetailABActivity;
import com.zalleren.android.ui.adapter.WaterfallProductListAdapter;
import com.zalleren.android.ui.widget.waterfall.PLA_AdapterView;
import com.zalleren.android.ui.widget.waterfall.WaterfallPullRefreshListView;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.LocalFavorites;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

public class SupplierProductsFragment extends BaseWaterFallFragment<ProductInfo> {

	/**
	 * Holds one page of products while its favorites search is pending; it is cleared right after
	 * the list is updated from it.
	 */
	private ArrayList<ProductInfo> mFavoriteSearchDataList = new ArrayList<ProductInfo>();

	private String mTopCategoryId;
	private int mSupplierId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle data = getArguments();
		if (data != null) {
			mTopCategoryId = data.getString("top_category_id");
			// getInt yields 0 when the key is absent, and onResume treats 0 as invalid.
			mSupplierId = data.getInt("supplier_id");
		}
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
		// Both arguments are required; otherwise only the empty tip is shown.
		if (mTopCategoryId != null && mSupplierId > 0) {
			refreshFavoriteList();
		} else {
			displayNullTipView();
		}
	}

	@Override
	public void loadCache() {
	}

	@Override
	public void onDestroy() {
		mFavoriteSearchDataList.clear();
		super.onDestroy();
	}

	@Override
	protected void initAdapter() {
		mListViewAdapter = new WaterfallProductListAdapter(mContext, mDataList);
	}

	@Override
	protected void configureListView(WaterfallPullRefreshListView listView) {
		setListPullRefreshEnable(false);
	}

	@Override
	public void loadListData() {
		setListRequestType(RequestType.TYPE_ITEMS_SUPPLIER_PRODUCTS);
		SupplierProductsZeusRequest request = new SupplierProductsZeusRequest(this);
		request.get(mTopCategoryId, mSupplierId, mPageNo, mPageSize, "7d");
	}

	@Override
	protected void onRequestSuccess(RequestType requestType, Object result) {
		switch (requestType) {
		case TYPE_ITEMS_SUPPLIER_PRODUCTS:
			updateSupplierProducts((ArrayList<ProductInfo>) result);
			break;
		case TYPE_FAVORITES_SEARCH:
			HashSet<String> itemIds = (HashSet<String>) result;
			// A null or empty id set leaves every flag as it came with the page.
			if (itemIds != null && itemIds.size() > 0) {
				for (ProductInfo data : mFavoriteSearchDataList) {
					data.is_favorited = itemIds.contains(data.item_id);
				}
			}
			updateList(mFavoriteSearchDataList);
			mFavoriteSearchDataList.clear();
			break;
		}
	}

	@Override
	protected void onRequestFailure(RequestType requestType, Object result) {
		switch (requestType) {
		case TYPE_ITEMS_SUPPLIER_PRODUCTS:
			onRequestFailureDisplay();
			break;
		case TYPE_FAVORITES_SEARCH:
			// On failure the held page is still shown, just without favorite marks.
			updateList(mFavoriteSearchDataList);
			mFavoriteSearchDataList.clear();
			break;
		}
	}

	@Override
	protected void onWaterfallItemClickListener(PLA_AdapterView<?> parent, View view, int position, long id) {
		ProductInfo p = mDataList.get(position);
		if (p != null) {
			Intent i = new Intent(mContext, ProductDetailABActivity.class);
			i.putExtra("product_id", p.item_id);
			startActivity(i);
			getActivity().overridePendingTransition(R.anim.page_detail_show_anim, R.anim.page_detail_hide_anim);
		}
	}

	private void updateSupplierProducts(ArrayList<ProductInfo> items) {
		// For an empty page there are two cases. On the first page, the list is cleared and the
		// empty tip is shown. On a later page, further loading stops and the load-more footer is
		// removed.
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
			mIsLoading = false;
		}
	}

	private void refreshFavoriteList() {
		// There is nothing to reconcile before the first page arrives.
		if (mDataList == null || mDataList.size() == 0) {
			return;
		}
		if (AppUtil.isLogin(mContext)) {
			// 刷新tmp_list
			HashSet<String> tmpAddFavoritesList = LocalFavorites.getInstance().getTmpAddFavoritesList();
			HashSet<String> tmpRemoveFavoritesList = LocalFavorites.getInstance().getTmpRemoveFavoritesList();

			// Only the set matching an item's current state is checked, so each item flips at most
			// once. For example, a favorited item counted 10 whose id is in the remove set becomes
			// unfavorited with 9.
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
			// The pending sets are cleared so the same changes are not applied again on the next
			// resume.
			LocalFavorites.getInstance().tmpClear();
		} else {
			ConcurrentHashMap<String, ProductInfo> favoriteMap = LocalFavorites.getInstance().getFavoriteMap();

			// For guests the local favorite map decides. An item missing from the map loses its
			// favorite flag and one from its count; an item in the map copies the stored flag and
			// count.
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
		// Without an adapter, the page is added with no favorite marking.
		if (mListViewAdapter != null) {
			if (AppUtil.isLogin(mContext)) {
				// 搜索收藏产品列表，如果已经收藏就把红心点亮
				mFavoriteSearchDataList.addAll(productInfoList);

				// The page is never empty here, because updateSupplierProducts only passes
				// non-empty pages. Ids are joined with commas, so "a", "b" and "c" give "a,b,c".
				StringBuilder itemIds = new StringBuilder(productInfoList.get(0).item_id);
				for (int i = 1; i < productInfoList.size(); i++) {
					itemIds.append(",").append(productInfoList.get(i).item_id);
				}

				FavoritesSearchRequest request = new FavoritesSearchRequest(this);
				request.get(itemIds.toString());
				// Returns without updating the list; the page is added in the favorites-search
				// callback.
				return;
			} else {
				for (ProductInfo productInfo : productInfoList) {
					productInfo.is_favorited = LocalFavorites.getInstance().contains(productInfo.item_id);
					if (productInfo.is_favorited) {
						// A guest's own local favorite adds one to the item's count.
						productInfo.favorite_times += 1;
					}
				}
			}
		}
		updateList(productInfoList);
	}

}
