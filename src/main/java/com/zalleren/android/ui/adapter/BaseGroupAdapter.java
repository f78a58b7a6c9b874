/*
 * Holds a list of IType items for an AdapterView and also exposes that list to Glide's
 * ListPreloader, so images for rows about to appear can be fetched ahead of time. The preloader
 * asks the model provider for the item at a position, then asks the subclass, through two abstract
 * hooks, for that item's request builder and target pixel size. Count, item lookup and emptiness
 * checks all treat a null list as empty.
 */
package com.zalleren.android.ui.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.ListPreloader;
import com.zalleren.android.R;
import com.zalleren.android.model.IType;
import com.zalleren.android.util.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseGroupAdapter<T extends IType> extends BaseAdapter {
    protected volatile List<T> mGroup = null;
    protected GlideImageLoader mImageLoader;
    protected Context mContext;

    public BaseGroupAdapter(Context context) {
        // The field has no initializer, so at this point it holds no loader yet, and each adapter
        // builds its own with the default loading placeholder.
        if (mImageLoader == null) {
            mImageLoader = new GlideImageLoader(context, R.drawable.img_loading_default);
        }
        mContext = context;
    }

    public BaseGroupAdapter(Context context, List<T> dataList) {
        if (mImageLoader == null) {
            mImageLoader = new GlideImageLoader(context, R.drawable.img_loading_default);
        }
        mContext = context;
        // The caller's list is kept by reference; releaseResource later clears this same list
        // object.
        mGroup = dataList;
    }

    private ListPreloader.PreloadSizeProvider<T> mGlideSizeProvider = new ListPreloader.PreloadSizeProvider<T>() {
        @Override
        public int[] getPreloadSize(T item, int adapterPosition, int perItemPosition) {
            // Lets each subclass report the size Glide should preload an item's image at.
            return getGlidePreloadSize(item, adapterPosition, perItemPosition);
        }
    };

    protected abstract int[] getGlidePreloadSize(T item, int adapterPosition, int perItemPosition);

    public ListPreloader.PreloadSizeProvider<T> getGlideSizeProvider() {
        return mGlideSizeProvider;
    }

    private ListPreloader.PreloadModelProvider<T> mGlideModelProvider = new ListPreloader.PreloadModelProvider<T>() {
        @Override
        public List<T> getPreloadItems(int position) {
            List<T> reloadItemList = new ArrayList<T>();
            // Yields one item per position, or an empty list when the position falls outside the
            // data, so the preloader has nothing to fetch there.
            if (position >=0 && position < mGroup.size()) {
                reloadItemList.add(mGroup.get(position));
            }

            return reloadItemList;
        }

        @Override
        public GenericRequestBuilder getPreloadRequestBuilder(T item) {
            return getGlidePreloadRequestBuilder(item);
        }
    };

    protected abstract GenericRequestBuilder getGlidePreloadRequestBuilder(T item);

    public ListPreloader.PreloadModelProvider<T> getGlideModelProvider() {
        return mGlideModelProvider;
    }

    @Override
    public int getCount() {
        return (mGroup == null) ? 0 : mGroup.size();
    }

    @Override
    public T getItem(int position) {
        T obj = null;
        if (mGroup != null) {
            int size = mGroup.size();
            // Negative or past-the-end positions return null instead of throwing; for example,
            // position 3 on a 3-item list gives null.
            if (size != 0 && position >= 0 && position < size) {
                obj = mGroup.get(position);
            }
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the row id.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return (mGroup == null) ? true : mGroup.isEmpty();
    }

    public void releaseResource() {
        if (mGroup != null) {
            // Empties the list in place, so getCount reports 0 afterwards while the list object
            // itself is kept.
            mGroup.clear();
        }
    }
}
