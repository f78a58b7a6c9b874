package com.zalleren.android.ui.widget.stickylistview;

/**
 * Adapter of a {@link StickyListHeadersListView}: rows plus a header view and header id per row
 * (rows with the same header id share one header).
 */
public interface StickyListHeadersAdapter extends se.emilsjolander.stickylistheaders.StickyListHeadersAdapter {
}
