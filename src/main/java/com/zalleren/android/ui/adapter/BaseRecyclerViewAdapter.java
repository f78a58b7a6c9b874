/*
 * Base RecyclerView adapter that wraps a list of IType items with an optional header view in front
 * and an optional footer view at the end. View type 1 marks the header, 2 the footer and 0 a data
 * row; getItemViewType, getItemCount and getRealPosition all rely on this layout to map adapter
 * positions to list indexes. In grid and staggered layouts the header and footer are stretched
 * across every column. Binding sends each data item, by its runtime class, to one of two abstract
 * onBind overloads, and subclasses build data rows in onCreate.
 */
package com.zalleren.android.ui.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.zalleren.android.model.IType;
import com.zalleren.android.model.ProductInfo;
import com.zalleren.android.model.ReviewAllPhotosItemData;

import java.util.ArrayList;

public abstract class BaseRecyclerViewAdapter<T extends IType> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected ArrayList<T> mDatas = new ArrayList<>();
    private View mHeaderView;
    private View mFooterView;

    public void setHeaderView(View header) {
        mHeaderView = header;
        // The header always sits at adapter position 0, so the insert is announced there and every
        // data row shifts down by one.
        notifyItemInserted(0);
    }

    public int getRealPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        // With a header present, layout position 1 maps to list index 0.
        return mHeaderView == null ? position : position - 1;
    }

    public T getItemDataByPosition(int pos) {
        // Positions at or past the end of the list return null.
        if (mDatas == null || mDatas.size() <= pos) {
            return null;
        }
        return mDatas.get(pos);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Header and footer rows take the full span count while data rows take one
                    // cell; with a span count of 3, the header fills a whole row.
                    return (getItemViewType(position) == 1 || getItemViewType(position) == 2) ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
            // Staggered grids have no span lookup, so full span is set on each view as it
            // attaches.
            p.setFullSpan((holder.getLayoutPosition() == 0 && holder.getItemViewType() == 1) || holder.getItemViewType() == 2);
        }

    }

    public void setFooterView(View view) {
        this.mFooterView = view;
        // The footer comes after all data rows, plus one more slot when a header precedes it; 5
        // items with a header put the footer at position 6.
        if (mHeaderView == null) {
            notifyItemInserted(mDatas.size());
        } else {
            notifyItemInserted(mDatas.size() + 1);
        }
    }

    public void removeFooter() {
        mFooterView = null;
        if (mHeaderView == null) {
            notifyItemRemoved(mDatas.size());
        } else {
            notifyItemRemoved(mDatas.size() + 1);
        }
    }

    public View getFooterView() {
        return this.mFooterView;
    }

    @Override
    public int getItemCount() {
        // The count is the data size plus one for each header or footer present; 4 items with both
        // give 6.
        return mHeaderView == null && mFooterView == null ? mDatas.size() :
                mFooterView == null ? (mHeaderView == null ? mDatas.size() : mDatas.size() + 1) :
                        (mHeaderView == null ? (mDatas == null ? 1 : mDatas.size() + 1) : (mDatas == null ? 2 : mDatas.size() + 2));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and footer rows reuse the one view passed to setHeaderView or setFooterView,
        // wrapped in a plain Holder; every other type is built by the subclass.
        return mHeaderView != null && viewType == 1 ? new Holder(mHeaderView) : mFooterView != null && viewType == 2 ? new Holder(mFooterView) : onCreate(parent, viewType);
    }

    public void addDatas(ArrayList<T> list) {
        mDatas.addAll(list);
        // Appending notifies a full refresh; clearDatas below sends no notification.
        notifyDataSetChanged();
    }

    public void clearDatas() {
        mDatas.clear();
    }

    public int getCounts() {
        return mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 3 items, a header and a footer: position 0 is type 1, positions 1 to 3 are
        // type 0, and position 4 is type 2. Without a header, the footer sits at position
        // mDatas.size().
        return mHeaderView == null && mFooterView == null ? 0 : (position != 0 || mHeaderView == null ? (mHeaderView != null ? (position == mDatas.size() + 1 ? 2 : 0) : (position == mDatas.size() ? 2 : 0)) : 1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Header and footer rows have no data to bind.
        if (getItemViewType(position) == 1 || getItemViewType(position) == 2) return;
        // Uses the holder's layout position, shifted for the header, to index mDatas.
        int realPos = getRealPosition(viewHolder);
        T item = mDatas.get(realPos);
        // Items that are neither of these two classes are not bound.
        if (item instanceof ProductInfo) {
            onBind(viewHolder, realPos, (ProductInfo) item);
        } else if (item instanceof ReviewAllPhotosItemData) {
            onBind(viewHolder, realPos, (ReviewAllPhotosItemData) item);
        }
    }

    public abstract RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType);

    public abstract void onBind(RecyclerView.ViewHolder viewHolder, int RealPosition, ProductInfo productInfo);

    public abstract void onBind(RecyclerView.ViewHolder viewHolder, int RealPosition, ReviewAllPhotosItemData reviewAllPhotosItemData);

    public class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }
}
