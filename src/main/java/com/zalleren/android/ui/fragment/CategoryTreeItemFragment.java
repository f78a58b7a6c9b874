/*
 * Shows one category group as a three-column grid of subcategory tiles, built from the
 * CategoryTreeItem passed in the "items" argument. onCreate turns that item into mMenuList.
 * onViewCreated sets up the RecyclerView and then attaches the adapter with the click listener.
 * When the group has no third-level entries, the group itself becomes the single tile and isHead
 * records that. A tap then opens the group's menu or deals screen instead of a product list.
 */
package com.zalleren.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalleren.android.R;
import com.zalleren.android.model.Category;
import com.zalleren.android.model.CategoryTreeItem;
import com.zalleren.android.model.ProductListData;
import com.zalleren.android.ui.activity.CategoryTreeMenuActivity;
import com.zalleren.android.ui.activity.DealsActivity;
import com.zalleren.android.ui.activity.ProductListActivity;
import com.zalleren.android.ui.adapter.CategoryItemRecyclerAdapter;
import com.zalleren.android.ui.adapter.HomeRecyclerViewAdapter;
import com.zalleren.android.ui.view.SpacesItemDecoration;

import java.util.ArrayList;

public class CategoryTreeItemFragment extends BaseFragment{

    private View mView;
    private RecyclerView mCategoryRecyclerView;
    private CategoryItemRecyclerAdapter mAdapter;
    private CategoryTreeItem mCategoryItem;
    /**
     * True only when mMenuList holds the single tile made from the group itself, which changes
     * what a tap opens.
     */
    private boolean isHead = false;
    private ArrayList<Category> mMenuList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        Log.v("vertical-OnCreate",toString());
        if (data != null) {
            // The item read from the arguments is modified here: a null mThirdMenuList is replaced
            // with an empty list.
            mCategoryItem = (CategoryTreeItem) data.getSerializable("items");
            mMenuList = new ArrayList<>();
            // With no third-level entries, one Category is copied from the group's name, icon,
            // count and cid, so the grid still shows one tile.
            if(mCategoryItem.mThirdMenuList == null || mCategoryItem.mThirdMenuList.size() == 0){
                if (mCategoryItem.mThirdMenuList == null) {
                    mCategoryItem.mThirdMenuList = new ArrayList<>();
                }
                Category category = new Category();
                category.category_name = mCategoryItem.category_name;
                category.category_img = mCategoryItem.category_icon;
                category.count = mCategoryItem.category_count;
                category.cid = mCategoryItem.cid;
                isHead = true;
                mMenuList.add(category);
            } else {
                mMenuList.addAll(mCategoryItem.mThirdMenuList);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.v("vertical-OnCreateView",toString());
        mView = inflater.inflate(R.layout.frg_category_tree, container , false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must come before loadCategoryTreeData, which sets the adapter on the
        // RecyclerView that initViews finds.
        initViews();
        Log.v("vertical-OnCreated",toString());
        loadCategoryTreeData();
    }

    @Override
    public void onDestroy() {
        Log.v("vertical-OnDestroy",toString());
        // Drops the listener reference when the fragment is destroyed.
        mOnItemClickListener = null;
        super.onDestroy();
    }

    private void loadCategoryTreeData() {
        // mCategoryItem is checked first; without arguments mMenuList stays null, and the
        // short-circuit keeps size() from being called on it.
        if(mCategoryItem != null && mMenuList.size() > 0){
            mAdapter = new CategoryItemRecyclerAdapter(mContext,mMenuList);
            mCategoryRecyclerView.setAdapter(mAdapter);
            mAdapter.setOnRecyclerItemClickListener(mOnItemClickListener);
        }
    }

    /**
     * Built as a field initializer, so it already exists when loadCategoryTreeData hands it to the
     * adapter.
     */
    private HomeRecyclerViewAdapter.OnRecyclerItemClickListener mOnItemClickListener = new HomeRecyclerViewAdapter.OnRecyclerItemClickListener() {
        @Override
        public void onItemClick(View view) {
            // The tapped view's tag is read as its Category; taps on views without one are
            // ignored.
            final Category category = (Category) view.getTag();
            if (category != null) {
                if(isHead){
                    // These two cids open DealsActivity. Every other head tile opens
                    // CategoryTreeMenuActivity with its title, cid and count.
                    if ("6829".equals(category.cid) || "9359".equals(category.cid)) {
                        Intent intent = new Intent(mContext, DealsActivity.class);
                        intent.putExtra("title", category.category_name);
                        startActivity(intent);
                        return;
                    }

                    Intent intent = new Intent(mContext, CategoryTreeMenuActivity.class);
                    intent.putExtra("title", category.category_name);
                    intent.putExtra("cid", category.cid);
                    intent.putExtra("count" , category.count);
                    if(getActivity() != null) {
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_right_to_left, R.anim.stay);
                    }
                }else {
                    if (!"False".equalsIgnoreCase(category.is_parent)) {
                    }
                    // Tiles that are not the head open the product list for the tapped
                    // subcategory.
                    skipToProductList(category);
                }
            }

        }
    };


    private void skipToProductList(Category item) {
        // The whole ProductListData object travels as the "data" extra, with mFromType set to
        // "category_type" and isNARROW set to false.
        ProductListData productListData = new ProductListData();
        productListData.mCId = item.cid;
        productListData.mTitle = item.category_name;
        productListData.mFromType = "category_type";
        productListData.isNARROW = false;
        Intent intent = new Intent(mContext, ProductListActivity.class);
        intent.putExtra("data", productListData);
        startActivity(intent);
    }

    private void initViews() {
        mCategoryRecyclerView = mView.findViewById(R.id.category_tree_recyclerView);
        // Lays tiles out in three vertical columns, and the decoration in home mode adds the
        // spacing between them.
        mCategoryRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        SpacesItemDecoration decoration = new SpacesItemDecoration(0,0, 8, 8);
        decoration.setHomeMode(true);
        mCategoryRecyclerView.addItemDecoration(decoration);
    }

    @Override
    public void onResume() {
        Log.v("vertical-OnResume",toString());
        super.onResume();
    }

    @Override
    public void onStart() {
        Log.v("vertical-OnStart",toString());
        super.onStart();
    }
}
