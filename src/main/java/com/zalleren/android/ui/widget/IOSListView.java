/*
 * Adds a header whose layout height the finger drives while the list is at its top, and a footer
 * that is inserted when the first adapter is set. onTouchEvent tracks raw Y between moves and
 * grows or shrinks the header through setHeaderHeight. On release, it either starts a refresh, if
 * the header is taller than the header dimension, or collapses the header. Footer taps and user
 * scrolls that reach the last row go through startLoadMore. mRefreshing and mLoadingMore keep one
 * operation of each kind open until its stop call, and a load-more cannot start during a refresh.
 */
package com.zalleren.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalleren.android.R;

/**
 * ListView with pull-down-to-refresh at the top and a load-more footer at the bottom. The footer
 * loads more when the user scrolls to it or taps it. Each refresh or load-more stays in progress
 * until {@link #stopRefresh()} or {@link #stopLoadMore()}.
 */
public class IOSListView extends ListView {

    // The header opens by half the finger's travel.
    private static final float PULL_RATIO = 2f;

    /**
     * May be null; refresh and load state still change without it.
     */
    private IOSListViewListener mListener;

    private final View mHeaderContainer;
    private final TextView mHeaderText;
    private final View mHeaderProgress;
    /**
     * One pixel size serves both as the release threshold and as the header height held while
     * refreshing.
     */
    private final int mHeaderHeight;

    private final View mFooterView;
    private final View mFooterContent;
    private final TextView mFooterText;
    private final View mFooterProgress;
    private boolean mFooterAdded;

    /**
     * Both features start enabled.
     */
    private boolean mPullRefreshEnable = true;
    private boolean mPullLoadEnable = true;
    private boolean mRefreshing;
    private boolean mLoadingMore;

    /**
     * A value of -1 means no Y is recorded; it is set on down and cleared on release.
     */
    private float mLastY = -1;
    private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;

    public IOSListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View header = inflater.inflate(R.layout.widget_ios_list_header, null);
        mHeaderContainer = header.findViewById(R.id.ios_list_header_container);
        mHeaderText = header.findViewById(R.id.ios_list_header_text);
        mHeaderProgress = header.findViewById(R.id.ios_list_header_progress);
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.ios_list_header_height);
        addHeaderView(header, null, false);

        mFooterView = inflater.inflate(R.layout.widget_ios_list_footer, null);
        mFooterContent = mFooterView.findViewById(R.id.ios_list_footer_content);
        mFooterText = mFooterView.findViewById(R.id.ios_list_footer_text);
        mFooterProgress = mFooterView.findViewById(R.id.ios_list_footer_progress);
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });

        // The list holds a single scroll listener, so a later setOnScrollListener call replaces
        // this one and stops scroll-triggered loads.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mScrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only a scroll the user makes reaches the footer (layout passes do not load), and
                // only when there are rows besides the headers and footers.
                if (mScrollState != SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount >= totalItemCount
                        && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()) {
                    startLoadMore();
                }
            }
        });
    }

    public void setIOSListViewListener(IOSListViewListener listener) {
        mListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes in once, before the first adapter, so it is always the last row.
        if (!mFooterAdded) {
            mFooterAdded = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
        if (!enable) {
            // Disabling during a refresh ends it without telling the listener.
            mRefreshing = false;
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        // Any load in progress is dropped here, so a later stopLoadMore does nothing.
        mLoadingMore = false;
        mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
        showFooterIdle();
    }

    public void stopRefresh() {
        // When no refresh is running, this does nothing, so a header being pulled is left alone.
        if (mRefreshing) {
            mRefreshing = false;
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mLoadingMore) {
            mLoadingMore = false;
            showFooterIdle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // If the down was not seen here, the first move becomes the baseline and moves the
                // header by 0.
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                int height = mHeaderContainer.getLayoutParams().height;
                // Only a downward move can open the header, but once it is open, upward moves
                // shrink it too.
                if (mPullRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0
                        && (height > 0 || deltaY > 0)) {
                    // Example: at height 60, a 40 px downward move adds 20, giving 80. The height
                    // never goes below 0.
                    setHeaderHeight(Math.max(0, height + (int) (deltaY / PULL_RATIO)));
                    // Uses the same strictly-greater test as the release below, so the text
                    // predicts what releasing will do.
                    mHeaderText.setText(mHeaderContainer.getLayoutParams().height > mHeaderHeight
                            ? R.string.ios_list_release_to_refresh : R.string.ios_list_pull_to_refresh);
                    // Keeps the list pinned to its top while the header resizes. Returning true
                    // stops the list from scrolling with the same move.
                    setSelection(0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (mPullRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0) {
                    // With a header dimension of 60, a release at 61 or more refreshes and settles
                    // at 60; a release at 60 or less collapses the header.
                    if (mHeaderContainer.getLayoutParams().height > mHeaderHeight) {
                        mRefreshing = true;
                        setHeaderHeight(mHeaderHeight);
                        mHeaderText.setText(R.string.ios_list_refreshing);
                        mHeaderProgress.setVisibility(View.VISIBLE);
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
            default:
                break;
        }
        // Everything but consumed header moves still reaches ListView, so clicks and flings keep
        // working.
        return super.onTouchEvent(ev);
    }

    private void startLoadMore() {
        // Load-more is refused while load-more is disabled, while a load is running or during a
        // refresh.
        if (!mPullLoadEnable || mLoadingMore || mRefreshing) {
            return;
        }
        mLoadingMore = true;
        mFooterText.setText(R.string.ios_list_loading);
        mFooterProgress.setVisibility(View.VISIBLE);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private void showFooterIdle() {
        mFooterText.setText(R.string.ios_list_load_more);
        mFooterProgress.setVisibility(View.GONE);
    }

    private void setHeaderHeight(int height) {
        // Only a full collapse resets the text and hides the spinner; callers set both for other
        // heights.
        if (height == 0) {
            mHeaderText.setText(R.string.ios_list_pull_to_refresh);
            mHeaderProgress.setVisibility(View.GONE);
        }
        mHeaderContainer.getLayoutParams().height = height;
        // The height is written into the existing params, and requestLayout is what applies it.
        mHeaderContainer.requestLayout();
    }

    public interface IOSListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
