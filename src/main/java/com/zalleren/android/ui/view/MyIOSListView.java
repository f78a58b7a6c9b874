/*
 * Builds a ListView with one fixed, non-selectable header row and a load-more footer, both added
 * in init before any adapter. Footer taps and user scrolls that reach the end both go through
 * startLoadMore. That method's mLoading flag lets only one load run until the caller calls
 * stopLoadMore. showLoading is the single place that switches the footer between its progress look
 * and its idle text.
 */
package com.zalleren.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalleren.android.R;

/**
 * ListView with a fixed header row (a text with an optional icon, R.id.tv_header, that can be hidden
 * but always takes list position 0) and a load-more footer. While load-more is enabled, scrolling to
 * the end or tapping the footer calls IOSListViewListener.onLoadMore once, until stopLoadMore.
 */
public class MyIOSListView extends ListView {

    private TextView mHeaderText;
    private View mFooterContent;
    private View mFooterProgress;
    private TextView mFooterText;
    private IOSListViewListener mListener;
    private boolean mPullLoadEnable;
    private boolean mLoading;
    private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    public MyIOSListView(Context context) {
        super(context);
        init(context);
    }

    public MyIOSListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View header = inflater.inflate(R.layout.view_my_ios_list_header, this, false);
        mHeaderText = header.findViewById(R.id.tv_header);
        // The header is a real list row, so item positions reported by the list count it as
        // position 0.
        addHeaderView(header, null, false);
        View footer = inflater.inflate(R.layout.view_my_ios_list_footer, this, false);
        mFooterContent = footer.findViewById(R.id.view_footer_content);
        mFooterProgress = footer.findViewById(R.id.view_footer_progress);
        mFooterText = footer.findViewById(R.id.view_footer_text);
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footer, null, false);
        // Load-more starts disabled: nothing loads until the caller enables it.
        setPullLoadEnable(false);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mScrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires only while the user is scrolling or flinging, and only when the last row,
                // the footer, is on screen; layout passes with an idle state never load.
                if (mScrollState != SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    startLoadMore();
                }
            }
        });
    }

    public void setIOSListViewListener(IOSListViewListener listener) {
        mListener = listener;
    }

    public void setHeaderClickListener(OnClickListener listener) {
        mHeaderText.setOnClickListener(listener);
    }

    public void setHeaderText(String text) {
        mHeaderText.setText(text);
    }

    public void setHeaderText(String text, int iconResId) {
        mHeaderText.setText(text);
        mHeaderText.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
    }

    public void setHeaderVisibility(boolean visible) {
        // Only the text view is hidden, not the header row itself, so item positions do not shift.
        mHeaderText.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        mFooterContent.setVisibility(enable ? VISIBLE : GONE);
        // A load still running stays shown as loading only while enabled; enabling again mid-load
        // shows the progress again.
        showLoading(mLoading && enable);
    }

    public void stopLoadMore() {
        mLoading = false;
        showLoading(false);
    }

    private void startLoadMore() {
        // With no listener, nothing changes and mLoading stays false, so a later attempt can still
        // start a load.
        if (mPullLoadEnable && !mLoading && mListener != null) {
            // The flag is set before the callback, so a listener that calls stopLoadMore
            // synchronously leaves the view idle.
            mLoading = true;
            showLoading(true);
            mListener.onLoadMore();
        }
    }

    private void showLoading(boolean loading) {
        mFooterProgress.setVisibility(loading ? VISIBLE : GONE);
        mFooterText.setText(loading ? R.string.view_loading : R.string.view_load_more);
    }

    public interface IOSListViewListener {
        void onLoadMore();
    }
}
