/*
 * Expands one section at a time in a sticky-header list backed by a
 * NarrowSearchExpandStickyLvAdapter. Expanding records the section index in the inherited
 * mExpandSectionIndex and in the adapter, rebuilds the adapter's views and smooth-scrolls the
 * section start to the top. Collapsing sets the index to -1, selects the position and asks the
 * adapter to close it.
 */
package com.zalleren.android.ui.widget.slideExpandablelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zalleren.android.ui.adapter.NarrowSearchExpandStickyLvAdapter;
import com.zalleren.android.ui.widget.stickylistview.StickyListHeadersListView;

public class NarrowSearchStickyExpandListView extends StickyListHeadersListView {

    private NarrowSearchExpandStickyLvAdapter mAdapter;

    public NarrowSearchStickyExpandListView(Context context) {
        super(context);
    }

    public NarrowSearchStickyExpandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NarrowSearchStickyExpandListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdapter(NarrowSearchExpandStickyLvAdapter adapter) {
        this.mAdapter = adapter;
        this.mIsUpdateDrawHeader = true;
        super.setAdapter(this.mAdapter);
    }

    public void setExpandSectionIndex(int position) {
        mExpandSectionIndex = position;
    }

    public void performExpandToggleViewClick(StickyListHeadersListView parent, View clickView, int position) {
        if (mAdapter == null) {
            // With no adapter set yet, the click is ignored.
            return;
        }
        if (!mAdapter.isHeaderExpand(position)) {
            //expand
            mExpandSectionIndex = position;
            mAdapter.setExpandSectionIndex(position);
            mAdapter.clearView();
            mAdapter.notifyDataSetChanged();

            // Header views come before adapter rows, so their count is added to the section start.
            // The negative top-padding offset lines the section up just below the padding.
            smoothScrollToPositionFromTop(mAdapter.getSectionStart(position) + getHeaderViewsCount(), -getPaddingTop());

        } else {
            //collapsed
            mExpandSectionIndex = -1;
            mAdapter.setExpandSectionIndex(-1);
            setSelection(position);
            mAdapter.closeExpandView(position);
        }
    }

}
