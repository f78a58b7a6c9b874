/*
 * Shows a waterfall list of products and picks which request fills it from the sort and filter
 * state, the source type and the category id. Each product page passes through addDataList. For a
 * logged-in user the page waits in mFavoriteSearchDataList while a favorites lookup runs, and it
 * reaches the list only when that lookup succeeds or fails. For a guest, favorite flags come
 * straight from LocalFavorites. Category-tree and floor responses become tile entries placed at
 * the front of mDataList, and onResume brings favorite flags back in line with local changes.
 */
package com.zalleren.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zalleren.android.R;
import com.zalleren.android.model.CategorySecondThreeFloorRequestBean;
import com.zalleren.android.model.CategoryTreeBean;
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
import com.zalleren.android.ui.activity.ProductDetailABActivity;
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

/**
 * Product List View
 */

public class ProductListWaterfallFragment extends BaseWaterFallFragment<ProductInfo> {

    /**
     * setParams stores its first argument here, and only the search branch of loadItemsData sends
     * it, as the query text.
     */
    private String mQuery = "";

    /**
     * isSort is true whenever updataSort gets a non-empty code, and isFilter is true when any
     * narrow category group is selected; either one routes loadItemsData to the narrow search
     * unless mFromType is "search".
     */
    private boolean isSort = false;
    private boolean isFilter = false;
    private String mSortCode = null;

    /**
     * When this is null, the search request sends empty strings as both the minimum and the
     * maximum price.
     */
    private PriceInterval mPriceInterval;
    /**
     * 把之前加载了但是没收藏字段的商品数据加入到这里去
     */
    private ArrayList<ProductInfo> mFavoriteSearchDataList = new ArrayList<ProductInfo>();
    /**
     * Passed to the detail screen as the "end_time" extra, but only when it is not empty.
     */
    protected String endtimes;
    /**
     * Set to the size of the floor list received, which counts the entries that were skipped for
     * lacking images.
     */
    private int scrollPosition = 0;
    /**
     * Holds the last non-empty narrow category list, and getSelectedAttributes reads the selection
     * flags from it.
     */
    private ArrayList<NarrowCategory> resultListCategory = new ArrayList<NarrowCategory>();
    /**
     * The value "search" switches loading to the keyword query, and "category_type" makes item
     * clicks send an analytics event.
     */
    private String mFromType;

    public boolean isFilter() {
        return isFilter;
    }

    public void setFromType(String from_type) {
        mFromType = from_type;
    }

    /**
     * The first argument becomes mQuery, not a category id, so it only affects requests made in
     * search mode.
     */
    public void setParams(String categoryId, String fromType, String end_time) {
        this.mQuery = categoryId;
        mFromType = fromType;
        endtimes = end_time;
    }

    @Override
    protected void initAdapter() {
        // The adapter wraps mDataList itself, so in-place edits and inserts show up after
        // notifyDataSetChanged.
        this.mListViewAdapter = new WaterfallProductListAdapter(mContext, mDataList);
    }

