/*
 * Lays out one row position space: positions below the header count are header views, the next
 * getAdapterCount() positions are adapter items, and the rest are footer views. Each change to the
 * headers, the footers or the adapter's data ends in dataChanged(), through the registered
 * observer or a direct call. obtainRow and getRowId translate a position to an adapter index by
 * subtracting the header count. isFullWidth is true for every header and footer row.
 */
package com.zalleren.android.ui.widget.waterfall;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * Waterfall list of header views, then the adapter's items, then footer views. Positions count
 * the header views, as in ListView.
 */
public class PLA_ListView extends PLA_AbsListView {
    private final ArrayList<View> mHeaderViews = new ArrayList<View>();
    private final ArrayList<View> mFooterViews = new ArrayList<View>();
    private ListAdapter mAdapter;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged();
        }

        @Override
        public void onInvalidated() {
            dataChanged();
        }
    };

    public PLA_ListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View v) {
        mHeaderViews.add(v);
        dataChanged();
    }

    public int getHeaderViewsCount() {
        return mHeaderViews.size();
    }

    public void addFooterView(View v) {
        mFooterViews.add(v);
        dataChanged();
    }

    public boolean removeFooterView(View v) {
        boolean removed = mFooterViews.remove(v);
        if (removed) {
            dataChanged();
        }
        return removed;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregister from the old adapter first, so its later changes no longer call dataChanged
        // on this list.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        // Scrap views were built by the old adapter, and their view types may mean something else
        // to the new one, so they are dropped before the relayout.
        clearScrap();
        dataChanged();
    }

    private int getAdapterCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    @Override
    int getRowCount() {
        return mHeaderViews.size() + getAdapterCount() + mFooterViews.size();
    }

    @Override
    boolean isFullWidth(int position) {
        // Example with 2 headers and 5 items: position 1 gives item -1 (a header), position 4
        // gives item 2 (an adapter row), and position 7 gives item 5, which is a footer.
        int item = position - mHeaderViews.size();
        return item < 0 || item >= getAdapterCount();
    }

    @Override
    View obtainRow(int position) {
        int item = position - mHeaderViews.size();
        // Headers and footers carry AdapterView's header-or-footer type, which no adapter view
        // type uses, so they are tagged apart from adapter rows.
        int type = AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
        View view;
        if (item < 0) {
            view = mHeaderViews.get(position);
        } else if (item >= getAdapterCount()) {
            // Footer index is the item minus the adapter count, so with 5 items, item 5 gives
            // footer 0.
            view = mFooterViews.get(item - getAdapterCount());
        } else {
            type = mAdapter.getItemViewType(item);
            view = mAdapter.getView(item, getScrapView(type), this);
        }
        setRowViewType(view, type);
        return view;
    }

    @Override
    long getRowId(int position) {
        int item = position - mHeaderViews.size();
        // Header and footer rows report -1 and have no adapter id.
        return isFullWidth(position) ? -1 : mAdapter.getItemId(item);
    }
}
