package com.zalleren.android.ui.widget.waterfall;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Scroll listener of the RecyclerView waterfall lists: reports every scroll to onShowBackToTop
 * (dy Integer.MIN_VALUE while the list is at its top) and asks for the next page when the last row
 * shows.
 */
public abstract class ExScrollListener extends RecyclerView.OnScrollListener {
    private final StaggeredGridLayoutManager mLayoutManager;
    private boolean mAtEnd;
    private int mLoadItemCount = -1;

    public ExScrollListener(StaggeredGridLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    public abstract void onLoadMore();

    public abstract void onShowBackToTop(RecyclerView recyclerView, int dx, int dy);

    /**
     * onLoadMore runs when the last row comes into view, and again while it stays in view only
     * once the item count has changed (a page arrived), so a request in flight is not repeated.
     */
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        onShowBackToTop(recyclerView, dx, recyclerView.canScrollVertically(-1) ? dy : Integer.MIN_VALUE);
        int count = mLayoutManager.getItemCount();
        int last = -1;
        for (int position : mLayoutManager.findLastVisibleItemPositions(null)) {
            last = Math.max(last, position);
        }
        boolean atEnd = count > 0 && last >= count - mLayoutManager.getSpanCount();
        if (atEnd && (!mAtEnd || count != mLoadItemCount)) {
            mLoadItemCount = count;
            onLoadMore();
        }
        mAtEnd = atEnd;
    }
}
