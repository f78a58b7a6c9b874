/*
 * Fetches the second- and third-level category floors for one category id. Each array element is
 * parsed with CategorySecondThreeFloorRequestBean.parseData, and the resulting list keeps array
 * order except for three category ids that are left out and logged.
 */
package com.zalleren.android.request.category;

import android.util.Log;

import com.zalleren.android.model.CategorySecondThreeFloorRequestBean;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusInfoJsonArrayRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CategorySecondThreeFloorZeusRequest extends ZeusInfoJsonArrayRequest {

	public CategorySecondThreeFloorZeusRequest(RequestResultListener delegate) {
		super(RequestType.TYPE_CATEGORY_SECOND_THREE_FLOOR, delegate);
	}

	public void get(String categoryId) {
		// 必填参数
		addRequiredParam("categoryId", categoryId);
		
		HttpManager.getInstance().get(this);
	}

	@Override
	protected String getRequestMethod() {
		return "/categories/VelaSecondThreeFloors";
	}
	
	@Override
	protected Object parseSuccessResult(Object responseObject) {
		List<CategorySecondThreeFloorRequestBean> categorySecondThreeFloorRequestBeanList = new ArrayList<CategorySecondThreeFloorRequestBean>();
		// Unlike most parsers here this one has no try/catch, so a response that is not a
		// JSONArray, or an exception from parseData, propagates out of this method.
		JSONArray jsonArray = (JSONArray) responseObject;
		for (int i = 0; i < jsonArray.length(); i++) {
			// optJSONObject yields null for an element that is not an object, and that null is
			// passed straight to parseData.
			CategorySecondThreeFloorRequestBean categorySecondThreeFloorRequestBean = CategorySecondThreeFloorRequestBean.parseData(jsonArray.optJSONObject(i));
			// Entries whose category_id equals "5529", "35203" or "908" are not added and only go
			// to the debug log under the tag RemoveCount.
			if (! "5529".equals(categorySecondThreeFloorRequestBean.category_id)
				&& ! "35203".equals(categorySecondThreeFloorRequestBean.category_id)
				&& ! "908".equals(categorySecondThreeFloorRequestBean.category_id)) {
				categorySecondThreeFloorRequestBeanList.add(categorySecondThreeFloorRequestBean);
			} else {
				Log.d("RemoveCount", "CategorySecondThreeFloorZeusRequest------------ category_id = " + categorySecondThreeFloorRequestBean.category_id);
			}
		}
		return categorySecondThreeFloorRequestBeanList;
	}
}
