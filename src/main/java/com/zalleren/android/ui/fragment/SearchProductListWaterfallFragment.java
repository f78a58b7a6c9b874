/*
 * Shows a waterfall product grid for a keyword search or a category, picking the backend request
 * that feeds it from the cid, the source type and the sort and filter state. loadListData may
 * first ask for category header tiles on page 1 when no filter is active, then calls loadItemsData
 * to fetch products. Every reply comes back through onRequestSuccess, keyed by RequestType. A
 * product reply that names a bigWords category switches the fragment into category mode and
 * reloads. Otherwise the products go through addDataList, which for a logged-in user parks them in
 * mFavoriteSearchDataList until a favorites search reply merges their flags and calls updateList.
 * setParams, updataSort and updataNarrowCategory only store state that the next load reads.
 */
package com.zalleren.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.zalleren.android.R;
import com.zalleren.android.model.BigWords;
import com.zalleren.android.model.CategorySecondThreeFloorRequestBean;
import com.zalleren.android.model.CategoryTreeBean;
import com.zalleren.android.model.NarrowCategory;
import com.zalleren.android.model.NarrowSearchResult;
import com.zalleren.android.model.PriceInterval;
import com.zalleren.android.model.ProductInfo;
import com.zalleren.android.model.ProductListData;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.category.CategorySecondThreeFloorZeusRequest;
import com.zalleren.android.request.category.CategoryTreeRequest;
import com.zalleren.android.request.favorite.FavoritesSearchRequest;
import com.zalleren.android.request.index.BestDealsRequest;
import com.zalleren.android.request.index.FreeShippingRequest;
import com.zalleren.android.request.index.NewArrivalRequest;
import com.zalleren.android.request.item.ItemQueryRequest;
import com.zalleren.android.request.narrowSearch.NarrowSearchRequest;
import com.zalleren.android.ui.activity.CategoryThreeFloorActivity;
import com.zalleren.android.ui.activity.CategoryTreeMenuActivity;
import com.zalleren.android.ui.activity.CategoryWebViewActivity;
import com.zalleren.android.ui.activity.ProductDetailABActivity;
import com.zalleren.android.ui.activity.ProductListActivity;
import com.zalleren.android.ui.activity.SearchProductListActivity;
import com.zalleren.android.ui.adapter.WaterfallProductListAdapter;
import com.zalleren.android.ui.widget.waterfall.PLA_AdapterView;
import com.zalleren.android.ui.widget.waterfall.WaterfallPullRefreshListView;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.BabyTextUtil;
import com.zalleren.android.util.LocalFavorites;
import com.zalleren.android.util.StringUtil;
import com.zalleren.android.util.Track;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchProductListWaterfallFragment extends BaseWaterFallFragment<ProductInfo> {
	/**
	 * Keyword sent by the keyword-search branch; it is set to "" once a bigWords reply turns the
	 * view into a category listing.
	 */
	private String mQuery = "";
	/**
	 * Set by updataSort; together with isFilter it sends any load whose source is not "search" to
	 * the narrow search request.
	 */
	private boolean isSort = false;
	private boolean isFilter = false;
	/**
	 * "search" selects the keyword query in loadItemsData; "category_type" is set after a bigWords
	 * switch, and it also turns on click tracking.
	 */
	private String mFromType;
	/**
	 * Null means the default sort: "6d" for narrow search and "2d" for keyword search.
	 */
	private String mSortCode = null;
	/**
	 * Passed to product detail as "end_time", but only when it is non-empty.
	 */
	protected String endtimes;
	/**
	 * Non-null once a product reply names a category. It then makes page-1 loads request header
	 * tiles, stops narrow categories being pushed to the activity, and chooses where tapped
	 * category tiles lead.
	 */
	private BigWords bigWords;
	/**
	 * Attribute groups and their sub-items; the selected ones make up the filter JSON.
	 */
	private ArrayList<NarrowCategory> resultListCategory;
	/**
	 * Read only by the keyword-search branch; when it is null, both price bounds are sent as "".
	 */
	private PriceInterval mPriceInterval;
	/**
	 * Holds one page of products while the favorites search is in flight; it is emptied after the
	 * reply or the failure.
	 */
	private ArrayList<ProductInfo> mFavoriteSearchDataList = new ArrayList<>();
	/**
	 * Number of header tiles from the last tile reply; it is set even when nothing is inserted.
	 */
	private int scrollPosition = 0;

	public boolean isFilter() {
		return isFilter;
	}

	/**
	 * Only stores the values; nothing is loaded until loadListData runs.
	 */
	public void setParams(String q, String fromType, String endtimes) {
		mQuery = q;
		mFromType = fromType;
		this.endtimes = endtimes;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		addScrollToTopBtn();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Runs every time the fragment returns to the foreground, so favorite changes recorded in
		// LocalFavorites reach the visible items.
		refreshFavoriteList();
	}

	@Override
	public void onDestroy() {
		mSortCode = null;
		if (resultListCategory != null) {
			resultListCategory.clear();
			resultListCategory = null;
		}
		mFavoriteSearchDataList.clear();
		super.onDestroy();
	}

	@Override
	protected void initAdapter() {
		// The adapter is built on mDataList, so every change to that list must be followed by
		// notifyDataSetChanged.
		mListViewAdapter = new WaterfallProductListAdapter(mContext,
				mDataList);
	}

	@Override
	protected void configureListView(WaterfallPullRefreshListView listView) {
		// 下拉刷新暂时屏蔽
		 setListPullRefreshEnable(false);
	}

	@Override
	public void loadListData() {
		// 只有在初次加载或者刷新的时候加载标题（代二级三级楼层和普通分类会显示标题和banner）
		if (!isFilter && bigWords != null && mPageNo == 1) {
			// Level 1 asks for the category tree and every other level for the floor data. Their
			// replies are handled by the tile branches of onRequestSuccess, which insert tiles
			// before the products.
			switch (bigWords.categoryLevel) {
				case 1:
					CategoryTreeRequest request = new CategoryTreeRequest(this);
					request.get(mCId, 1, true, true);
					break;
				default:
					CategorySecondThreeFloorZeusRequest categorySecondThreeFloorZeusRequest = new CategorySecondThreeFloorZeusRequest(this);
					categorySecondThreeFloorZeusRequest.get(mCId);
					break;
			}
		}

		// Products are requested on every call, whether or not header tiles were requested.
		loadItemsData();
	}

	@Override
	public void loadCache() {
	}

	@Override
	protected void onRequestSuccess(RequestType type, Object result) {
		switch (type) {
			case TYPE_INDEX_BESTDEALS_GET:
			case TYPE_INDEX_FREESHIPPING_GET:
			case TYPE_RECOMMEND_NEWARRIVALS_GET:
			case TYPE_NS_DETAIL_GET:
			case TYPE_ITEMS_GET:
				// nr stays null for the best-deals, free-shipping and new-arrival replies, because
				// those arrive as a plain product list.
				NarrowSearchResult nr = result instanceof NarrowSearchResult ? (NarrowSearchResult) result : null;
				// A literal "null" string counts as no category, the same as an empty one.
				if (nr != null && nr.bigWords != null
						&& !TextUtils.isEmpty(nr.bigWords.categoryID)
						&& !"null".equals(nr.bigWords.categoryID)) {
					bigWords = nr.bigWords;
					// 更新cid
					mCId = nr.bigWords.categoryID;
					if (getActivity() instanceof SearchProductListActivity) {

						String title = nr.bigWords.categoryName;
						if(TextUtils.isEmpty(title) || "null".equals(title)){
							title = nr.bigWords.categoryUrl;
						}
						// 切换tab
						((SearchProductListActivity) getActivity()).searchToBigWordsCategory(title, mCId);
						// 刷新列表，根据bigWords判断，展示列表是否有楼层的title和banner
						// 更新排序，初始化排序为默认排序
						mSortCode = null;
						isSort = false;
						// 更新关键字
						mQuery = "";
						// 更新fromType
						mFromType = "category_type";
					}
					// Reloads with bigWords now set. On page 1 this also fetches header tiles.
					// After a switch inside SearchProductListActivity the keyword branch no longer
					// applies, so products come from the cid branches.
					loadListData();
				} else {
					// Narrow categories go to the activity only while no bigWords switch has
					// happened.
					if (bigWords == null && nr != null && nr.resultList != null) {
						ArrayList<NarrowCategory> rel = ((NarrowSearchResult) result).resultList;
						((SearchProductListActivity) getActivity()).updateNarrowSearchResult(rel);
					}
					ArrayList<ProductInfo> productList;
					if (RequestType.TYPE_ITEMS_GET == type
							|| RequestType.TYPE_NS_DETAIL_GET == type) {
						productList = ((NarrowSearchResult) result).productItems;
					} else {
						productList = (ArrayList<ProductInfo>) result;
					}

					try {
						// Empty results are dropped, and so is a special-list reply whose first
						// item has another cid. For example, mCId "271" with a first item of cid
						// "12" is ignored.
						if (checkSuccessResultNull(type, productList)
								||
								// 三个专项接口返回的商品cid与当前cid不一致时忽略该结果
								((type == RequestType.TYPE_INDEX_FREESHIPPING_GET
										|| type == RequestType.TYPE_INDEX_BESTDEALS_GET
										|| type == RequestType.TYPE_RECOMMEND_NEWARRIVALS_GET)
										&& productList != null
										&& productList.size() != 0 && !productList
										.get(0).cid.equals(mCId))) {
							break;
						} else {
							addDataList(productList);
							// A good page resets the retry counter used by the ClassCastException
							// handler below.
							mRetryCount = 0;
						}
					} catch (ClassCastException ex) {
						// 出现ClassCastException，需要重新请求
						if (mRetryCount < 2) {
							// Element casts happen when the items are read, so a payload of the
							// wrong type is caught here. With counts 0 and 1 the load is retried;
							// the third failure goes to onFailure.
							mRetryCount++;

							loadItemsData();
						} else {
							onFailure(type, null);
						}
					}
				}
				break;
			case TYPE_FAVORITES_SEARCH:
				// The reply is the set of item ids that are favorited. When the set is null or
				// empty the parked products keep their current flags.
				HashSet<String> itemIds = (HashSet<String>) result;
				if (itemIds != null && itemIds.size() > 0) {
					for (ProductInfo data : mFavoriteSearchDataList) {
						data.is_favorited = itemIds.contains(data.item_id);
					}
				}

				updateList(mFavoriteSearchDataList);
				mFavoriteSearchDataList.clear();
				break;
			case TYPE_CATEGORIES_TREE_GET:
				CategoryTreeBean listBean = (CategoryTreeBean) result;
				// Each second-level menu entry becomes a tile; its cid must parse as an int, and
				// an entry without default images is skipped.
				ArrayList<ProductInfo> categoryProductList = new ArrayList<>();
				// Each second-level menu entry becomes a tile; its cid must parse as an int. An
				// entry without default images is skipped.
				for (int q = 0; q < listBean.mSecondMenuList.size(); q++) {
					ProductInfo productInfo = new ProductInfo();
					productInfo.mCategoryId = Integer.parseInt(listBean.mSecondMenuList.get(q).cid);
					if (listBean.mSecondMenuList.get(q).category_default_images == null) continue;
					for (int i = 0; i < (listBean.mSecondMenuList.get(q).category_default_images.length); i++) {
						productInfo.mCategoryImage[i] = listBean.mSecondMenuList.get(q).category_default_images[i];
					}
					productInfo.cid = listBean.mSecondMenuList.get(q).cid;
					productInfo.mCategoryName = listBean.mSecondMenuList.get(q).category_name;
					categoryProductList.add(productInfo);
				}
				scrollPosition = categoryProductList.size();
				if (scrollPosition > 0) {
					hideLoadingInfoView();
					if (mDataList != null && mDataList.size() > 0) {
					}
					// Tiles go in front of any products already loaded; 4 tiles and 20 products
					// give tiles at 0–3 and products at 4–23.
					mDataList.addAll(0, categoryProductList);
					mListViewAdapter.notifyDataSetChanged();
				}
				break;
			case TYPE_CATEGORY_SECOND_THREE_FLOOR:
			case TYPE_CATEGORY_FIRST_FLOOR:
				List<CategorySecondThreeFloorRequestBean> dataList = (List<CategorySecondThreeFloorRequestBean>) result;
				ArrayList<ProductInfo> productInfos = new ArrayList<>();
				for (int x = 0; x < dataList.size(); x++) {
					ProductInfo productInfo = new ProductInfo();
					// A missing category id defaults to 1.
					if (StringUtil.isStringNull(dataList.get(x).category_id)) {
						productInfo.mCategoryId = 1;
					} else {
						productInfo.mCategoryId = Integer.parseInt(dataList.get(x).category_id);
					}
					productInfo.mCategoryName = dataList.get(x).category_name;
					productInfo.mCategoryUrl = dataList.get(x).link_url;
					// A tile with no link shows several images, and blanks in the first three
					// slots get a fixed placeholder string. A linked tile shows one image.
					if (StringUtil.isStringNull(productInfo.mCategoryUrl)) {
						if (dataList.get(x).category_muti_images_url == null) continue;
						for (int i = 0; i < (dataList.get(x).category_muti_images_url.length); i++) {
							productInfo.mCategoryImage[i] = dataList.get(x).category_muti_images_url[i];
						}
						for (int q = 0; q < 3; q++) {
							if (StringUtil.isStringNull(productInfo.mCategoryImage[q])) {
								productInfo.mCategoryImage[q] = "zheliyoukeng";
							}
						}
					} else {
						productInfo.mCategoryImage[0] = dataList.get(x).category_image_url;
					}
					productInfos.add(productInfo);
				}
				// Taken from the response size, so this count includes entries skipped by the
				// continue above.
				scrollPosition = dataList.size();
				if (scrollPosition > 0) {
					hideLoadingInfoView();
					if (mDataList != null && mDataList.size() > 0) {
					}
					mDataList.addAll(0, productInfos);
					mListViewAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onRequestFailure(RequestType type, Object result) {
		switch (type) {
			case TYPE_INDEX_BESTDEALS_GET:
			case TYPE_INDEX_FREESHIPPING_GET:
			case TYPE_RECOMMEND_NEWARRIVALS_GET:
			case TYPE_NS_DETAIL_GET:
			case TYPE_ITEMS_GET:
				onRequestFailureDisplay();
				break;
			case TYPE_FAVORITES_SEARCH:
				// When the favorites search fails, the parked products are still shown, with the
				// flags they arrived with.
				refreshComplete();

				updateList(mFavoriteSearchDataList);
				mFavoriteSearchDataList.clear();
			default:
				break;
		}
	}

	@Override
	protected void onWaterfallItemClickListener(PLA_AdapterView<?> parent,
			View view, int position, long id) {
		ProductInfo p = mDataList.get(position);
		if (p == null) {
			return;
		}
		Intent i = null;
		// The adapter's item type picks the target: 0 opens product detail, 1 a linked category
		// page, and 2 a category screen chosen by the bigWords level.
		switch (((WaterfallProductListAdapter) mListViewAdapter)
				.getItemType(position)) {
			case 0:
				i = new Intent(mContext, ProductDetailABActivity.class);
				//babyTextUtil
				BabyTextUtil.setBabyIntent(p, i);
				i.putExtra("product_id", p.item_id);
				if (!TextUtils.isEmpty(endtimes)) {
					i.putExtra("end_time", endtimes);
				}
				if ("category_type".equals(mFromType)) {
					Track.getSingleton().GAEventTrack(mContext, "categories", "product_list", "single product", "品类页商品点击", null);
				}

				break;
			case 1:
				String url = p.mCategoryUrl;
				// When this returns true the method returns without starting anything further.
				if (CategoryWebViewActivity.shouldJumpActivity(getActivity(), url)) {
					return;
				} else {
					i = new Intent(getActivity(), CategoryWebViewActivity.class);
					i.putExtra("url", p.mCategoryUrl);
					i.putExtra("title", "");
					break;
				}
			case 2:
				// With no bigWords set, a type-2 tap builds no intent, so nothing opens.
				if (bigWords != null) {
				switch (bigWords.categoryLevel) {
					case 1:
						i = new Intent(mContext, CategoryTreeMenuActivity.class);
						i.putExtra("title", p.mCategoryName);
						// The level-1 path passes the string cid, while the other paths pass
						// mCategoryId converted back to a string.
						i.putExtra("cid", p.cid);
						i.putExtra("count", 0);
						break;
					case 2:
						i = new Intent(mContext,
								CategoryThreeFloorActivity.class);
						i.putExtra("title", p.mCategoryName);
						i.putExtra("cid", String.valueOf(p.mCategoryId));
						i.putExtra("count", 0);
						break;
					default:
						ProductListData productListData = new ProductListData();
						productListData.mCId = String.valueOf(p.mCategoryId);
						productListData.mTitle = p.mCategoryName;
						productListData.mFromType = "category_type";
						productListData.isNARROW = false;
						i = new Intent(mContext, ProductListActivity.class);
						i.putExtra("data", productListData);
						break;
				}
				}
				break;
			default:
				break;
		}

		// An intent is started only while the fragment is attached and an intent was built.
		if (getActivity() != null && i != null) {
			getActivity().startActivity(i);
			getActivity().overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
		}
	}

	/**
	 * Only records the sort; the caller must start a reload. An empty code restores the default
	 * sort and clears isSort.
	 */
	public void updataSort(String code, int mSelectedSort) {
		mSortCode = code;
		if (!TextUtils.isEmpty(code)) {
			isSort = true;
		} else {
			isSort = false;
		}
	}

	/**
	 * isFilter becomes true only when at least one group is selected.
	 */
	public void updataNarrowCategory(
			ArrayList<NarrowCategory> mResultListCategory) {
		resultListCategory = mResultListCategory;
		if (getSelectedAttributes() != null) {
			isFilter = true;
		} else {
			isFilter = false;
		}
	}

	/**
	 * Builds a map from group name to the selected values, e.g.
	 * {"Color":[{"attributesValuesId":k}]}. A selected group with no selected children still adds
	 * an empty array and counts as a filter. Returns null when nothing is selected.
	 */
	private JSONObject getSelectedAttributes() {
		if (resultListCategory == null || resultListCategory.size() == 0) {
			return null;
		}

		JSONObject js = new JSONObject();
		boolean isEmpty = true;
		for (NarrowCategory cat : resultListCategory) {
			if (cat.is_selected) {
				isEmpty = false;
				JSONArray catList = new JSONArray();
				for (NarrowCategory catChild : cat.subItemList) {
					if (catChild.is_selected) {
						JSONObject jsChild = new JSONObject();
						try {
							jsChild.put("attributesValuesId",
									catChild.key);
							catList.put(jsChild);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				try {
					js.put(cat.group, catList);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return isEmpty ? null : js;
	}

	private void loadItemsData() {
		// The branches are checked in order. For example, cid "66" with a sort set and a source
		// other than "search" goes to narrow search, not to free shipping.
		if ((isFilter || isSort)
				&& !"search".equals(mFromType)) {
			// 有排序/过滤条件（且来源不是关键字搜索）的请求narrow search接口

			// 设置下一次请求的请求类型
			setListRequestType(RequestType.TYPE_NS_DETAIL_GET);

			// 设置sortCode
			String sortCode = "6d";
			if (!TextUtils.isEmpty(mSortCode)) {
				sortCode = mSortCode;
			}

			String sortedAttrStr = null;
			// 过滤属性
			if (getSelectedAttributes() != null) {
				JSONObject js = getSelectedAttributes();
				// The filter JSON text is sent as the attributes argument of the narrow search.
				sortedAttrStr = !(js instanceof JSONObject) ? js.toString() : JSONObjectInstrumentation.toString(js);
			}
			NarrowSearchRequest request = new NarrowSearchRequest(this);
			request.get(mCId, mPageNo, mPageSize, sortedAttrStr, sortCode,
					false, mFields);
		} else if ("271".equals(mCId)) {
			setListRequestType(RequestType.TYPE_INDEX_BESTDEALS_GET);
			BestDealsRequest request = new BestDealsRequest(this);
			request.get(mFields);
		} else if ("66".equals(mCId)) {
			setListRequestType(RequestType.TYPE_INDEX_FREESHIPPING_GET);
			FreeShippingRequest request = new FreeShippingRequest(this);
			request.get(mFields);
		} else if ("272".equals(mCId)) {
			setListRequestType(RequestType.TYPE_RECOMMEND_NEWARRIVALS_GET);
			NewArrivalRequest request = new NewArrivalRequest(this);
			// Of the three special lists, only new arrivals is paged and receives the cid.
			request.get(mCId, mPageNo, mPageSize, mFields);
		} else if ("search".equals(mFromType)) {
			setListRequestType(RequestType.TYPE_ITEMS_GET);
			String sortCode = "2d";
			if (!TextUtils.isEmpty(mSortCode)) {
				sortCode = mSortCode;
			}

			String jsonAttributes = null;
			// Keyword search reads its filter from the activity, not from resultListCategory.
			if (getActivity() instanceof SearchProductListActivity) {
				JSONObject js = ((SearchProductListActivity) getActivity())
						.getSelectedAttributes();
				if (js != null) {
					jsonAttributes = !(js instanceof JSONObject) ?
							js.toString() : JSONObjectInstrumentation.toString(js);
				}
			}

			ItemQueryRequest request = new ItemQueryRequest(this);
			request.query(mQuery, "", mPageNo, mPageSize, mPriceInterval == null ? ""
					: mPriceInterval.min_price,
					mPriceInterval == null ? "" : mPriceInterval.max_price,
					sortCode, mFields, jsonAttributes);
		} else {
			// 请求item list
			setListRequestType(RequestType.TYPE_ITEMS_GET);

			ItemQueryRequest request = new ItemQueryRequest(this);
			// A plain category listing always uses the "6d" sort and ignores mSortCode.
			request.get(mCId, mPageNo, mPageSize, "6d", mFields);
		}
	}

	/*******************/
	/* * 登陆状态更新收藏 */
	/*******************/
	protected void refreshFavoriteList() {
		// With nothing loaded there is nothing to update.
		if (mDataList == null || mDataList.size() == 0) {
			return;
		}

		// When logged in, the pending add and remove sets are applied, each changing the count by
		// one. A favorited item only checks the remove set and an unfavorited one only the add
		// set. The sets are then cleared.
		if (AppUtil.isLogin(mContext)) {
			HashSet<String> tmpAddFavoritesList = LocalFavorites.getInstance()
					.getTmpAddFavoritesList();
			HashSet<String> tmpRemoveFavoritesList = LocalFavorites
					.getInstance().getTmpRemoveFavoritesList();
			for (ProductInfo productInfo : mDataList) {
				if (TextUtils.isEmpty(productInfo.item_id)) {
					continue;
				}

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
			// 清空暂存加入、删除收藏列表
			LocalFavorites.getInstance().tmpClear();
		} else {
			// 根据本地收藏Map更新列表
			ConcurrentHashMap<String, ProductInfo> favoriteMap = LocalFavorites
					.getInstance().getFavoriteMap();
			ProductInfo favoriteProductInfo;
			for (ProductInfo productInfo : mDataList) {
				if (TextUtils.isEmpty(productInfo.item_id)) {
					continue;
				}

				// When logged out, the local map decides. A missing entry unfavorites the item,
				// and a present entry copies both its flag and its count.
				favoriteProductInfo = favoriteMap.get(productInfo.item_id);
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

	/*************************************/
	/* * 列表接口返回成功时，按照登陆状态更新收藏列表 */
	/*************************************/
	protected void addDataList(ArrayList<ProductInfo> productInfoList) {

		// Precondition when logged in: the list must be non-empty, because its first id starts the
		// builder. With no adapter the list goes straight to updateList.
		if (mListViewAdapter != null) {
			if (AppUtil.isLogin(mContext)) {
				// 请求收藏列表的search
				mFavoriteSearchDataList.addAll(productInfoList);

				// 拼接id
				StringBuilder itemIds = new StringBuilder(
						productInfoList.get(0).item_id);
				for (int i = 1; i < productInfoList.size(); i++) {
					itemIds.append(",").append(productInfoList.get(i).item_id);
				}
				FavoritesSearchRequest request = new FavoritesSearchRequest(
						this);
				request.get(itemIds.toString());
				// Display is deferred until the favorites reply, which calls updateList with the
				// parked list.
				return;
			}

			// 根据本地收藏Map更新列表
			for (ProductInfo productInfo : productInfoList) {
				// Logged out: the flag comes from local favorites, and a favorited item's count is
				// raised by one.
				productInfo.is_favorited = LocalFavorites.getInstance()
						.contains(productInfo.item_id);
				if (productInfo.is_favorited) {
					productInfo.favorite_times++;
				}
			}
		}

		updateList(productInfoList);
	}

    @Override
    protected void updateList(ArrayList<ProductInfo> listData) {
        // Clears the loading flag before the null check, so a null list still ends the load.
        mIsLoading = false;
        if (null == listData || mDataList == null) {
            return;
        }

        if (mRefreshActionBarListener != null) {
            mRefreshActionBarListener.onRefresh(true);
        }

        // A refresh replaces the whole list. Page 1 appends, keeping any header tiles already
        // inserted, and hides the loading view. Later pages append and hide the load-more footer.
        if (mIsRefreshing) {
			refreshComplete();

			mDataList.clear();
			mDataList.addAll(listData);

			mListViewAdapter.notifyDataSetChanged();

			// 滚动到顶部
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					mListView.scrollToTopDirect();
				}
			});
		} else if (mPageNo == 1) {
			mDataList.addAll(listData);
			mListViewAdapter.notifyDataSetChanged();
			hideLoadingInfoView();
		} else {
			mDataList.addAll(listData);
			mListViewAdapter.notifyDataSetChanged();
			mListView.hideLoadingMore();
		}
    }
}
