/*
 * Shows the signed-in user's server favorites, or the locally stored favorites for a guest, in a
 * waterfall list, and deletes the items the user selects. favoritesGet fills the list, and
 * onRequestSuccess hands server results to updateList. Taps either toggle selection, which
 * collects items in mSelectedDataList, or open the product page. Deletion runs in batches of up to
 * 100 through favoritesRemove and onRequestSuccess. A broadcast registered in onCreate and
 * unregistered in onDestroy drops one product removed elsewhere.
 */
package com.zalleren.android.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.zalleren.android.R;
import com.zalleren.android.model.ProductInfo;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.favorite.FavoriteRemoveRequest;
import com.zalleren.android.request.favorite.FavoritesGetRequest;
import com.zalleren.android.ui.activity.ProductDetailABActivity;
import com.zalleren.android.ui.adapter.HistoryAndMyFavProductAdapter;
import com.zalleren.android.ui.widget.waterfall.PLA_AdapterView;
import com.zalleren.android.ui.widget.waterfall.WaterfallPullRefreshListView;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.LatestRecord;
import com.zalleren.android.util.LocalFavorites;

import java.util.ArrayList;

public class MyFavoritesFragment extends BaseWaterFallFragment<ProductInfo> {
	/**
	 * Extra key read by the receiver for the id of the product to drop from the list.
	 */
	public static String REMOVE_FAVOURITE_PID = "remove_pid";
	/**
	 * Broadcast action the receiver listens for.
	 */
	public static String REMOVE_FAVOURITE = "remove";

