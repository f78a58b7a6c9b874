/*
 * Shows the user's browse history as a waterfall list of products. loadListData reads one page
 * from the BrowseHistory store, turns it into a JSON array of item id, view count and visit time,
 * and sends it with RecentlyViewGetRequest. The returned products go through addDataList: for a
 * logged-in user they wait in mFavoriteSearchDataList while FavoritesSearchRequest fetches their
 * favorite state, and otherwise they are marked from LocalFavorites before being added. A floating
 * date label follows scrolling and names the visit day of the top item. In select mode, clicks
 * build mSelectedDataList, and deleteListData removes that selection from both the list and the
 * store.
 */
package com.zalleren.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.model.BrowseHistoryData;
import com.zalleren.android.model.ProductInfo;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.boughttogether.RecentlyViewGetRequest;
import com.zalleren.android.request.favorite.FavoritesSearchRequest;
import com.zalleren.android.ui.activity.ProductDetailABActivity;
import com.zalleren.android.ui.adapter.HistoryAndMyFavProductAdapter;
import com.zalleren.android.ui.widget.waterfall.PLA_AbsListView;
import com.zalleren.android.ui.widget.waterfall.PLA_AdapterView;
import com.zalleren.android.ui.widget.waterfall.WaterfallPullRefreshListView;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.BrowseHistory;
import com.zalleren.android.util.LocalFavorites;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;

public class BrowseHistoryFragment extends BaseWaterFallFragment<ProductInfo> implements Observer {

    /**
     * Callback for the host's "select all" checkbox: the click handler calls it with true when the
     * selection count reaches the list size, and with false when a deselect leaves it below.
     */
    public interface DeletAllCeckBoxChangedListener {
        public void onAllChecked(boolean flag);
    }

    /**
     * Items checked in select mode, kept in step with each item's is_selected flag by the click
     * handler and setItemSelectStatus, and emptied after every delete.
     */
    private ArrayList<ProductInfo> mSelectedDataList = new ArrayList<ProductInfo>();
    /**
     * Page of products waiting for the favorites lookup; addDataList fills it when logged in, and
     * both the success and failure branches of TYPE_FAVORITES_SEARCH show it and then clear it, so
     * the next page starts empty.
     */
    private ArrayList<ProductInfo> mFavoriteSearchDataList = new ArrayList<ProductInfo>();

    private DeletAllCeckBoxChangedListener mDeletAllBtnCheckedListener;

    private TextView mDateView;

    @Override
    public void update(Observable observable, Object data) {
        // Any notification from the BrowseHistory store reloads the list, whatever the data
        // argument holds.
        loadListData(true);
    }

