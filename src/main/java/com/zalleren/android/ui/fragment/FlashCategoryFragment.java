/*
 * Requests one category tree and, on success, fills the inherited group list from its second-menu
 * items, showing the loading, empty or result view. An exception while handling the reply makes it
 * request again, counted by the shared mRetryCount, before onFailure is reported.
 */
package com.zalleren.android.ui.fragment;

import com.zalleren.android.model.CategoryTreeBean;
import com.zalleren.android.model.CategoryTreeItem;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.category.CategoryTreeRequest;

import java.util.ArrayList;

public class FlashCategoryFragment extends CategoryFragment {

	@Override
	protected void loadFirstListData() {
		showLoadingView();
		
		// Request the category tree of category "71", cached for 2 hours
		CategoryTreeRequest request = new CategoryTreeRequest(this);
		request.setHoursCache(2);
		request.get("71", 2);
	}

	protected void refreshFirstMenuCategory(CategoryTreeBean listBean) {
		ArrayList<CategoryTreeItem> dataList = listBean.mSecondMenuList;
		if (dataList == null || (dataList != null && dataList.size() <= 0)) {
			showNoResultView();
		} else {
			// Clearing first replaces the list rather than appending, so reloads never duplicate
			// groups.
			mGroupList.clear();
			mGroupList.addAll(removeUselessItem(dataList));
			if (mCategoryTreeExpandableLvAdapter != null) {
				mCategoryTreeExpandableLvAdapter.notifyDataSetChanged();
			}
			if (mStickyListView != null) {
				// Returns to the top of the newly filled list.
				mStickyListView.setSelection(0);
			}

			showResultView();
		}
	}
	
	@Override
	public void onSuccess(RequestType requestType, Object result) {
		// Any exception in handling, such as one thrown inside refreshFirstMenuCategory, goes to
		// the retry branch.
		try {
			switch (requestType) {
			case TYPE_CATEGORIES_TREE_GET:
				if (result instanceof CategoryTreeBean) {
					CategoryTreeBean categoryTreeBean = (CategoryTreeBean) result;
					refreshFirstMenuCategory(categoryTreeBean);
				}
				break;

			}
			// Resetting here makes the limit count only consecutive failures.
			mRetryCount = 0;
		} catch (Exception e) {
			// Retry loading up to two times before reporting a failure
			if (mRetryCount < 2) {
				loadFirstListData();
				mRetryCount++;
			} else {
				onFailure(requestType, null);
				mRetryCount = 0;
			}
		}
	}
}
