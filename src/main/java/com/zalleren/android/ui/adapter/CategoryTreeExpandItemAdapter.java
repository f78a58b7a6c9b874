/*
 * Lists the child categories under one tree entry as text rows in a ListView, coloring the row
 * whose cid matches the currently selected category. The selection is read from the hosting
 * CategoriesFilterActivity's CategoryTreeBean each time a row view is built, so later renders
 * follow a new selection without a new adapter.
 */
package com.zalleren.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.model.Category;
import com.zalleren.android.model.CategoryTreeBean;
import com.zalleren.android.ui.activity.CategoriesFilterActivity;

import java.util.ArrayList;

public class CategoryTreeExpandItemAdapter extends BaseAdapter {

    private ArrayList<Category> mDataList;
    private LayoutInflater mInflater;
    private Context mContext;
    private Category mCurrentCategory = null;

    public CategoryTreeExpandItemAdapter(Context context, ArrayList<Category> dataList) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        this.mDataList = dataList;
    }

    public void setmCurrentCategory() {
        // Only this activity type supplies the tree; when the bean or its selection is null, the
        // previously stored mCurrentCategory is kept rather than cleared.
        if (mContext instanceof CategoriesFilterActivity) {
            CategoryTreeBean mCategoryTreeBean = ((CategoriesFilterActivity) mContext).getmCategoryTreeBeen();
            if (mCategoryTreeBean != null) {
                if (mCategoryTreeBean.current_select_category != null) {
                    mCurrentCategory = mCategoryTreeBean.current_select_category;
                }

            }
        }
    }

    @Override
    public int getCount() {
        return (mDataList == null) ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return (mDataList == null) ? null : mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView = convertView;
        if (rootView == null) {
            // Inflating with no parent means the layout root's params are not applied here.
            rootView = mInflater.inflate(R.layout.category_item_layout, null);
        }
        Category focusCategory = (Category) getItem(position);
        // Reading the selection per row keeps the highlight current whenever rows are rebuilt.
        setmCurrentCategory();
        if (focusCategory != null) {
            TextView categoryTv = rootView.findViewById(R.id.category_item_title);
            categoryTv.setText(focusCategory.category_name);
            // Matching is by cid with equals, so a different Category object with the same cid
            // still matches; both branches set a color so a recycled row never keeps an earlier
            // highlight.
            if (mCurrentCategory != null && mCurrentCategory.cid.equals(focusCategory.cid)) {
                categoryTv.setTextColor(((Activity) mContext).getResources().getColor(R.color.selector_color));
            }else {
                categoryTv.setTextColor(((Activity) mContext).getResources().getColor(R.color.tm_text_level_1_color));
            }


        }
        return rootView;
    }

    public ArrayList<Category> getAllData() {
        return mDataList;
    }
}
