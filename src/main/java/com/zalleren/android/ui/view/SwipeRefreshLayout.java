package com.zalleren.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The support pull-to-refresh layout, whose listener also hears when a pull passes the refresh
 * threshold (onLoose) and when the pull falls back below it or a refresh ends (onNormal).
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    private OnRefreshListener mListener;
    private boolean mLoose;

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
        super.setOnRefreshListener(listener);
    }

    public void stopRefresh() {
        setRefreshing(false);
        mLoose = false;
        if (mListener != null) {
            mListener.onNormal();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        if (mListener == null || isRefreshing()) {
            mLoose = false;
            return handled;
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (mLoose) {
                mLoose = false;
                mListener.onNormal();
            }
        } else if (getChildCount() > 0) {
            // The spinner (first child) passes this top exactly when a release would refresh.
            View spinner = getChildAt(0);
            boolean loose = spinner.getTop() >= getProgressViewStartOffset() + getProgressViewEndOffset();
            if (loose != mLoose) {
                mLoose = loose;
                if (loose) {
                    mListener.onLoose();
                } else {
                    mListener.onNormal();
                }
            }
        }
        return handled;
    }

    public interface OnRefreshListener extends android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {
        void onNormal();

        void onLoose();
    }
}
