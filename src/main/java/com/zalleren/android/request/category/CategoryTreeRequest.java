/*
 * Fetches a category tree rooted at one id, down to a given depth, always asking for counts. get()
 * sets the path id and the parameters. The parser copies each top-level object's cid, display_text
 * and category_name into one CategoryTreeBean. It adds that object's children, built by
 * parseCategoryTree, to mSecondMenuList unless AppUtil finds they belong to a nudity category.
 */
package com.zalleren.android.request.category;

import com.zalleren.android.model.CategoryTreeBean;
import com.zalleren.android.model.CategoryTreeItem;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusInfoJsonArrayRequest;
import com.zalleren.android.util.AppUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 各级分类
 */
public class CategoryTreeRequest extends ZeusInfoJsonArrayRequest {

	/**
	 * get() sets this before handing the request to HttpManager, and getRequestMethod() uses it as
	 * the path segment, e.g. "12" gives "/categories/12/tree".
	 */
	private String mRequestId;
	private int mDepth;

	public CategoryTreeRequest(RequestResultListener resultListener) {
		super(RequestType.TYPE_CATEGORIES_TREE_GET, resultListener);
	}

	public void get(String categoryId, int depth) {
		mRequestId = categoryId;
		mDepth = depth;
		// 必填参数
		addRequiredParam( "categoryId", categoryId);
		addRequiredParam( "depth", depth);
		addOptionalParam( "count", true);

		HttpManager.getInstance().get(this);
	}

	/**
	 * Sends the same parameters as the two-argument get(), plus onlyListVisible and
	 * isShowDefaultImage as optional flags.
	 */
	public void get(String categoryId, int depth, boolean onlyListVisible, boolean isShowDefaultImage) {
		mRequestId = categoryId;
		mDepth = depth;
		// 必填参数
		addRequiredParam("categoryId", categoryId);
		addRequiredParam("depth", depth);
		addOptionalParam("count", true);
		addOptionalParam("onlyListVisible", onlyListVisible);
		addOptionalParam("isShowDefaultImage", isShowDefaultImage);

		HttpManager.getInstance().get(this);
	}

	@Override
	protected String getRequestMethod() {
		return "/categories/" + mRequestId + "/tree";
	}

	@Override
	protected Object parseSuccessResult(Object responseObject) {
		CategoryTreeBean mCategoryTreeBean = new CategoryTreeBean();
		try {
			JSONArray Infolist = (JSONArray) responseObject;
			JSONObject info = null;
			// With several top-level objects the scalar fields end up holding the last object's
			// values, while the children of all of them gather in one list; an empty array returns
			// the bean as constructed.
			for (int x = 0; x < Infolist.length() ; x++) {
				info = (JSONObject) Infolist.get(x);
				if (info != null) {
					mCategoryTreeBean.cid = info.optString("cid", "");
					mCategoryTreeBean.display_text = info.optString("display_text", "");
					mCategoryTreeBean.category_name = info.optString("category_name", "");

					JSONArray list = info.optJSONArray("children");
					if (list != null) {
						int size = list.length();
						for (int i = 0; i < size; i++) {
							JSONObject secondInfoItem = (JSONObject) list.get(i);
							CategoryTreeItem item = mCategoryTreeBean.parseCategoryTree(secondInfoItem);
							if (!AppUtil.isBelongToNudityCategory(item)) {
								mCategoryTreeBean.mSecondMenuList.add(item);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// A failure keeps whatever was already added, so a partly filled bean can be returned,
			// never null.
			e.printStackTrace();
		}

		return mCategoryTreeBean;
	}
}
