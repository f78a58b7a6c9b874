/*
 * Shows one supplier's products for a top category, both taken from the fragment arguments, as a
 * paged waterfall list without pull-to-refresh. It also keeps each product's favorite flag and
 * count in step with the user's favorites. Pages are fetched by loadListData, and each successful
 * page passes through updateSupplierProducts and addDataList. For logged-in users, a favorites
 * search marks the buffered page before it is appended, while guests' items are marked from
 * LocalFavorites directly. On every resume, the items already loaded are reconciled again with
 * local favorite changes.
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

/**
 * 针对于第3方供应商的商品列表
 */
public class ThirdPartyProductsFragment extends BaseWaterFallFragment<ProductInfo> {
	/**
	 * Both values are read once from the arguments in onCreate, and onResume loads nothing unless
	 * the category is non-null and the supplier id is positive.
	 */
	private String mTopCategoryId;
	private int mSupplierId;
	/**
	 * Holds the newest page while its favorites search is in flight; both the success and the
	 * failure handler append it and then empty it.
	 */
	private ArrayList<ProductInfo> mFavoriteSearchDataList = new ArrayList<ProductInfo>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle data = getArguments();
		if(data != null) {
			mTopCategoryId = data.getString("top_category_id");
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
		// Without both arguments, the empty-state view is shown instead of reconciling favorites.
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
		setListPullRefreshEnable(false);//关闭下拉刷新功能
	}
	
	@Override
	public void loadListData() {
		setListRequestType(RequestType.TYPE_ITEMS_SUPPLIER_PRODUCTS);
		SupplierProductsZeusRequest request = new SupplierProductsZeusRequest(this);
		request.get(mTopCategoryId, mSupplierId, mPageNo, mPageSize, "6d");
	}
	
	@Override
	protected void onRequestSuccess(RequestType requestType, Object result) {
		switch(requestType) {
		case TYPE_ITEMS_SUPPLIER_PRODUCTS:
			updateSupplierProducts((ArrayList<ProductInfo>)result);
			break;
		case TYPE_FAVORITES_SEARCH:
			HashSet<String> itemIds = (HashSet<String>)result; 
			// A null or empty id set leaves every flag as the product list returned it, and the
			// page is still appended below.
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
		switch(requestType) {
		case TYPE_ITEMS_SUPPLIER_PRODUCTS:
			onRequestFailureDisplay();
			break;
		case TYPE_FAVORITES_SEARCH:
			// A failed favorites lookup still shows the buffered page, just with its flags
			// unchanged, so paging is not blocked.
			updateList(mFavoriteSearchDataList);
			mFavoriteSearchDataList.clear();
			break;
		}
	}
	
	@Override
	protected void onWaterfallItemClickListener(
			PLA_AdapterView<?> parent,
			View view, int position, long id) {
		ProductInfo p = mDataList.get(position);
		if (p != null) {
			Intent i = new Intent(mContext, ProductDetailABActivity.class);
			i.putExtra("product_id", p.item_id);
			startActivity(i);
			getActivity().overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
		}
	}
	
	private void updateSupplierProducts(ArrayList<ProductInfo> items) {
		if (items != null && items.size() > 0) {
			addDataList(items);
		} else {
			// An empty first page means the supplier has nothing to list, so the list is emptied
			// and the empty view is shown; an empty later page only stops further paging.
			if (mPageNo == 1) {
				mDataList.clear();
				mListViewAdapter.notifyDataSetChanged();
				displayNullTipView(); // 显示暂无相关商品界面
			} else {
				mNoMoreLoad = true;
				removeLoadMoreView();
			}

			mIsLoading = false;
		}
	}
	
	/**
	 * 刷新收藏列表
	 */
	private void refreshFavoriteList() {
		// There is nothing to reconcile before the first page has loaded.
		if(mDataList == null || mDataList.size() == 0) {
			return;
		}
		
		// For logged-in users, the pending add and remove sets are applied only to items whose
		// current flag they would change, and the count moves by one. For example, a favorited
		// item with 10 favorites that is found in the remove set becomes unfavorited with 9.
		if (AppUtil.isLogin(mContext)) {
			HashSet<String> tmpAddFavoritesList = LocalFavorites.getInstance().getTmpAddFavoritesList();
			HashSet<String> tmpRemoveFavoritesList = LocalFavorites.getInstance().getTmpRemoveFavoritesList();
			for(ProductInfo productInfo : mDataList) {
				if(productInfo.is_favorited) {
					if(tmpRemoveFavoritesList.contains(productInfo.item_id)) {
						productInfo.is_favorited = false;
						productInfo.favorite_times--;
					}
				} else {
					if(tmpAddFavoritesList.contains(productInfo.item_id)) {
						productInfo.is_favorited = true;
						productInfo.favorite_times++;
					}
				}
			}
			// The pending sets are cleared after being applied, so a later resume does not count
			// them twice.
			LocalFavorites.getInstance().tmpClear();
		} else {
			// For guests the local favorite map decides: an item missing from it loses its flag
			// and one count if it had one, while an item present in it copies the flag and count
			// from the stored entry.
			ConcurrentHashMap<String, ProductInfo> favoriteMap = LocalFavorites.getInstance().getFavoriteMap();
			for(ProductInfo productInfo : mDataList) {
				ProductInfo favoriteProductInfo = favoriteMap.get(productInfo.item_id);
				if(favoriteProductInfo == null) {
					if(productInfo.is_favorited) {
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
		if (mListViewAdapter != null) {
			if (AppUtil.isLogin(mContext)) {
				// The page is buffered and shown only once the favorites search answers, in
				// onRequestSuccess or onRequestFailure.
				mFavoriteSearchDataList.addAll(productInfoList);

				// Item ids are joined with commas, so ids a, b and c give "a,b,c". get(0) relies
				// on updateSupplierProducts passing only non-empty lists.
				StringBuilder itemIds = new StringBuilder(
						productInfoList.get(0).item_id);
				for (int i = 1; i < productInfoList.size(); i++) {
					itemIds.append(",");
					itemIds.append(productInfoList.get(i).item_id);
				}

				FavoritesSearchRequest request = new FavoritesSearchRequest(this);
				request.get(itemIds.toString());
				return;
			} else {
				for (ProductInfo productInfo : productInfoList) {
					// Each guest item found in LocalFavorites also adds one to the count shown.
					productInfo.is_favorited = LocalFavorites.getInstance().contains(productInfo.item_id);
					if (productInfo.is_favorited) {
						productInfo.favorite_times++;
					}
				}
			}
		}

		// Reached for guests and when no adapter exists yet; the logged-in path returns early and
		// appends the page later.
		updateList(productInfoList);
	}
}
