/*
 * Shows Category entries as image-and-name cells in a RecyclerView and passes taps on to a
 * listener. Each bound cell keeps its Category as the view tag and has this adapter as its click
 * listener, so the forwarded view carries the category it shows. Images load through one
 * GlideImageLoader shared by all cells; entries without an image URL show the loader's placeholder
 * instead.
 */
package com.zalleren.android.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.model.Category;
import com.zalleren.android.ui.view.FixedShapeImageView;
import com.zalleren.android.util.GlideImageLoader;

import java.util.ArrayList;

public class CategoryItemRecyclerAdapter extends RecyclerView.Adapter<CategoryItemRecyclerAdapter.categoryHolder> implements View.OnClickListener {
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private ArrayList<Category> mCategoryList;
    private GlideImageLoader mImageLoader;
    private HomeRecyclerViewAdapter.OnRecyclerItemClickListener mOnRecyclerItemClickListener;

    public CategoryItemRecyclerAdapter(Context context, ArrayList<Category> categories) {
        this.mCategoryList = categories;
        this.mContext = context;
        mImageLoader = new GlideImageLoader(context, R.drawable.img_loading_default);
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public categoryHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_category_recyclerview_layout, viewGroup, false);

        categoryHolder holder = new categoryHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(categoryHolder holder, int position) {
        Category category = mCategoryList.get(position);
        // The placeholder is set on the shared loader before each bind, so every cell loads with
        // the same default image.
        mImageLoader.setPlaceHolderResId(R.drawable.img_loading_default);
        if (!TextUtils.isEmpty(category.category_img)) {
            mImageLoader.loadImage(category.category_img, holder.category_item_image, mImageLoader);
        } else {
            // A recycled holder may still show an earlier image; with no URL, that image is
            // cleared and the placeholder shown.
            holder.category_item_image.setImageDrawable(null);
            holder.category_item_image.setImageResource(mImageLoader.getPlaceHolderResId());
        }
        holder.item_name.setText(category.category_name);
        // Only the view reaches onClick, so the tag is how the listener can tell which Category
        // was tapped.
        holder.itemView.setTag(category);
        holder.itemView.setOnClickListener(this);
    }
    public void setOnRecyclerItemClickListener(HomeRecyclerViewAdapter.OnRecyclerItemClickListener l) {
        this.mOnRecyclerItemClickListener = l;
    }

    @Override
    public void onClick(View v) {
        // Taps that happen before a listener is set are ignored.
        if (mOnRecyclerItemClickListener != null) {
            mOnRecyclerItemClickListener.onItemClick(v);
        }

    }

    @Override
    public int getItemCount() {
        return mCategoryList == null ? 0 : mCategoryList.size();
    }

    public static class categoryHolder extends RecyclerView.ViewHolder {
        public FixedShapeImageView category_item_image;
        public TextView item_name;

        /**
         * Views are looked up once per holder, so binding only has to set their content.
         */
        public categoryHolder(View itemView) {
            super(itemView);
            category_item_image = itemView.findViewById(R.id.category_item_image);
            item_name = itemView.findViewById(R.id.item_name);

        }
    }
}