    public void setDeletAllCeckBoxChangedListener(DeletAllCeckBoxChangedListener deletAllCeckBoxChangedListener) {
        this.mDeletAllBtnCheckedListener = deletAllCeckBoxChangedListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The observer is registered on every create, including when restoring from saved state.
        // onDestroy always unregisters it.
        BrowseHistory.getInstance().addObserver(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initDateView(view);
        addScrollChangeListener(mOnScrollListener);

        setNullTipMsg(mContext.getResources().getString(R.string.browse_history_empty));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so favorite changes recorded in LocalFavorites while the fragment
        // was not visible are applied to items that are already loaded.
        refreshFavoriteList();
    }

    /**
     * Left empty: the data comes from the local BrowseHistory store on each load, and nothing is
     * restored from a cache here.
     */
    @Override
    public void loadCache() {

    }

    @Override
    public void onDestroy() {
        // Both working lists are emptied before the observer is removed and the base class tears
        // down.
        this.mSelectedDataList.clear();
        this.mFavoriteSearchDataList.clear();

        BrowseHistory.getInstance().deleteObserver(this);

        super.onDestroy();
    }

    // //////////////////////////////////////////////////
    // /////////////////// View & Adapter /////////////
    // //////////////////////////////////////////////////

    @SuppressWarnings({
        "rawtypes", "unchecked"
    })
    @Override
    protected void initAdapter() {
        // The adapter is built over mDataList; later code edits mDataList in place and then only
        // calls notifyDataSetChanged, so both must refer to the same list.
        mListViewAdapter = new HistoryAndMyFavProductAdapter(mContext, mDataList);
    }

    @Override
    protected void configureListView(WaterfallPullRefreshListView view) {
        // Pull-to-refresh is switched off; reloads come from the store observer instead.
        setListPullRefreshEnable(false);
    }

    // //////////////////////////////////////////////////
    // ///////////////// Request ////////////////////
    // //////////////////////////////////////////////////

    @Override
    public void loadListData() {

        // mPageNo is 1-based, so the offset is (page - 1) * size; with mPageNo 3 and mPageSize 20
        // this asks for 20 entries starting at index 40.
        List<BrowseHistoryData> browseHistoryList = BrowseHistory.getInstance().get((mPageNo - 1) * mPageSize, mPageSize);
        // An empty first page shows the shop-now view; an empty later page stops further paging
        // and removes the load-more footer.
        if (browseHistoryList == null || browseHistoryList.size() == 0) {
            if (mPageNo == 1) {
                displayShopNowView();
            } else {
                mNoMoreLoad = true;
                removeLoadMoreView();
            }
            return;
        }

        // The JSON is built by hand with unquoted values. The first object is written before the
        // loop so that only later objects get a leading comma; pid 7, times 2 and a visit time t
        // give [{"item_id":7,"times":2,"visit_time":t}].
        StringBuilder sb = new StringBuilder();
        sb.append("[");

        BrowseHistoryData firstData = browseHistoryList.get(0);
        sb.append("{\"item_id\":");
        sb.append(firstData.pid);
        sb.append(",\"times\":");
        sb.append(firstData.times);
        sb.append(",\"visit_time\":");
        sb.append(firstData.visitTime);
        sb.append("}");

        for (int i = 1; i < browseHistoryList.size(); i++) {
            BrowseHistoryData historyData = browseHistoryList.get(i);
            sb.append(",{\"item_id\":");
            sb.append(historyData.pid);
            sb.append(",\"times\":");
            sb.append(historyData.times);
            sb.append(",\"visit_time\":");
            sb.append(historyData.visitTime);
            sb.append("}");
        }

        sb.append("]");

        // The request type is set before sending; the response comes back to onRequestSuccess or
        // onRequestFailure under TYPE_BOUGHTTOGETHERS_RECENTLYVIEW_GET.
        setListRequestType(RequestType.TYPE_BOUGHTTOGETHERS_RECENTLYVIEW_GET);
        RecentlyViewGetRequest recentlyViewGetRequest = new RecentlyViewGetRequest(this);
        recentlyViewGetRequest.get(sb.toString(), mFields);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onRequestSuccess(RequestType type, Object result) {
        switch (type) {
            case TYPE_BOUGHTTOGETHERS_RECENTLYVIEW_GET:
                ArrayList<ProductInfo> productInfoList = (ArrayList<ProductInfo>)result;
                // Only a result that passes checkSuccessResultNull reaches addDataList.
                if (!checkSuccessResultNull(type, productInfoList)) {
                    addDataList(productInfoList);
                }
                break;
            case TYPE_FAVORITES_SEARCH:
                HashSet<String> favoriteItemIds = (HashSet<String>)result;
                // A null or empty id set leaves every pending item's is_favorited as it arrived
                // from the server; otherwise each flag becomes true or false depending on whether
                // the set holds its id.
                if (favoriteItemIds != null && favoriteItemIds.size() > 0) {
                    for (ProductInfo productInfo : mFavoriteSearchDataList) {
                        productInfo.is_favorited = favoriteItemIds.contains(productInfo.item_id);
                    }
                }
                // The pending page is shown first and cleared afterwards, so it cannot be appended
                // again with the next page.
                updateList(mFavoriteSearchDataList);
                mFavoriteSearchDataList.clear();

                break;
            default:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onRequestFailure(RequestType type, Object result) {
        switch (type) {
            case TYPE_BOUGHTTOGETHERS_RECENTLYVIEW_GET:
                onRequestFailureDisplay();
                break;
            case TYPE_FAVORITES_SEARCH:
                // On failure the pending page is still shown, but its favorite flags have not been
                // checked against the server.
                refreshComplete();

                updateList(mFavoriteSearchDataList);
                mFavoriteSearchDataList.clear();

                break;
            default:
                break;
        }
    }

    // //////////////////////////////////////////////////
    // /////////////////// Event Methode //////////////
    // //////////////////////////////////////////////////

    @Override
    protected void onWaterfallItemClickListener(PLA_AdapterView<?> parent, View view, int position, long id) {
        // In select mode a tap toggles the item's selection; otherwise the tap opens the product
        // detail screen.
        ProductInfo product = mDataList.get(position);
        if (product != null) {
            if (mListViewAdapter != null && ((HistoryAndMyFavProductAdapter)mListViewAdapter).isDisplaySelectView()) {

                if (product.is_selected) {
                    product.is_selected = false;

                    if (mSelectedDataList != null) {
                        ArrayList<ProductInfo> tmpList = new ArrayList<ProductInfo>();
                        tmpList.add(product);
                        // removeAll with a one-element list drops every entry equal to the
                        // product, not only the first one.
                        mSelectedDataList.removeAll(tmpList);
                        tmpList.clear();

                        // For example, with 10 loaded items all selected, deselecting one leaves
                        // 9, which is fewer than 10, so the host unchecks "select all".
                        if (mSelectedDataList.size() < mDataList.size()) {
                            if (mDeletAllBtnCheckedListener != null) {
                                mDeletAllBtnCheckedListener.onAllChecked(false);
                            }
                        }
                    }
                } else {
                    product.is_selected = true;

                    if (mSelectedDataList != null) {
                        mSelectedDataList.add(product);

                        // Selecting the last unchecked item of 10 brings the count to exactly 10
                        // and reports true; a count that only passes the size is not reported.
                        if (mSelectedDataList.size() == mDataList.size()) {
                            if (mDeletAllBtnCheckedListener != null) {
                                mDeletAllBtnCheckedListener.onAllChecked(true);
                            }
                        }
                    }
                }

                mListViewAdapter.notifyDataSetChanged();
            } else {
                Intent intent = new Intent(mContext, ProductDetailABActivity.class);
                // The detail activity receives the product's item_id under the "product_id" extra.
                intent.putExtra("product_id", product.item_id);
                startActivity(intent);
                
                // Overrides the default activity animation with a slide from the right.
                getActivity().overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
            }
        }
    }

    /**
     * When logged in, the item ids are joined with commas, for example "a,b,c", and the list
     * update waits for the favorites response. When logged out, flags come from LocalFavorites and
     * favorite_times is raised by one for each favorited item. With no adapter, the page is added
     * unmarked.
     */
    private void addDataList(ArrayList<ProductInfo> productInfoList) {
        if (mListViewAdapter != null) {
            if (AppUtil.isLogin(mContext)) {
                mFavoriteSearchDataList.addAll(productInfoList);
                StringBuilder sb = new StringBuilder(productInfoList.get(0).item_id);
                for (int i = 1; i < productInfoList.size(); i++) {
                    sb.append(",");
                    sb.append(productInfoList.get(i).item_id);
                }

                FavoritesSearchRequest favoritesSearchRequest = new FavoritesSearchRequest(this);
                favoritesSearchRequest.get(sb.toString());

                return;
            } else {
                for (ProductInfo productInfo : productInfoList) {
                    productInfo.is_favorited = LocalFavorites.getInstance().contains(productInfo.item_id);
                    if (productInfo.is_favorited) {
                        productInfo.favorite_times++;
                    }
                }
            }
        }

        updateList(productInfoList);
    }

    // //////////////////////////////////////////////////
    // ////////////////////// Other Views ///////////
    // //////////////////////////////////////////////////

    private String mTodayDate;
    private String mYesterdayDate;

    /**
     * mTodayDate starts null, so the first call always fills both strings; later calls recompute
     * them only when the day has changed. Subtracting one from Calendar.DATE also crosses month
     * and year boundaries correctly.
     */
    private void initDateView(View view) {
        mDateView = view.findViewById(R.id.tv_date);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();

        String today = format.format(calendar.getTime());
        if (!today.equals(mTodayDate)) {
            mTodayDate = today;

            calendar.add(Calendar.DATE, -1);

            mYesterdayDate = format.format(calendar.getTime());
        }
    }

    /**
     * Drives the floating date label from list scrolling: it is shown while scrolling and kept in
     * step with the top visible item.
     */
    private PLA_AbsListView.OnWaterfallScrollChangeListener mOnScrollListener = new PLA_AbsListView.OnWaterfallScrollChangeListener() {
        @Override
        public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
            // hide the date header once scrolling stops
            if (scrollState == 0) {
                mDateView.setVisibility(View.GONE);
            } else {
                showDateView();
            }
        }

        @Override
        public void onScrollChange(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount, int scrollY) {

            // Recomputes the label from the top visible position on every scroll step.
            calcDate(firstVisibleItem);
        }

        @Override
        public void onScrollToTopDirectly() {

        }
    };

    private void showDateView() {
        // With no adapter or no items there is nothing to date, so the label stays hidden.
        if (mListViewAdapter == null || mListViewAdapter.getCount() == 0) {
            mDateView.setVisibility(View.GONE);
        } else {
            mDateView.setVisibility(View.VISIBLE);
            mDateView.bringToFront();

            // Fills the label from item 0 only when it is still empty, so it shows text before the
            // first onScrollChange arrives.
            if (TextUtils.isEmpty(mDateView.getText())) {
                calcDate(0);
            }
        }
    }

    private void calcDate(int firstVisibleItem) {
        if (mListViewAdapter == null) {
            mDateView.setVisibility(View.GONE);
            return;
        }

        // A position that gives no product hides the label instead of showing a stale date.
        ProductInfo firstVisibleProduct = mListViewAdapter.getItem(firstVisibleItem);
        if (firstVisibleProduct == null) {
            mDateView.setVisibility(View.GONE);
            return;
        }

        // dates are "yyyy-MM-dd", so string order matches date order
        String visitDate = BrowseHistory.getInstance().getVisitDate(firstVisibleProduct.item_id);
        // An item with no stored visit date is labeled yesterday. Dates before yesterday show the
        // raw date, yesterday's date shows "yesterday", and today or later shows "today".
        if (TextUtils.isEmpty(visitDate)) {
            mDateView.setText(R.string.yesterday);
        } else if (visitDate.compareToIgnoreCase(mYesterdayDate) < 0) {
            mDateView.setText(visitDate);
        } else if (visitDate.compareToIgnoreCase(mTodayDate) < 0) {
            mDateView.setText(R.string.yesterday);
        } else {
            mDateView.setText(R.string.today);
        }
    }

    /**
     * The instanceof check guards the casts, so any other adapter type is left untouched.
     */
    public void setSelectViewStatus(boolean isDisplay) {
        if (mListViewAdapter != null && mListViewAdapter instanceof HistoryAndMyFavProductAdapter) {
            if (isDisplay) {
                ((HistoryAndMyFavProductAdapter)mListViewAdapter).displaySelectView();
            } else {
                ((HistoryAndMyFavProductAdapter)mListViewAdapter).hideSelectView();
            }
        }
    }

    /**
     * Sets every loaded item's flag, then rebuilds mSelectedDataList. It is cleared first, so
     * selecting all twice does not add duplicate entries.
     */
    public void setItemSelectStatus(boolean isSelectAll) {
        for (ProductInfo productInfo : mDataList) {
            if (isSelectAll) {
                productInfo.is_selected = true;
            } else {
                productInfo.is_selected = false;
            }
        }

        if (isSelectAll) {
            mSelectedDataList.clear();
            mSelectedDataList.addAll(mDataList);
        } else {
            mSelectedDataList.clear();
        }

        if (mListViewAdapter != null) {
            mListViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * True when at least one item is selected.
     */
    public boolean hasDeleteData() {
        if (mSelectedDataList != null && mSelectedDataList.size() != 0) {
            return true;
        } else {
            return false;
        }
    }

    public void deleteListData() {
        browseHistoryRemove();
    }

    private void browseHistoryRemove() {
        // When the counts match, the whole store is cleared and the shop-now view is shown,
        // instead of deleting the items one by one. Otherwise only the selected items are removed
        // from both the list and the store. Only the sizes are compared here.
        if (mDataList.size() == mSelectedDataList.size()) {
            mDataList.clear();

            BrowseHistory.getInstance().clear();

            displayShopNowView();
        } else {
            mDataList.removeAll(mSelectedDataList);

            BrowseHistory.getInstance().delete(mSelectedDataList);
        }

        mSelectedDataList.clear();

        if (mListViewAdapter != null) {
            mListViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * When logged in, the pending add and remove id sets each change the flag and move
     * favorite_times by one, and tmpClear runs afterwards so the same change is not applied again
     * on the next resume. When logged out, the flag and count are copied from the local favorites
     * map, and a favorited item missing from the map is unmarked and its count lowered by one.
     */
    private void refreshFavoriteList() {
        if (mDataList == null || mDataList.size() == 0) {
            return;
        }
        if (AppUtil.isLogin(mContext)) {
            HashSet<String> tmpAddList = LocalFavorites.getInstance().getTmpAddFavoritesList();
            HashSet<String> tmpRemoveList = LocalFavorites.getInstance().getTmpRemoveFavoritesList();
            for (ProductInfo productInfo : mDataList) {
                if (productInfo.is_favorited) {
                    if (tmpRemoveList.contains(productInfo.item_id)) {
                        productInfo.is_favorited = false;
                        productInfo.favorite_times--;
                    }
                }
                else {
                    if(tmpAddList.contains(productInfo.item_id)){
                        productInfo.is_favorited = true;
                        productInfo.favorite_times++;
                    }
                }
            }
            
            LocalFavorites.getInstance().tmpClear();
        }
        else {
            ConcurrentHashMap<String, ProductInfo> favoriteMap = LocalFavorites.getInstance().getFavoriteMap();
            for (ProductInfo productInfo : mDataList) {
                ProductInfo favoriteProductInfo = favoriteMap.get(productInfo.item_id);
                if(favoriteProductInfo == null){
                    if(productInfo.is_favorited){
                        productInfo.is_favorited = false;
                        productInfo.favorite_times--;
                    }
                    continue;
                }
                
                productInfo.is_favorited = favoriteProductInfo.is_favorited;
                productInfo.favorite_times = favoriteProductInfo.favorite_times;
            }
        }

        if (mListViewAdapter != null) {
            mListViewAdapter.notifyDataSetChanged();
        }
    }
}
