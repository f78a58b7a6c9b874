/*
 * Extends the library's sticky-header list in three ways. Header clicks are reported with this
 * subclass as the list. The adapter is wrapped so that rows without a header view still work. Each
 * layout checks whether the sticky header has to be rebuilt. That check runs after super.onLayout
 * and defers the rebuild with post, so it happens outside the layout pass; subclasses need only
 * change mExpandSectionIndex or set mIsUpdateDrawHeader, and the next layout does the rest.
 */
package com.zalleren.android.ui.widget.stickylistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * List with section headers that stick to the top, built on the stickylistheaders library.
 * Expandable subclasses keep the open section in {@link #mExpandSectionIndex}; when it changes, or
 * when {@link #mIsUpdateDrawHeader} is set, the sticky header is fetched again from the adapter
 * after the next layout, so it shows the section's current open or closed look.
 */
public class StickyListHeadersListView extends se.emilsjolander.stickylistheaders.StickyListHeadersListView {

    /**
     * Open section of an expandable subclass; it starts at -1.
     */
    protected int mExpandSectionIndex = -1;

    /**
     * One-shot request; onLayout clears it once the refresh has been queued.
     */
    protected boolean mIsUpdateDrawHeader;

    /**
     * Value of mExpandSectionIndex that the last refresh was queued for. It starts equal to it, so
     * a fresh list queues no refresh until one of the two changes.
     */
    private int mDrawnExpandSectionIndex = -1;

    private final Runnable mRefreshHeader = new Runnable() {
        @Override
        public void run() {
            // Switching stickiness off and on rebuilds the sticky header. When headers are not
            // sticky there is no sticky header to redraw, so nothing is done.
            if (areHeadersSticky()) {
                setAreHeadersSticky(false);
                setAreHeadersSticky(true);
            }
        }
    };

    public StickyListHeadersListView(Context context) {
        super(context);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnHeaderClickListener(final OnHeaderClickListener listener) {
        if (listener == null) {
            super.setOnHeaderClickListener(null);
            return;
        }
        // Library callbacks carry the library's list type; this wrapper passes this list instead,
        // so listeners receive the subclass type.
        super.setOnHeaderClickListener(new se.emilsjolander.stickylistheaders.StickyListHeadersListView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(se.emilsjolander.stickylistheaders.StickyListHeadersListView l, View header,
                                      int itemPosition, long headerId, boolean currentlySticky) {
                listener.onHeaderClick(StickyListHeadersListView.this, header, itemPosition, headerId, currentlySticky);
            }
        });
    }

    /** An adapter may give no header view for a row (headers off): an empty view stands in for it. */
    @Override
    public void setAdapter(se.emilsjolander.stickylistheaders.StickyListHeadersAdapter adapter) {
        // A null adapter is passed straight through, which clears the list.
        super.setAdapter(adapter == null ? null : new OptionalHeaders(adapter));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mIsUpdateDrawHeader || mDrawnExpandSectionIndex != mExpandSectionIndex) {
            mIsUpdateDrawHeader = false;
            mDrawnExpandSectionIndex = mExpandSectionIndex;
            // Removing any refresh still queued leaves at most one pending, however many layouts
            // come before it runs.
            removeCallbacks(mRefreshHeader);
            post(mRefreshHeader);
        }
    }

    public interface OnHeaderClickListener {
        void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky);
    }

    /**
     * Forwards every call to the wrapped adapter, with two exceptions. getHeaderView never returns
     * null. The section methods answer empty when the wrapped adapter is not a SectionIndexer.
     */
    private static class OptionalHeaders extends BaseAdapter
            implements se.emilsjolander.stickylistheaders.StickyListHeadersAdapter, SectionIndexer {
        private final se.emilsjolander.stickylistheaders.StickyListHeadersAdapter mAdapter;

        OptionalHeaders(se.emilsjolander.stickylistheaders.StickyListHeadersAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            View header = mAdapter.getHeaderView(position, convertView, parent);
            // A new View is made for each missing header; convertView is not reused for it.
            return header != null ? header : new View(parent.getContext());
        }

        @Override
        public long getHeaderId(int position) {
            return mAdapter.getHeaderId(position);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return mAdapter.getView(position, convertView, parent);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers are registered on the wrapped adapter itself, so its own
            // notifyDataSetChanged reaches the list directly.
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public Object[] getSections() {
            // Without a SectionIndexer behind it there are no sections, and every section and
            // position maps to 0.
            return mAdapter instanceof SectionIndexer ? ((SectionIndexer) mAdapter).getSections() : new Object[0];
        }

        @Override
        public int getPositionForSection(int section) {
            return mAdapter instanceof SectionIndexer ? ((SectionIndexer) mAdapter).getPositionForSection(section) : 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            return mAdapter instanceof SectionIndexer ? ((SectionIndexer) mAdapter).getSectionForPosition(position) : 0;
        }
    }
}