	/**
	 * Products picked in select mode, in tap order. Remove batches are always taken from the front
	 * of this list.
	 */
	private ArrayList<ProductInfo> mSelectedDataList = new ArrayList<ProductInfo>();
	private ArrayList<ProductInfo> mFavoriteSearchDataList = new ArrayList<ProductInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListRequestType(RequestType.TYPE_USER_FAVORITES_GET);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(REMOVE_FAVOURITE);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		// Paired with the unregisterReceiver call in onDestroy.
		mContext.registerReceiver(mBroadcastReceiver, intentFilter);
	}

	@Override
	public void loadCache() {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setNullTipMsg(mContext.getResources().getString(R.string.no_items_in));
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		mSelectedDataList.clear();
		mFavoriteSearchDataList.clear();
		hideProgressBar();
		mContext.unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 * init adapter, use the adapter for project
	 */
	@Override
	protected void initAdapter() {
		// The adapter wraps mDataList itself, so changes to that list only appear after
		// notifyDataSetChanged.
		mListViewAdapter = new HistoryAndMyFavProductAdapter(mContext,
				mDataList);
		((HistoryAndMyFavProductAdapter) mListViewAdapter).setDisplayFavoriteView(false);
	}

	/**
	 * Config list pull refresh and so on, specific waterfall logic
	 * 
	 * @param listView
	 */
	@Override
	protected void configureListView(WaterfallPullRefreshListView listView) {
		// Favorites load without pull-to-refresh.
		setListPullRefreshEnable(false);
	}

	/**
	 * Load the favorites list
	 */
	@Override
	public void loadListData() {
		favoritesGet();
	}

	/**
	 * Returns 0 instead of failing when mDataList is null. The home fragment uses this to ignore
	 * the edit button on an empty list.
	 */
	public int getListDataSize() {
		int count = 0;
		if (mDataList != null) {
			count = mDataList.size();
		}
		return count;
	}

	/**
	 * OnSuccess
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onRequestSuccess(RequestType requestType, Object result) {
		switch (requestType) {
		case TYPE_USER_FAVORITES_GET:
			ArrayList<ProductInfo> productList = (ArrayList<ProductInfo>) result;
			if (!checkSuccessResultNull(requestType, productList)) {
				updateList(productList);
			}

			break;

		case TYPE_USER_FAVORITE_REMOVE: // delete favorites
			// A success clears the same first count entries that favoritesRemove sent, capped at
			// 100. This holds only while the selection is not changed during the request. For
			// example, 250 selected items go out as batches of 100, 100 and 50.
			int count = mSelectedDataList.size();
			//if the data is more than 100, only delete the first 100
			if (count > 100) {
				count = 100;
			}
			// delete succeed, remove the contents of the results. 
			for (int i = 0; i < count; i++) {
				if(mSelectedDataList.size()>0){
					ProductInfo selectedProduct = mSelectedDataList.get(0);
					mDataList.remove(selectedProduct);
					mSelectedDataList.remove(0);
				}
			}
			
			mListViewAdapter.notifyDataSetChanged();
			if (mSelectedDataList.size() == 0) {
				hideProgressBar();
				if(mDataList.size() == 0) {
					displayShopNowView();
				}
			} else {	//if there are remaining selected items, continue to delete
				// Each batch's success starts the next request, so the progress bar stays up until
				// the selection is empty.
				favoritesRemove();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * OnFailure, handled according to the request type.
	 * 
	 * @param requestType
	 *            the type of request
	 * @param result
	 *            request the result
	 */
	@Override
	protected void onRequestFailure(RequestType requestType, Object result) {
		switch (requestType) {
		case TYPE_USER_FAVORITES_GET:
			onRequestFailureDisplay();
			break;
		// The selection is left as it is, and the products stay in the list.
		case TYPE_USER_FAVORITE_REMOVE://delete failed
			hideProgressBar();
			Toast.makeText(mContext, 
					mResources.getString(R.string.default_system_error), Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onWaterfallItemClickListener(PLA_AdapterView<?> parent,
			View view, int position, long id) {
		ProductInfo p = mDataList.get(position);

		// In select mode a tap toggles is_selected and keeps mSelectedDataList in step with it.
		// Otherwise the tap opens the product detail page.
		if (p != null) {

			if (mListViewAdapter != null
					&& ((HistoryAndMyFavProductAdapter) mListViewAdapter)
							.isDisplaySelectView()) {
				if (p.is_selected) { // Cancel selected
					p.is_selected = false;
					if (mSelectedDataList != null) {
						mSelectedDataList.remove(p);
					}
				} else {
					p.is_selected = true;
					if (mSelectedDataList != null) {
						mSelectedDataList.add(p);
					}
				}

				mListViewAdapter.notifyDataSetChanged();
			} else { // open the product details page
				Intent i = new Intent(mContext, ProductDetailABActivity.class);
				i.putExtra("product_id", p.item_id);
				startActivity(i);
				getActivity().overridePendingTransition(
						R.anim.trans_left_in, R.anim.trans_left_out);
			}
		}

	}

	/**
	 * Displays each entry selected frame box.
	 */
	public void setSelectViewStatus(boolean isDisplayed) {
		if (mListViewAdapter != null
				&& mListViewAdapter instanceof HistoryAndMyFavProductAdapter) {
			if (isDisplayed) {
				((HistoryAndMyFavProductAdapter) mListViewAdapter)
						.displaySelectView();
			} else {
				((HistoryAndMyFavProductAdapter) mListViewAdapter)
						.hideSelectView();
			}
		}
	}

	/**
	 * Has data needs to be deleted.
	 * 
	 * @return
	 */
	public boolean hasDeleteData() {
		// False when the selection is null or empty, so the delete dialog is skipped.
		boolean result = true;
		if (mSelectedDataList == null || mSelectedDataList.size() == 0) {
			result = false;
		}
		return result;
	}

	/**
	 * Delete.
	 */
	public void deleteListData() {
		favoritesRemove();
	}

	/**
	 * Delete the selected favorite products
	 */
	private void favoritesRemove() {
		int size = mSelectedDataList.size();
		if (size != 0) {
			// Signed-in users delete on the server. Guests delete at once from LocalFavorites and
			// LatestRecord, with no request and no batch limit.
			if (AppUtil.isLogin(mContext)) {

				if (size > 100) {
					size = 100;
				}

				ProductInfo productInfo = mSelectedDataList.get(0);
				StringBuilder itemsID = new StringBuilder(productInfo.item_id);
				// tmpRemove is called for each id in the batch before the request is sent.
				LocalFavorites.getInstance().tmpRemove(productInfo.item_id);
				for (int i = 1; i < size; i++) {
					ProductInfo p = mSelectedDataList.get(i);
					itemsID.append(",");
					itemsID.append(p.item_id);
					LocalFavorites.getInstance().tmpRemove(p.item_id);
				}
				FavoriteRemoveRequest favoriteRemoveRequest = new FavoriteRemoveRequest(
						this);
				// Ids go in one comma-joined string, e.g. "a,b,c" for three selected products.
				favoriteRemoveRequest.removeItems(itemsID.toString());
				showProgressBar();
			} else {
				for (ProductInfo productInfo : mSelectedDataList) {
					LocalFavorites.getInstance().remove(productInfo.item_id);
					LatestRecord.getInstance().removeFav(productInfo.item_id);
				}
				
				// Here size is the whole selection, so equal sizes mean every item was selected.
				// The list is cleared and the shop-now view is shown.
				if(mDataList.size() == size) {
					mDataList.clear();
					displayShopNowView();
				} else {
					mDataList.removeAll(mSelectedDataList);
				}
				mSelectedDataList.clear();
				mListViewAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Get a list of favorites
	 */
	private void favoritesGet() {
		if (AppUtil.isLogin(mContext)) {
			// Server favorites are fetched 10 per page. The page number and fields come from
			// mPageNo and mFields.
			mPageSize = 10;
			setListRequestType(RequestType.TYPE_USER_FAVORITES_GET);
			FavoritesGetRequest favoritesGetRequest = new FavoritesGetRequest(
					this);
			favoritesGetRequest
					.get(mPageNo, mPageSize, mFields); // load data
		} else {
			// The local list arrives in one piece, so load-more is turned off.
			mNoMoreLoad = true;
			if (LocalFavorites.getInstance().getFavoriteList() == null) {
				displayShopNowView();
			} else {
				// Passes the local list to onSuccess under the favorites-get type, the same type a
				// server response uses.
				onSuccess(RequestType.TYPE_USER_FAVORITES_GET, LocalFavorites
						.getInstance().getFavoriteList());
				removeLoadMoreView();
			}
		}
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String removeProductId = intent.getStringExtra(REMOVE_FAVOURITE_PID);
			
			// Only the first product whose item_id matches is removed. A missing extra matches
			// nothing.
			for(int i=0;i<mDataList.size();i++) {
				if(mDataList.get(i).item_id.equals(removeProductId)) {
					mDataList.remove(i);
					mListViewAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	};
}
