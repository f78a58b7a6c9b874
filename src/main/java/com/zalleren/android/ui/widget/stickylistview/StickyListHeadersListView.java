package com.zalleren.android.ui.widget.stickylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * List with section headers that stick to the top, built on the stickylistheaders library.
 * Expandable subclasses keep the open section in {@link #mExpandSectionIndex}; when it changes, or
 * when {@link #mIsUpdateDrawHeader} is set, the sticky header is fetched again from the adapter
 * after the next layout, so it shows the section's current open or closed look.
 */
public class StickyListHeadersListView extends se.emilsjolander.stickylistheaders.StickyListHeadersListView {

    protected int mExpandSectionIndex = -1;

    protected boolean mIsUpdateDrawHeader;

    private int mDrawnExpandSectionIndex = -1;

    private final Runnable mRefreshHeader = new Runnable() {
        @Override
        public void run() {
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
        super.setOnHeaderClickListener(new se.emilsjolander.stickylistheaders.StickyListHeadersListView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(se.emilsjolander.stickylistheaders.StickyListHeadersListView l, View header,
                                      int itemPosition, long headerId, boolean currentlySticky) {
                listener.onHeaderClick(StickyListHeadersListView.this, header, itemPosition, headerId, currentlySticky);
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mIsUpdateDrawHeader || mDrawnExpandSectionIndex != mExpandSectionIndex) {
            mIsUpdateDrawHeader = false;
            mDrawnExpandSectionIndex = mExpandSectionIndex;
            removeCallbacks(mRefreshHeader);
            post(mRefreshHeader);
        }
    }

    public interface OnHeaderClickListener {
        void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky);
    }
}
