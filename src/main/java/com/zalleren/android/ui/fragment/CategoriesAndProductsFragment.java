/*
 * Loads one category's listing page by page, splits each batch into sub-category entries and
 * products, and shows the products in a waterfall grid with the sub-categories as up to nine tiles
 * in a header. A page request from loadListData comes back to onRequestSuccess, where a batch
 * whose first item's cid matches mCId goes to addDataList. That method either asks the server for
 * favourite flags (logged in) or marks them from local favourites (logged out). Both routes end in
 * updateDataList, which fills the adapter and re-adds a loading footer. mProductList holds only
 * the current batch, while mCateGoriesList grows across pages and is cleared when page 1 arrives.
 */
package com.zalleren.android.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.model.ProductInfo;
import com.zalleren.android.model.ProductListData;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.favorite.FavoritesSearchRequest;
import com.zalleren.android.request.item.ItemQueryZeusRequest;
import com.zalleren.android.ui.activity.ProductDetailActivity;
import com.zalleren.android.ui.activity.ProductListActivity;
import com.zalleren.android.ui.adapter.HomeRecyclerViewAdapter;
import com.zalleren.android.ui.view.SpacesItemDecoration;
import com.zalleren.android.ui.widget.waterfall.ExScrollListener;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;
import com.zalleren.android.util.GlideImageLoader;
import com.zalleren.android.util.LocalFavorites;
import com.zalleren.android.util.NoDoubleClickListener;
import com.zalleren.android.util.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;

public class CategoriesAndProductsFragment extends BaseWaterFallABFragment<ProductInfo> {
    private HomeRecyclerViewAdapter mAdapter;

    private GlideImageLoader mImageLoader;

    private View                   mHeader;
    private LinearLayout           mCategoryLineOne;
    private LinearLayout           mCategoryLineTwo;
    private LinearLayout           mCategoryLineThree;
    protected boolean mIsLoading;
    private boolean isABRecommend = false;//使用商详推荐
    private boolean isABCategoryRecommend = false;//使用分类推荐

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle mBundle = getArguments();
        if (mBundle != null) {
            // The id is kept as a string and compared with the cid of each reply, so a batch for
            // any other category is discarded.
            mCId = getArguments().getString("CID");
        }

        mImageLoader = new GlideImageLoader(getActivity(), R.mipmap.img_default_small);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The two flags are set before the super call, so anything run during it already sees
        // them; the stored defaults are true for this one and false for the category one.
        isABRecommend = FileUtil
                .loadBoolean("feature_ab_personalize_recommend", true);
        isABCategoryRecommend = FileUtil
                .loadBoolean("feature_ab_category_recommend", false);

        super.onViewCreated(view, savedInstanceState);

