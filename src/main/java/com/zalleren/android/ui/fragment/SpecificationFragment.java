/*
 * Shows a product's specification list. The list is first taken from the fragment arguments when
 * the view is built, and is replaced when a TYPE_ITEMS_SPECIFICATIONS response arrives. Each time,
 * a non-empty list is wrapped in a new adapter together with a CategoryPath built from the
 * category id and name arguments. An empty or missing list hides the list and shows the no-result
 * view instead.
 */
package com.zalleren.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalleren.android.R;
import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.model.CategoryPath;
import com.zalleren.android.model.SpecificationNew;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.ui.adapter.SpecificationNewAdpter;
import com.zalleren.android.ui.widget.InbuiltListView;
import com.zalleren.android.ui.widget.LoadingInfoView;

/**
 * 
 * 规格详情界面Fragment
 * 
 */
public class SpecificationFragment extends HomeBaseFragment {
	private static final ILogger logger = LoggerFactory.getLogger("SpecificationFragment");
	private InbuiltListView mSpecificationList;
	private SpecificationNew mSpecifications;
	private SpecificationNewAdpter mSpecificationsAdpter;
	/**
	 * Copied into the CategoryPath handed to every adapter this fragment creates.
	 */
	private String mCategoriesId, mCategoriesName;
	private LoadingInfoView mLoadingInfoView;
	private View noResult;
	private View mView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are optional; without them these fields stay null, and the first display shows
		// the no-result view.
		Bundle data = getArguments();
		if (data != null) {
			mSpecifications = (SpecificationNew) data.getSerializable("items");
			mCategoriesId = data.getString("categories_id");
			mCategoriesName = data.getString("categories_name");

		}
	}

	private void loadSpecificationsData() {
		// Requires initViews to have run, because it uses the list and no-result views;
		// onViewCreated keeps that order.
		if (mSpecifications != null && mSpecifications.specificationItemList != null
				&& mSpecifications.specificationItemList.size() > 0) {
			CategoryPath path=new CategoryPath();
			path.categories_id=mCategoriesId;
			path.categories_name=mCategoriesName;
			mSpecificationsAdpter = new SpecificationNewAdpter(mSpecifications, mContext, path);
			mSpecificationList.setAdapter(mSpecificationsAdpter);
			mSpecificationsAdpter.notifyDataSetChanged();
			mSpecificationList.setVisibility(View.VISIBLE);

		} else {
			// Only the empty case touches the no-result view here; with data present, that view
			// keeps its layout-declared visibility.
			mSpecificationList.setVisibility(View.GONE);
			noResult.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mView = inflater.inflate(R.layout.fragment_specification, container, false);
		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews();
		loadSpecificationsData();
	}

	private void initViews() {
		noResult = mView.findViewById(R.id.no_search_result);
		mLoadingInfoView = mView.findViewById(R.id.loading_info_view);

		mSpecificationList = mView.findViewById(R.id.specification_list);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onSuccess(RequestType requestType, Object result) {
		switch (requestType) {
		case TYPE_ITEMS_SPECIFICATIONS:
			// A result of another type throws ClassCastException here; a null result falls to the
			// no-result branch.
			mSpecifications = (SpecificationNew) result;
			if (mSpecifications != null && mSpecifications.specificationItemList != null
					&& mSpecifications.specificationItemList.size() > 0) {
				CategoryPath path=new CategoryPath();
				path.categories_id=mCategoriesId;
				path.categories_name=mCategoriesName;
				mSpecificationsAdpter = new SpecificationNewAdpter(mSpecifications, mContext, path);
				mSpecificationList.setAdapter(mSpecificationsAdpter);
				mSpecificationsAdpter.notifyDataSetChanged();
				mSpecificationList.setVisibility(View.VISIBLE);
				// Unlike the initial load, this also hides a no-result view that an earlier empty
				// display may have shown.
				noResult.setVisibility(View.GONE);

			} else {
				mSpecificationList.setVisibility(View.GONE);
				noResult.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	@Override
	public void onFailure(RequestType requestType, Object result) {
		switch (requestType) {
		case TYPE_ITEMS_SPECIFICATIONS:
			// A failed request shows the same no-result state as an empty list.
			mSpecificationList.setVisibility(View.GONE);
			noResult.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