    @Override
    protected void configureListView(WaterfallPullRefreshListView listView) {
        // Pull-to-refresh is turned off for this list.
        setListPullRefreshEnable(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addScrollToTopBtn();
    }

    @Override
    public void loadListData() {
        // Delegates to loadItemsData, which reads the current page number, sort and filter state.
        loadItemsData();
    }

    @Override
    public void loadCache() {
        // do nothing
    }

    @Override
    protected void onRequestSuccess(RequestType type, Object params) {
        switch (type) {
            case TYPE_ITEMS_GET: // 通过各种搜索获得商品列表和通过类目获取商品列表
            case TYPE_NS_DETAIL_GET: // filter获得商品列表
            case TYPE_INDEX_BESTDEALS_GET: // Best Deals
            case TYPE_INDEX_FREESHIPPING_GET:
            case TYPE_RECOMMEND_NEWARRIVALS_GET: { // NewArrival
                // Item and narrow-search replies wrap the list in a NarrowSearchResult, while the
                // three index requests deliver the list itself.
                ArrayList<ProductInfo> productInfoList = null;
                if (RequestType.TYPE_ITEMS_GET == type || RequestType.TYPE_NS_DETAIL_GET == type) {
                    NarrowSearchResult narrowSearchResult = (NarrowSearchResult) params;
                    productInfoList = narrowSearchResult.productItems;
                } else {
                    productInfoList = (ArrayList<ProductInfo>) params;
                }
                try {
                    // When the base check returns true, nothing is added and the retry count is
                    // left as it was.
                    if (checkSuccessResultNull(type, productInfoList)) {
                        break;
                    }
                    // An index reply whose first item has a cid different from mCId is dropped, so
                    // a list for another category is not appended to this one.
                    if (((type == RequestType.TYPE_INDEX_FREESHIPPING_GET)
                            || (type == RequestType.TYPE_INDEX_BESTDEALS_GET)
                            || (type == RequestType.TYPE_RECOMMEND_NEWARRIVALS_GET))
                            && productInfoList != null
                            && productInfoList.size() != 0
                            && !productInfoList.get(0).cid.equals(mCId)) {
                        break;
                    }

                    // addDataList may hold the page until the favorites lookup answers, and the
                    // retry count is reset once a page is accepted.
                    addDataList(productInfoList);
                    mRetryCount = 0;
                } catch (ClassCastException e) {
                    // A ClassCastException requests the same page again at most twice: the count
                    // goes 0 to 1, then 1 to 2, and a third failure at count 2 goes to onFailure.
                    if (mRetryCount < 2) {
                        mRetryCount++;
                        loadItemsData();
                    } else {
                        onFailure(type, null);
                    }
                }

                break;
            }
            case TYPE_FAVORITES_SEARCH: {
                // Flags are overwritten only when the lookup returns ids; a null or empty set
                // leaves each item's is_favorited as the server sent it.
                HashSet<String> idList = (HashSet<String>) params;
                if (idList != null && idList.size() > 0) {
                    for (ProductInfo info : mFavoriteSearchDataList) {
                        info.is_favorited = idList.contains(info.item_id);
                    }
                }
                // The held page is shown, then the holding list is cleared so the next page starts
                // empty.
                updateList(mFavoriteSearchDataList);
                mFavoriteSearchDataList.clear();
                break;
            }
            case TYPE_CATEGORIES_TREE_GET: {
                // Builds one tile per second-level menu that has default images; a menu with null
                // images is skipped before its name is set or it is added, and a non-numeric cid
                // makes parseInt throw.
                CategoryTreeBean listBean = (CategoryTreeBean) params;
                ArrayList<ProductInfo> productList = new ArrayList<ProductInfo>();
                for (int q = 0; q < listBean.mSecondMenuList.size(); q++) {
                    ProductInfo info = new ProductInfo();
                    info.mCategoryId = Integer.parseInt(listBean.mSecondMenuList.get(q).cid);
                    if (listBean.mSecondMenuList.get(q).category_default_images != null) {
                        for (int i = 0; i < listBean.mSecondMenuList.get(q).category_default_images.length; i++) {
                            info.mCategoryImage[i] = listBean.mSecondMenuList.get(q).category_default_images[i];
                        }
                    } else {
                        continue;
                    }
                    info.mCategoryName = listBean.mSecondMenuList.get(q).category_name;
                    productList.add(info);
                }
                // Tiles are inserted at index 0, ahead of any products, and the adapter is
                // refreshed directly rather than through updateList.
                mDataList.addAll(0, productList);
                mListViewAdapter.notifyDataSetChanged();
                hideLoadingInfoView();
                break;
            }
            case TYPE_CATEGORY_SECOND_THREE_FLOOR: {
                List<CategorySecondThreeFloorRequestBean> dataList = (List<CategorySecondThreeFloorRequestBean>) params;
                ArrayList<ProductInfo> productList = new ArrayList<ProductInfo>();
                for (int x = 0; x < dataList.size(); x++) {
                    ProductInfo info = new ProductInfo();
                    // A missing category id becomes 1 instead of reaching parseInt.
                    if (StringUtil.isStringNull(dataList.get(x).category_id)) {
                        info.mCategoryId = 1;
                    } else {
                        info.mCategoryId = Integer.parseInt(dataList.get(x).category_id);
                    }
                    info.mCategoryName = dataList.get(x).category_name;
                    info.mCategoryUrl = dataList.get(x).link_url;

                    // With a link URL the entry gets one image; without one, the multi-image array
                    // is copied and any of the first three slots still empty gets the fixed marker
                    // string. Entries with neither a link nor an image array are skipped.
                    if (!StringUtil.isStringNull(info.mCategoryUrl)) {
                        info.mCategoryImage[0] = dataList.get(x).category_image_url;
                    } else {
                        if (dataList.get(x).category_muti_images_url != null) {
                            for (int i = 0; i < dataList.get(x).category_muti_images_url.length; i++) {
                                info.mCategoryImage[i] = dataList.get(x).category_muti_images_url[i];
                            }
                            for (int q = 0; q < 3; q++) {
                                if (StringUtil.isStringNull(info.mCategoryImage[q])) {
                                    info.mCategoryImage[q] = "zheliyoukeng";
                                }
                            }
                        } else {
                            continue;
                        }
                    }
                    productList.add(info);
                }
                scrollPosition = dataList.size();
                // Tiles are inserted only when the floor list is non-empty, and they go to the
                // front of mDataList.
                if (scrollPosition > 0) {
                    if (mDataList != null && mDataList.size() > 0) {
                    }
                    mDataList.addAll(0, productList);
                    mListViewAdapter.notifyDataSetChanged();
                    hideLoadingInfoView();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onRequestFailure(RequestType type, Object errorResult) {
        // For the list requests the base failure display is shown. A failed favorites lookup still
        // shows the held page, keeping the flags the server sent.
        switch (type) {
            case TYPE_ITEMS_GET: // 通过各种搜索获得商品列表和通过类目获取商品列表
            case TYPE_NS_DETAIL_GET: // filter获得商品列表
            case TYPE_INDEX_BESTDEALS_GET: // Best Deals
            case TYPE_INDEX_FREESHIPPING_GET:
            case TYPE_RECOMMEND_NEWARRIVALS_GET: { // NewArrival
                onRequestFailureDisplay();

                break;
            }
            case TYPE_FAVORITES_SEARCH: {
                refreshComplete();
                updateList(mFavoriteSearchDataList);
                mFavoriteSearchDataList.clear();
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onWaterfallItemClickListener(PLA_AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mDataList directly, so it covers tiles as well as products.
        ProductInfo p = mDataList.get(position);
        if (p != null) {
            Intent i = new Intent(mContext, ProductDetailABActivity.class);
            BabyTextUtil.setBabyIntent(p, i);
            i.putExtra("product_id", p.item_id);
            // The end time is added only when setParams supplied a non-empty one.
            if (!TextUtils.isEmpty(endtimes))
                i.putExtra("end_time", endtimes);
            // The analytics event is sent only for lists opened from a category.
            if ("category_type".equals(mFromType)) {
                Track.getSingleton().GAEventTrack(mContext, "categories", "product_list", "single product", "品类页商品点击", null);
            }
            // Without an attached activity the click starts nothing.
            if (getActivity() != null) {
                getActivity().startActivity(i);
                getActivity().overridePendingTransition(R.anim.scal_come_in, R.anim.page_not_move);
            }
        }
    }

    /**
     * Stores the sort code, and isSort follows whether that code is non-empty; the change takes
     * effect on the next loadItemsData.
     */
    public void updataSort(String sortCode, int selectedSort) {
        this.mSortCode = sortCode;
        if (!TextUtils.isEmpty(sortCode)) {
            isSort = true;
        } else {
            isSort = false;
        }
    }

    /**
     * A null or empty list keeps the previous categories, but isFilter is still recomputed from
     * whatever is stored.
     */
    public void updataNarrowCategory(ArrayList<NarrowCategory> categoryList) {
        if (categoryList != null && categoryList.size() > 0) {
            resultListCategory.clear();
            resultListCategory.addAll(categoryList);
        }
        if (getSelectedAttributes() != null) {
            isFilter = true;
        } else {
            isFilter = false;
        }
    }

    /**
     * 获取筛选项剔除没选择的类别和里面的数据
     */
    private JSONObject getSelectedAttributes() {
        // Builds a JSON object keyed by the group of each selected category, for example
        // {"Color":[{"attributesValuesId":"12"}]} when one child is selected. It returns null when
        // the list is empty or no group is selected.
        JSONObject js = null;
        if (resultListCategory != null && resultListCategory.size() != 0) {
            js = new JSONObject();
            // Stays true only if no top-level category is selected; a selected group whose
            // children are all unselected still adds an empty array and counts as a selection.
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
        }
        return js;
    }

    private void loadItemsData() {
        // A first page (new list, sort, filter, refresh) cancels this fragment's pending requests;
        // a later page loads only once the one before has come, and keeps the tiles request alive.
        if (mPageNo == 1) {
            HttpManager.getInstance().cancelAll(this);
        }
        // The filter or sort branch wins over the fixed ids unless the list comes from search, and
        // in search mode isFilter is ignored.
        if ((isFilter || isSort) && !"search".equals(mFromType)) {
            setListRequestType(RequestType.TYPE_NS_DETAIL_GET);
            // This default sort code is used when no sort has been chosen.
            String sortCodeStr = "6d";
            if (!TextUtils.isEmpty(mSortCode)) {
                sortCodeStr = mSortCode;
            }
            String selectedAttributes = null;
            if (getSelectedAttributes() != null) {
                JSONObject selecectedJson = getSelectedAttributes();
                selectedAttributes = selecectedJson instanceof JSONObject ?
                        JSONObjectInstrumentation.toString(selecectedJson) : selecectedJson.toString();
            }
            NarrowSearchRequest request = new NarrowSearchRequest(this);
            request.get(mCId, mPageNo, mPageSize, selectedAttributes, sortCodeStr, false, mFields);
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
            request.get(mCId, mPageNo, mPageSize, mFields);
        } else if ("search".equals(mFromType)) {
            setListRequestType(RequestType.TYPE_ITEMS_GET);
            // Search uses its own default sort code when none has been chosen.
            String newSortCode = "2d";
            if (!TextUtils.isEmpty(mSortCode)) {
                newSortCode = mSortCode;
            }
            ItemQueryRequest request = new ItemQueryRequest(this);
            request.query(mQuery, "", mPageNo, mPageSize, (mPriceInterval == null ? "" : mPriceInterval.min_price),
                    (mPriceInterval == null ? "" : mPriceInterval.max_price), newSortCode, mFields);
        } else {
            setListRequestType(RequestType.TYPE_ITEMS_GET);
            ItemQueryRequest request = new ItemQueryRequest(this);
            // Plain category lists always send this fixed sort code and ignore mSortCode.
            request.get(mCId, mPageNo, mPageSize, "6d", mFields);
        }
    }

    protected void refreshFavoriteList() {
        // For a logged-in user, the pending add and remove sets are applied, moving each count by
        // one. For example, a favorited item with favorite_times 10 that appears in the remove set
        // becomes false with 9.
        if (mDataList != null && mDataList.size() != 0) {
            if (AppUtil.isLogin(mContext)) {
                HashSet<String> tmpAddList = LocalFavorites.getInstance().getTmpAddFavoritesList();
                HashSet<String> tmpRemoveList = LocalFavorites.getInstance().getTmpRemoveFavoritesList();
                for (ProductInfo info : mDataList) {
                    if (info.is_favorited) {
                        if (tmpRemoveList.contains(info.item_id)) {
                            info.is_favorited = false;
                            info.favorite_times--;
                        }
                    } else {
                        if (tmpAddList.contains(info.item_id)) {
                            info.is_favorited = true;
                            info.favorite_times++;
                        }
                    }
                }
                // Clearing the pending sets stops the same change from being applied again on the
                // next resume.
                LocalFavorites.getInstance().tmpClear();
            } else {
                // For a guest, the local favorite map decides: an item absent from it loses its
                // flag and one from its count, and an item present copies both the flag and the
                // count.
                ConcurrentHashMap<String, ProductInfo> favorites = LocalFavorites.getInstance().getFavoriteMap();
                for (ProductInfo info : mDataList) {
                    ProductInfo favoriteItem = favorites.get(info.item_id);
                    if (favoriteItem == null) {
                        if (info.is_favorited) {
                            info.is_favorited = false;
                            info.favorite_times--;
                        }
                    } else {
                        info.is_favorited = favoriteItem.is_favorited;
                        info.favorite_times = favoriteItem.favorite_times;
                    }
                }
            }
            if (mListViewAdapter != null) {
                mListViewAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Favorite changes made on other screens show up when this one returns to the foreground.
        refreshFavoriteList();
    }

    @Override
    public void onDestroy() {
        this.mSortCode = null;
        resultListCategory.clear();
        mFavoriteSearchDataList.clear();
        super.onDestroy();
    }


    /**
     * 添加数据 ，在添加数据之前请求是否收藏接口
     */
    protected void addDataList(ArrayList<ProductInfo> productInfoList) {
        // With no adapter, the page skips favorite handling and goes straight to updateList.
        if (this.mListViewAdapter != null) {
            if (AppUtil.isLogin(mContext)) {
                // For a logged-in user the page is held and the ids are comma-joined, so items a,
                // b and c give "a,b,c". The return means the list updates only when the lookup
                // answers.
                mFavoriteSearchDataList.addAll(productInfoList);
                StringBuilder idSB = new StringBuilder(productInfoList.get(0).item_id);
                for (int i = 1; i < productInfoList.size(); i++) {
                    idSB.append(",");
                    idSB.append(productInfoList.get(i).item_id);
                }
                FavoritesSearchRequest request = new FavoritesSearchRequest(this);
                request.get(idSB.toString());
                return;
            } else {
                // For a guest, flags come from LocalFavorites, and each local favorite's count
                // rises by one.
                for (ProductInfo info : productInfoList) {
                    info.is_favorited = LocalFavorites.getInstance().contains(info.item_id);
                    if (info.is_favorited) {
                        info.favorite_times++;
                    }
                }
            }
        }
        updateList(productInfoList);
    }
}