        addScrollToTopBtn();
    }

    @Override
    public void loadListData() {
        // Requests page mPageNo of mPageSize items for mCId, with this fragment passed to the
        // request as its receiver; the handlers below take the reply by request type.
        ItemQueryZeusRequest request = new ItemQueryZeusRequest(this);
        request.get(mCId,//cid
                            mPageNo,//page_no
                            mPageSize,//page_size
                            mFields,
                            isABRecommend,//是否需要使用"看了还看"推荐接口
                            isABCategoryRecommend//是否需要使用"分类看了还看"推荐接口
                         );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * For a logged-in user the batch is parked in mFavoriteSearchDataList and its ids are sent in
     * one favourites query, and it is shown only once that query answers or fails. The ids are
     * joined with commas and items with a null id are skipped, so ids a, null, b give "a,b," and
     * then "a,b" after the trailing comma is cut.
     */
    private void addDataList(ArrayList<ProductInfo> datas) {
        if (AppUtil.isLogin(mContext)) {
            mFavoriteSearchDataList.addAll(datas);
            StringBuilder itemId = new StringBuilder();
            for (int i = 0; i < datas.size(); i++) {
                if (datas.get(i).item_id != null) {
                    itemId.append(datas.get(i).item_id);
                    itemId.append(",");
                }
            }
            FavoritesSearchRequest request = new FavoritesSearchRequest(this);
            String item_ids = itemId.toString();
            // An empty builder means no item had an id; otherwise the last character is the
            // trailing comma and is removed.
            if (StringUtil.isStringNull(item_ids)) {
                item_ids = "";
            } else {
                item_ids = item_ids.substring(0, item_ids.length() - 1);
            }
            request.get(item_ids);
        } else {
            // Without a login the flags come from LocalFavorites, and each flagged item's
            // favorite_times is raised by one so the shown count includes this device's favourite;
            // the batch is shown at once.
            for (ProductInfo data : datas) {
                data.is_favorited = LocalFavorites.getInstance().contains(data.item_id);
                if (data.is_favorited) {
                    data.favorite_times++;
                }
            }

            updateDataList(datas);
        }
    }

    /**
     * Adds one batch to the screen: items with a category id go to the header list, and the rest
     * go to the product buffer that the adapter receives.
     */
    private void updateDataList(ArrayList<ProductInfo> datas) {
        // Page 1 means a fresh listing, so category tiles collected from earlier pages are
        // dropped; later pages add to them.
        if (mPageNo == 1) {
            mCateGoriesList.clear();
        }

        //按是否为分类将数据分为商品和分类
        for(ProductInfo productInfo: datas){
            if (isProduct(productInfo)) {
                mProductList.add(productInfo);
            } else {
                mCateGoriesList.add(productInfo);
            }
        }

        // After a pull-to-refresh the spinner is stopped and the header tiles are rebuilt from the
        // categories of this new first page.
        if (mIsRefreshing) {
            mRefreshLayout.setRefreshing(false);
            mRefreshLayout.stopRefresh();
            mIsRefreshing = false;
            initHeader();
        }

        // The first batch creates the adapter, which takes mProductList in initRecyclerView.
        // Later, page 1 empties the adapter, while other pages first remove the old loading footer
        // so the new items land above the footer that setFooter adds next.
        if (mAdapter == null) {
            initRecyclerView();
        } else {
            if (mPageNo == 1) {
                mAdapter.clearDatas();
            } else {
                ImageView ivLoading = mAdapter.getFooterView().findViewById(R.id.iv_loading);
                if (ivLoading != null) {
                    ivLoading.setAnimation(null);
                }
                mAdapter.removeFooter();
            }
            mAdapter.addDatas(mProductList);
        }
        hideLoadingView();
        // A new loading footer is added after every batch; mProductList is then emptied so the
        // next batch starts from nothing.
        setFooter(mRecyclerView);

        mProductList.clear();
    }

    /**
     * Builds the adapter and grid once, on the first batch; setHeader runs after the adapter
     * exists because it attaches the header to it.
     */
    private void initRecyclerView() {
        mAdapter = new HomeRecyclerViewAdapter(mContext);
        mAdapter.setShapeSquare(true);
        mAdapter.addDatas(mProductList);
        mAdapter.setOnRecyclerItemClickListener(mOnItemClickListener);

        DefaultItemAnimator animator = new DefaultItemAnimator();
        // With a change duration of zero, item updates are applied without a timed crossfade.
        animator.setChangeDuration(0);
        mRecyclerView.setItemAnimator(animator);
        mRecyclerView.setAdapter(mAdapter);

        SpacesItemDecoration decoration = new SpacesItemDecoration(0, 0, 0, 0);
        mRecyclerView.addItemDecoration(decoration);
        setHeader(mRecyclerView);
        mRecyclerView.addOnScrollListener(new ExScrollListener(mLayoutManager) {
            @Override
            public void onShowBackToTop(RecyclerView recyclerView, int dx, int dy) {
                // A dy of Integer.MIN_VALUE is handled as a plain hide of the button, without
                // looking at positions.
                if (Integer.MIN_VALUE == dy) {
                    if (mScrollToTopBtn != null) {
                        mScrollToTopBtn.setVisibility(View.GONE);
                    }
                    return;
                }

                int firstVistbleItem = 0;
                // Only the first entry of the per-span array is used. For example, with the first
                // fully visible item at position 8, 6 children on screen and a threshold of 12, 8
                // + 6 = 14 exceeds it and the button shows.
                int[] lastItem = mLayoutManager.findFirstCompletelyVisibleItemPositions(null);
                firstVistbleItem = lastItem[0];
                int visibleItemCount = recyclerView.getChildCount();
                if (firstVistbleItem + visibleItemCount > mDisplayScrollToTopBtnCont) {//第一个可见的item位置＋可见item数量超过阈值时显示回到顶部按钮
                    if (mScrollToTopBtn != null) {
                        mScrollToTopBtn.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mScrollToTopBtn != null) {
                        mScrollToTopBtn.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onLoadMore() {
                loadListData(false);
            }

        });

    }

    /**
     * The whole expression is true exactly when mCategoryId is 0, so an item counts as a product
     * only when it has no category id; the image entry never changes the outcome.
     */
    public boolean isProduct(ProductInfo productInfo){

        return (productInfo.mCategoryId == 0 || StringUtil.isStringNull(productInfo.mCategoryImage[1]))
                &&  productInfo.mCategoryId == 0;
    }

    @Override
    protected void onRequestSuccess(RequestType requestType, Object result) {
        // A reply whose list is null or empty is ignored. Otherwise only the first item's cid is
        // checked, and if it belongs to another category the batch is dropped and mIsLoading is
        // cleared.
        switch (requestType) {
            case TYPE_HOMEPAGES_LATEST_GET:
                ArrayList<ProductInfo> list = (ArrayList<ProductInfo>) result;
                if (list != null && (list == null || list.size() > 0)) {
                    ProductInfo data_info = list.get(0);
                    if (mCId.equals(data_info.cid)) {
                        addDataList(list);
                    } else {
                        mIsLoading = false;
                    }
                }
                break;
            case TYPE_FAVORITES_SEARCH:

                // The favourites reply is applied only while a batch is parked and that batch
                // belongs to the current category; otherwise it is stale and only mIsLoading is
                // cleared.
                if (mFavoriteSearchDataList.size() == 0 || !mCId.equals(mFavoriteSearchDataList.get(0).cid)) {
                    mIsLoading = false;
                    break;
                }
                HashSet<String> favoriteItemIds = (HashSet<String>) result;
                // A null or empty id set leaves each item's flag as it came in the item data,
                // while a non-empty set sets every flag to true or false.
                if (favoriteItemIds != null && favoriteItemIds.size() > 0) {
                    for (ProductInfo data : mFavoriteSearchDataList) {
                        data.is_favorited = favoriteItemIds.contains(data.item_id);
                    }
                }
                // The parked batch is shown and then emptied, so a later reply finds nothing to
                // apply.
                updateDataList(mFavoriteSearchDataList);
                mFavoriteSearchDataList.clear();
                break;
        }
    }

    protected ArrayList<ProductInfo> mDataList              = new ArrayList<ProductInfo>();

    /**
     * Sub-category entries for the header, kept across pages until page 1 arrives again.
     */
    protected ArrayList<ProductInfo> mCateGoriesList        = new ArrayList<>();
    /**
     * Products of the batch being added, filled and emptied within each updateDataList call.
     */
    protected ArrayList<ProductInfo> mProductList           = new ArrayList<>();

    /**
     * Batch waiting for its favourites query while the user is logged in.
     */
    private ArrayList<ProductInfo> mFavoriteSearchDataList = new ArrayList<>();

    @Override
    protected void onRequestFailure(RequestType requestType, Object result) {
        switch (requestType) {
            case TYPE_HOMEPAGES_LATEST_GET:
                // A failed page request shows nothing new; it only ends any refresh, hides the
                // loading view and clears mIsLoading.
                if (mIsRefreshing) {
                    mRefreshLayout.setRefreshing(false);
                    mRefreshLayout.stopRefresh();
                    mIsRefreshing = false;
                }
                hideLoadingView();
                mIsLoading = false;
                break;
            case TYPE_FAVORITES_SEARCH:
                // Without favourite flags the waiting batch is still shown, as it came in the item data.
                if (mFavoriteSearchDataList.size() == 0 || !mCId.equals(mFavoriteSearchDataList.get(0).cid)) {
                    hideLoadingView();
                    mIsLoading = false;
                    break;
                }
                updateDataList(mFavoriteSearchDataList);
                mFavoriteSearchDataList.clear();
                break;
            // others
            default:
                break;
        }
    }

    /**
     * Inflates a new footer with a running loading animation on each call and sets it on the
     * adapter; the cast requires progress_large_white to be an AnimationDrawable.
     */
    protected void setFooter(RecyclerView view) {
        View footer = LayoutInflater.from(getActivity()).inflate(R.layout.layout_loading_progress,
                view, false);
        View contentView = footer.findViewById(R.id.content_container);
        footer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        ImageView progressBar = footer.findViewById(R.id.iv_loading);
        contentView.setVisibility(View.VISIBLE);
        progressBar.clearAnimation();
        progressBar.setImageResource(R.drawable.progress_large_white);
        ((AnimationDrawable)progressBar.getDrawable()).start();

        mAdapter.setFooterView(footer);
    }

    /**
     * Inflates the header, keeps its three category rows, fills them from mCateGoriesList and
     * gives the header to the adapter, which must already exist.
     */
    protected void setHeader(RecyclerView view) {
        mHeader = LayoutInflater.from(getActivity()).inflate(R.layout
                .fragment_products_list_header, view, false);
        mCategoryLineOne = mHeader.findViewById(R.id.ItemListLinearLayout2);
        mCategoryLineTwo = mHeader.findViewById(R.id.ItemListLinearLayout3);
        mCategoryLineThree = mHeader.findViewById(R.id.ItemListLinearLayout4);

        initHeader();
        mAdapter.setHeaderView(mHeader);
    }

    /**
     * Each category tile carries its ProductInfo as the view tag. A click opens the product list
     * for that category, with the numeric id turned into the string mCId and the category name as
     * title.
     */
    private NoDoubleClickListener mCategoryItemClickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View v) {
            ProductInfo info = (ProductInfo) v.getTag();
            ProductListData productListData = new ProductListData();
            productListData.mCId = String.valueOf(info.mCategoryId);
            productListData.mTitle = info.mCategoryName;
            productListData.mFromType = "category_type";
            productListData.isNARROW = false;
            Intent intent = new Intent(mContext, ProductListActivity.class);
            intent.putExtra("data", productListData);
            startActivity(intent);
        }
    };

    /**
     * Lays out at most nine tiles in list order, three per row. Rows two and three are shown only
     * with more than three and more than six entries, so 5 entries put 3 tiles in row one and 2 in
     * row two, and hide row three. With no entries the rows are left as they were.
     */
    private void initHeader() {
        mRefreshLayout.setEnabled(true);

        if (mCateGoriesList != null && mCateGoriesList.size() > 0) {

            mCategoryLineOne.removeAllViews();
            mCategoryLineOne.setVisibility(View.VISIBLE);

            int len = mCateGoriesList.size() <= 9 ? mCateGoriesList.size() : 9;
            ProductInfo info = null;
            if(mCateGoriesList.size() > 3) {
                mCategoryLineTwo.removeAllViews();
                mCategoryLineTwo.setVisibility(View.VISIBLE);
            } else {
                mCategoryLineTwo.removeAllViews();
                mCategoryLineTwo.setVisibility(View.GONE);
            }

            if(mCateGoriesList.size() > 6) {
                mCategoryLineThree.removeAllViews();
                mCategoryLineThree.setVisibility(View.VISIBLE);
            } else {
                mCategoryLineThree.removeAllViews();
                mCategoryLineThree.setVisibility(View.GONE);
            }
            for (int i = 0; i < len; i++) {

                info = mCateGoriesList.get(i);
                RelativeLayout view = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.listview_item_category2_lib, null);
                view.setTag(info);
                view.setOnClickListener(mCategoryItemClickListener);

                if(i<3) {
                    mCategoryLineOne.addView(view);
                } else if(i<6) {
                    mCategoryLineTwo.addView(view);
                } else {
                    mCategoryLineThree.addView(view);
                }

                ImageView ivLogo = view.findViewById(R.id.view_header_home_category_collocation_iv_img);
                // The tile shows image entry 0; entry 1 is only read by isProduct.
                String url = info.mCategoryImage[0];
                mImageLoader.loadImage(url, ivLogo);

                TextView tvCateName = view.findViewById(R.id.view_header_home_category_collocation_iv_main_title);
                tvCateName.setText(info.mCategoryName);
            }
        }
    }

    /**
     * Product cells carry the item id string as their tag, and a click opens the detail screen
     * with a right-side slide-in.
     */
    private HomeRecyclerViewAdapter.OnRecyclerItemClickListener mOnItemClickListener = new HomeRecyclerViewAdapter.OnRecyclerItemClickListener() {
        @Override
        public void onItemClick(View view) {
            String item_id = (String) view.getTag();

            Intent intent = new Intent(mContext, ProductDetailActivity.class);
            intent.putExtra("product_id", item_id);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.activity_anim_move_in_right,
                    R.anim.activity_anim_move_hide);
        }
    };
}
