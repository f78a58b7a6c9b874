/*
 * Shows products in a two-column staggered grid and loads more pages as the user scrolls.
 * loadListData picks a request from the category id, the origin type and whether a sort or filter
 * is set, and passes this fragment to it; results come back through onSuccess or onFailure. For a
 * logged-in user a favorites lookup runs before a page is shown. Otherwise items are marked from
 * local favorites and shown at once. updateDataList fills the adapter and re-adds the loading
 * footer. mPageNo goes up before a request and back down on failure, and the scroll listener both
 * asks for the next page and toggles the scroll-to-top button.
 */
package com.zalleren.android.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalleren.android.R;
import com.zalleren.android.model.NarrowCategory;
import com.zalleren.android.model.NarrowSearchResult;
import com.zalleren.android.model.PriceInterval;
import com.zalleren.android.model.ProductInfo;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.favorite.FavoritesSearchRequest;
import com.zalleren.android.request.index.BestDealsRequest;
import com.zalleren.android.request.index.FreeShippingRequest;
import com.zalleren.android.request.index.NewArrivalRequest;
import com.zalleren.android.request.item.ItemQueryRequest;
import com.zalleren.android.request.narrowSearch.NarrowSearchRequest;
import com.zalleren.android.ui.activity.CategoryTreeMenuReUIActivity;
import com.zalleren.android.ui.activity.ProductDetailActivity;
import com.zalleren.android.ui.adapter.HomeRecyclerViewAdapter;
import com.zalleren.android.ui.view.SpacesItemDecoration;
import com.zalleren.android.ui.widget.LoadingInfoView;
import com.zalleren.android.ui.widget.waterfall.ExScrollListener;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;
import com.zalleren.android.util.LocalFavorites;
import com.zalleren.android.util.StringUtil;
import com.zalleren.android.util.ToastUtil;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListReUIWaterfallFragment extends BaseFragment {
	private static final String[] FIELDS = new String[] { "item_id", "masterCategoryId", "cate_show_imgs", "item_img_shape", "item_status", "currency", "sale_price",
			"original_price", "discount", "is_discount", "favorite_times", "is_freeshipping", "has_freegifts", "specialPromotionIcons", "display_text",
			"item_name", "is_show_name", "super_sale", "specialPromotionIconsUrl", };

	/**
	 * Comma-joined FIELDS, such as "item_id,masterCategoryId,...,specialPromotionIconsUrl" with no
	 * trailing comma, sent as the field list with every request.
	 */
	protected static final String mFields;
	static {
		// The capacity is only a starting size; the builder grows past it as names are appended.
		StringBuilder sb = new StringBuilder(FIELDS.length);
		sb.append(FIELDS[0]);
		// Starting at index 1 and putting a comma before each later name places separators only
		// between names.
		for (int i = 1; i < FIELDS.length; i++) {
			sb.append(',').append(FIELDS[i]);
		}
		mFields = sb.toString();
	}

	private HomeRecyclerViewAdapter mAdapter;
	/**
	 * Sent as the query text only on the "search" route.
	 */
	private String mQuery = "";// 搜索的关键字
	/**
	 * isSort and isFilter send loadListData to the narrow-search request, unless mFromType is
	 * "search".
	 */
	private boolean isSort = false;
	private boolean isFilter = false;
	protected String mCurrency;// 货币
	protected String mCId;// 类别的ID
	protected LoadingInfoView mLoadingView;
	private RelativeLayout mNoResultView;
	private PriceInterval mPriceInterval;// 价格区间
	/**
	 * Null or empty means the default sort: "2d" on the search route and "6d" for narrow search.
	 */
	private String mSortCode = null;
	private String mFromType;

	/**
	 * 1-based; page 1 replaces the adapter's contents, later pages append.
	 */
	protected int mPageNo;// 当前页数
	/**
	 * Holds a page while the favorites lookup is pending, and is emptied once that page is
	 * delivered.
	 */
	private ArrayList<ProductInfo> mFavoriteSearchDataList = new ArrayList<ProductInfo>();
	private int mSpanCount = 2;// 控制显示为多少列
	private ArrayList<NarrowCategory> resultListCategory;// 筛选详情
	/**
	 * Scratch buffer for one page of items that pass isProduct; cleared at the end of
	 * updateDataList.
	 */
	private ArrayList<ProductInfo> mDataList = new ArrayList<ProductInfo>();
	protected boolean mIsRefreshing;
	protected boolean mIsLoading;
	protected boolean mNoMoreLoad;
	protected RecyclerView mRecyclerView;
	protected StaggeredGridLayoutManager mLayoutManager;
	protected ImageButton mScrollToTopBtn;
	/**
	 * Threshold in item positions for showing the scroll-to-top button; MAX_VALUE keeps it hidden
	 * until addScrollToTopBtn sets 24.
	 */
	protected int mDisplayScrollToTopBtnCont = Integer.MAX_VALUE;
	protected int mPageSize = 12;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to "0" when setCid was not called before onCreate, so the id checks in
		// loadListData always have a value.
		if (TextUtils.isEmpty(mCId)) {
			mCId = "0";
		}
		mPageNo = 1;
		// Kept so that onCreateView can detect a currency change and reload.
		mCurrency = FileUtil.loadString(getActivity(), "pref_currency");
	}

	public boolean isFilter() {
		return isFilter;
	}

	public void setCid(String cid) {
		this.mCId = cid;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mIsRefreshing = false;
		mIsLoading = false;
		mNoMoreLoad = false;

		View rootView = inflater.inflate(R.layout.layout_light_fragment_listview, container, false);

		initView(rootView);
		initListView(rootView);
		addScrollToTopBtn();

		// With no buffered items the first page loads; otherwise it reloads only when the stored
		// currency differs from the saved one.
		if (mDataList.size() == 0) {
			loadListData(true);
		} else {
			String currentCurrency = FileUtil.loadString(mContext, "pref_currency");
			if (!mCurrency.equals(currentCurrency)) {
				loadListData(true);
				mCurrency = currentCurrency;
			}
		}
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	

	private void initView(View view) {
		mLoadingView = view.findViewById(R.id.loading_info);
		mNoResultView = view.findViewById(R.id.layout_no_result);
		mScrollToTopBtn = view.findViewById(R.id.btn_scroll_top);
	}

	private void initListView(View view) {
		mRecyclerView = view.findViewById(R.id.lv_data);
		mLayoutManager = new StaggeredGridLayoutManager(mSpanCount, OrientationHelper.VERTICAL);
		mRecyclerView.setLayoutManager(mLayoutManager);
	}

	protected void addScrollToTopBtn() {
		mDisplayScrollToTopBtnCont = 24;

		if (mScrollToTopBtn != null) {
			mScrollToTopBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mRecyclerView != null && mScrollToTopBtn != null) {
						// Inside CategoryTreeMenuReUIActivity the app bar is shown again along
						// with the jump to the top.
						if (mContext != null && mContext instanceof CategoryTreeMenuReUIActivity) {
							((CategoryTreeMenuReUIActivity) mContext).showAppBarLayout();
						}
						mRecyclerView.scrollToPosition(0);
					}
				}
			});
		}
	}

	/**
	 * Any non-empty code turns sorting on; null or empty turns it off. mSelectedSort is not
	 * stored.
	 */
	public void updataSort(String sortCode,int mSelectedSort) {
		this.mSortCode = sortCode;
		if (!TextUtils.isEmpty(sortCode)) {
			isSort = true;
		} else {
			isSort = false;
		}
	}

	/**
	 * A first-page load resets the page to 1 and shows the spinner. Any other load raises the page
	 * before the request, and onFailure lowers it again.
	 */
	public void loadListData(boolean firstPage) {
		mIsLoading = true;

		if (firstPage) {
			mPageNo = 1;
			showLoadingView();
		} else {
			mPageNo++;
		}

		loadListData();
	}

	public void loadListData() {
		HttpManager.getInstance().cancelAll(this);
		// && binds tighter than ||, so this reads (!isFilter && !isSort) || search. A search with
		// filters set still takes this branch and ignores the attributes.
		if (!isFilter && !isSort || "search".equals(mFromType)) {
			// These three fixed ids get dedicated requests; the first two send only the field list
			// and no page number.
			if ("271".equals(mCId)) {
				BestDealsRequest request = new BestDealsRequest(this);
				request.get(mFields);
			} else if ("66".equals(mCId)) {
				FreeShippingRequest request = new FreeShippingRequest(this);
				request.get(mFields);
			} else if ("272".equals(mCId)) {
				NewArrivalRequest request = new NewArrivalRequest(this);
				request.get(mCId, mPageNo, mPageSize, mFields);
			} else if ("search".equals(mFromType)) {
				String sortBy = "2d";
				if (!TextUtils.isEmpty(mSortCode)) {
					sortBy = mSortCode;
				}
				ItemQueryRequest request = new ItemQueryRequest(this);
				request.query(mQuery, "", mPageNo, mPageSize, mPriceInterval == null ? "" : mPriceInterval.min_price, mPriceInterval == null ? "" : mPriceInterval.max_price, sortBy, mFields);
			} else {
				ItemQueryRequest itemQueryRequest = new ItemQueryRequest(this);
				// Plain category listing, always sorted with "6d".
				itemQueryRequest.get(mCId, mPageNo, mPageSize, "6d", mFields);
			}
		} else {
			String sortBy = "6d";
			if (!TextUtils.isEmpty(mSortCode)) {
				sortBy = mSortCode;
			}
			String selectedAttributes = null;
			// getSelectedAttributes builds a new object on each call, so it runs twice here.
			if (getSelectedAttributes() != null) {
				JSONObject attributes = getSelectedAttributes();
				// A non-null value here is always a JSONObject, so the instrumentation toString
				// branch is the one taken.
				if (!(attributes instanceof JSONObject)) {
					selectedAttributes = attributes.toString();
				} else {
					selectedAttributes = JSONObjectInstrumentation.toString(attributes);
				}
			}
			NarrowSearchRequest request = new NarrowSearchRequest(this);
			// selectedAttributes stays null when only a sort is active.
			request.get(mCId, mPageNo, mPageSize, selectedAttributes, sortBy, false, mFields);
		}

	}

	/**
	 * isFilter is true only if at least one group in the new list is selected.
	 */
	public void updataNarrowCategory(ArrayList<NarrowCategory> mResultListCategory) {
		this.resultListCategory = mResultListCategory;
		if (getSelectedAttributes() != null) {
			isFilter = true;
		} else {
			isFilter = false;
		}
	}

	/**
	 * Logged in: keeps the page in mFavoriteSearchDataList and sends the item ids for a favorites
	 * lookup. The page is shown only when TYPE_FAVORITES_SEARCH arrives. Logged out: marks items
	 * from LocalFavorites and shows them at once.
	 */
	private void addDataList(ArrayList<ProductInfo> productInfoList) {
		if (AppUtil.isLogin(mContext)) {
			mFavoriteSearchDataList.clear();
			mFavoriteSearchDataList.addAll(productInfoList);

			StringBuilder itemIds = new StringBuilder();
			for (int i = 0; i < productInfoList.size(); i++) {
				// Items with a null id are left out of the lookup, but they are still shown.
				if (productInfoList.get(i).item_id != null) {
					itemIds.append(productInfoList.get(i).item_id);
					itemIds.append(",");
				}
			}

			FavoritesSearchRequest request = new FavoritesSearchRequest(this);
			String requestString = itemIds.toString();
			// Strips the trailing comma, for example "a,b," becomes "a,b". When isStringNull
			// reports the string null, an empty string is sent instead.
			requestString = StringUtil.isStringNull(requestString) ? "" : requestString.substring(0, requestString.length() - 1);
			request.get(requestString);
		} else {
			for (ProductInfo productInfo : productInfoList) {
				productInfo.is_favorited = LocalFavorites.getInstance().contains(productInfo.item_id);
				if (productInfo.is_favorited) {
					// Each item that is favorited locally has favorite_times raised by one.
					productInfo.favorite_times++;
				}
			}
			updateDataList(productInfoList);
		}
	}

	/**
	 * The first delivery creates the adapter with the filtered items. Later deliveries either
	 * clear the adapter (page 1) or remove the footer before appending. The footer goes back only
	 * when the adapter holds more than four items, so a first page of three has none.
	 */
	private void updateDataList(ArrayList<ProductInfo> productInfoList) {
		for (ProductInfo info : productInfoList) {
			if (isProduct(info)) {
				mDataList.add(info);
			}
		}
		if (mAdapter == null) {
			initRecyclerView();
		} else {
			if (mPageNo == 1) {
				mAdapter.clearDatas();
			} else {
				// Stops the footer spinner before the footer is removed.
				ImageView progress = mAdapter.getFooterView().findViewById(R.id.img_loading);
				if (progress != null) {
					progress.setAnimation(null);
				}
				mAdapter.removeFooter();
			}
			mAdapter.addDatas(mDataList);
		}
		hideLoadingView();
		if (mAdapter.getCounts() > 4) {
			setFooter(mRecyclerView);
		}
		mDataList.clear();
	}

	protected void showLoadingView() {
		if (mNoResultView != null && mRecyclerView != null && mLoadingView != null) {
			mNoResultView.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.showLoading();
		}
	}

	/**
	 * Has no null checks, unlike showLoadingView, so initView must have run first.
	 */
	protected void hideLoadingView() {
		mLoadingView.hide();
		mLoadingView.setVisibility(View.GONE);
		mNoResultView.setVisibility(View.GONE);
	}

	/**
	 * Builds a new footer each time with a running frame animation; the cast needs loading_xml to
	 * inflate to an AnimationDrawable.
	 */
	protected void setFooter(RecyclerView view) {
		View footer = LayoutInflater.from(getActivity()).inflate(R.layout.action_footer_stable_recyclerview, view, false);
		View contentView = footer.findViewById(R.id.layout_loading);
		footer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		ImageView progressBar = footer.findViewById(R.id.img_loading);
		contentView.setVisibility(View.VISIBLE);
		progressBar.clearAnimation();
		progressBar.setImageResource(R.drawable.loading_xml);
		((AnimationDrawable) progressBar.getDrawable()).start();
		mAdapter.setFooterView(footer);
	}

	/**
	 * Runs once, from updateDataList, the first time a page arrives; later pages reuse this
	 * adapter.
	 */
	private void initRecyclerView() {
		mAdapter = new HomeRecyclerViewAdapter(mContext);
		mAdapter.setShapeSquare(true);
		mAdapter.addDatas(mDataList);
		mAdapter.setOnRecyclerItemClickListener(mOnItemClickListener);
		mRecyclerView.setAdapter(mAdapter);
		SpacesItemDecoration decoration = new SpacesItemDecoration(0, 0, 0, 0);
		mRecyclerView.addItemDecoration(decoration);
		mRecyclerView.addOnScrollListener(new ExScrollListener(mLayoutManager) {
			@Override
			public void onShowBackToTop(RecyclerView recyclerView, int dx, int dy) {
				// A dy of Integer.MIN_VALUE hides the button outright.
				if (Integer.MIN_VALUE == dy) {
					if (mScrollToTopBtn != null) {
						mScrollToTopBtn.setVisibility(View.GONE);
					}
				} else {
					// Uses the first span's first completely visible position plus the child
					// count. For example, 20 + 6 = 26 > 24 shows the button.
					int[] positions = mLayoutManager.findFirstCompletelyVisibleItemPositions(null);
					int firstVisibleItem = positions[0];
					int visibleItemCount = recyclerView.getChildCount();
					if (firstVisibleItem + visibleItemCount > mDisplayScrollToTopBtnCont) {
						if (mScrollToTopBtn != null) {
							mScrollToTopBtn.setVisibility(View.VISIBLE);
						}
					} else {
						if (mScrollToTopBtn != null) {
							mScrollToTopBtn.setVisibility(View.GONE);
						}
					}
				}
			}

			@Override
			public void onLoadMore() {
				// Reaching the end loads the next page, raising mPageNo first.
				loadListData(false);
			}
		});
	}

	public boolean isProduct(ProductInfo productInfo) {
		// The whole expression is true exactly when mCategoryId is 0. In that case the first
		// operand is already true, so mCategoryImage is not read; any other id, such as 5, is
		// false.
		return (productInfo.mCategoryId == 0 || StringUtil.isStringNull(productInfo.mCategoryImage[1])) && productInfo.mCategoryId == 0;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(RequestType requestType, Object result) {
		// A null result goes through the failure path, so the page number is rolled back.
		if (result == null) {
			onFailure(requestType, null);
			return;
		}
		switch (requestType) {
		case TYPE_INDEX_BESTDEALS_GET:
		case TYPE_INDEX_FREESHIPPING_GET:
		case TYPE_RECOMMEND_NEWARRIVALS_GET:
		case TYPE_NS_DETAIL_GET:
		case TYPE_ITEMS_GET:
			ArrayList<ProductInfo> productList;
			// Item and narrow-search responses wrap their products in NarrowSearchResult; the
			// other three are plain lists.
			if (RequestType.TYPE_ITEMS_GET == requestType || RequestType.TYPE_NS_DETAIL_GET == requestType) {
				productList = ((NarrowSearchResult) result).productItems;
			} else {
				productList = (ArrayList<ProductInfo>) result;
			}
			try {
				// Drop results that belong to a different category than the one currently shown
				if ((requestType == RequestType.TYPE_INDEX_FREESHIPPING_GET || requestType == RequestType.TYPE_INDEX_BESTDEALS_GET || requestType == RequestType.TYPE_RECOMMEND_NEWARRIVALS_GET)
						&& productList != null && productList.size() != 0 && !productList.get(0).cid.equals(mCId)) {
					break;
				}
				addDataList(productList);
				// Reset so that a later ClassCastException gets its full two retries.
				mRetryCount = 0;
			} catch (ClassCastException e) {
				// Re-sends the same page, because loadListData() without an argument leaves
				// mPageNo alone. After two retries the counter resets and the failure path runs.
				if (mRetryCount < 2) {
					mRetryCount++;
					loadListData();
				} else {
					mRetryCount = 0;
					onFailure(requestType, null);
				}
			}
			break;

		case TYPE_FAVORITES_SEARCH:
			HashSet<String> itemIds = (HashSet<String>) result;
			// With a null or empty set, the favorite flags are left as the item response sent
			// them.
			if (itemIds != null && itemIds.size() > 0) {
				for (ProductInfo data : mFavoriteSearchDataList) {
					data.is_favorited = itemIds.contains(data.item_id);
				}
			}
			updateDataList(mFavoriteSearchDataList);
			mFavoriteSearchDataList.clear();
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailure(RequestType requestType, Object result) {
		// Rolling back means the next onLoadMore asks for the same page again; page 1 is never
		// lowered.
		if (mPageNo > 1) {
			mPageNo--;
		}
		hideLoadingView();
		String str = "";
		if (result != null && result instanceof String) {
			String error = (String) result;
			// Only these three error strings produce a toast; other failures only hide the
			// spinner.
			if ("can't resolve host".equalsIgnoreCase(error) || "socket time out".equalsIgnoreCase(error) || "error, please try again".equalsIgnoreCase(error)) {
				str = mResources.getString(R.string.network_error);
				ToastUtil.showMessage(mContext, str, 1);
			}
		}
	}

	/**
	 * Builds {group: [{"attributesValuesId": key}, ...]} for each selected group. For example,
	 * group "Color" with selected children "a" and "b" gives
	 * {"Color":[{"attributesValuesId":"a"},{"attributesValuesId":"b"}]}. A selected group with no
	 * selected children gives an empty array. Returns null when the list is null or empty or no
	 * group is selected.
	 */
	private JSONObject getSelectedAttributes() {
		JSONObject js = null;
		if (resultListCategory != null && resultListCategory.size() != 0) {
			js = new JSONObject();

			boolean isEmpty = true;
			for (NarrowCategory cat : resultListCategory) {
				if (cat.is_selected) {
					isEmpty = false;

					JSONArray catList = new JSONArray();
					for (NarrowCategory catChild : cat.subItemList) {
						if (catChild.is_selected) {

							JSONObject jsChild = new JSONObject();
							try {
								jsChild.put("attributesValuesId", catChild.key);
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
			if (isEmpty) {
				js = null;
			}
		} else {
			js = null;
		}
		return js;
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	public void onDestroy() {
		// Drops the sort code and filter list and empties the pending favorites page.
		mSortCode = null;
		if (resultListCategory != null) {
			resultListCategory.clear();
			resultListCategory = null;
		}
		mFavoriteSearchDataList.clear();
		super.onDestroy();
	}

	private HomeRecyclerViewAdapter.OnRecyclerItemClickListener mOnItemClickListener = new HomeRecyclerViewAdapter.OnRecyclerItemClickListener() {
		@Override
		public void onItemClick(View view) {
			// Each clicked item view must carry its item id as a String tag, or this cast throws.
			String item_id = (String) view.getTag();
			Intent i = new Intent(mContext, ProductDetailActivity.class);
			i.putExtra("product_id", item_id);
			getActivity().startActivity(i);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};
}
