/*
 * Computes per-item offsets for a RecyclerView. getItemOffsets zeroes the rect, returns early for
 * skipped items, reads the span index and span count from a grid or staggered grid layout, and
 * converts the four dp sizes with dp. firstDataPosition widens the first row when adapter position
 * 0 is a type-1 item. The two mode flags are read on every offset call, not fixed at construction.
 */
package com.zalleren.android.ui.view;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.View;

/**
 * Gives each list item the left, top, right and bottom space (dp) it was built with. Full-width
 * rows (headers, footers) get none. Community mode leaves out the top space of the first row; home
 * mode leaves out the right space of the last column of a grid.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int mLeft;
    private final int mTop;
    private final int mRight;
    private final int mBottom;
    private boolean mCommunityMode;
    private boolean mHomeMode;

    public SpacesItemDecoration(int left, int top, int right, int bottom) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
    }

    public void setCommunityMode(boolean communityMode) {
        mCommunityMode = communityMode;
    }

    public void setHomeMode(boolean homeMode) {
        mHomeMode = homeMode;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Starting from zero means every early return leaves the item with no space.
        outRect.set(0, 0, 0, 0);
        RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
        // Items of view type 1 or 2 get no space at all.
        if (holder == null || holder.getItemViewType() == 1 || holder.getItemViewType() == 2) {
            return;
        }
        int spanIndex = 0;
        // These defaults cover linear layouts: one span at index 0. In home mode every item then
        // counts as the last column and gets no right space.
        int spanCount = 1;
        if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams
                && parent.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            if (lp.isFullSpan()) {
                return;
            }
            spanIndex = lp.getSpanIndex();
            spanCount = ((StaggeredGridLayoutManager) parent.getLayoutManager()).getSpanCount();
        } else if (view.getLayoutParams() instanceof GridLayoutManager.LayoutParams
                && parent.getLayoutManager() instanceof GridLayoutManager) {
            spanIndex = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        }
        int position = parent.getChildAdapterPosition(view);
        // Example: 2 spans with a type-1 item at position 0 make positions 0 to 2 the first row.
        // An item with no adapter position, such as one being removed, never counts as first row.
        boolean firstRow = position != RecyclerView.NO_POSITION && position < spanCount + firstDataPosition(parent);
        outRect.left = dp(parent, mLeft);
        outRect.top = mCommunityMode && firstRow ? 0 : dp(parent, mTop);
        // Example: with 3 spans, only the item at span index 2 loses its right space.
        outRect.right = mHomeMode && spanIndex == spanCount - 1 ? 0 : dp(parent, mRight);
        outRect.bottom = dp(parent, mBottom);
    }

    private static int firstDataPosition(RecyclerView parent) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        // Only adapter position 0 is checked; an empty adapter or a missing adapter gives 0.
        return adapter != null && adapter.getItemCount() > 0 && adapter.getItemViewType(0) == 1 ? 1 : 0;
    }

    /**
     * The cast truncates: 5 dp at density 1.5 is 7.5, giving 7 pixels.
     */
    private static int dp(View view, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                view.getResources().getDisplayMetrics());
    }
}
