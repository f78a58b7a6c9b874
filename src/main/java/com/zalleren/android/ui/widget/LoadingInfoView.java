/*
 * Switches one inflated layout between two panels: a loading panel with an animated image, and an
 * error panel with a message and a refresh button. Each show method makes the whole view visible
 * and shows only its own panel. The refresh button reaches the listener only when the latest
 * showError allowed a refresh.
 */
package com.zalleren.android.ui.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalleren.android.R;

/**
 * This is a LoadingInfoView class
 */

public class LoadingInfoView extends LinearLayout {
    private ViewGroup mLoadingView;
    private TextView mLoadingMsg;
    private ImageView mLoadingImg;
    private ViewGroup mErrorView;
    private TextView mErrorMsg;

    /**
     * Set by each showError call and left at its last value while loading is shown.
     */
    private boolean mDoRefresh = false;
    private RefreshListener mRefreshListener;

    public LoadingInfoView(Context context) {
        this(context, null);
    }

    public LoadingInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_loading_info, this);
        mLoadingView = findViewById(R.id.Loading);
        mLoadingMsg = findViewById(R.id.Loading_message);
        mLoadingImg = findViewById(R.id.Loading_image);
        mErrorView = findViewById(R.id.Error);
        mErrorMsg = findViewById(R.id.Error_message);
        // Taps do nothing unless a listener is set and the last showError passed true.
        findViewById(R.id.Refresh_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRefreshListener != null && mDoRefresh) {
                    mRefreshListener.onRefresh();
                }
            }
        });
    }

    /**
     * Show Loading
     */
    public void showLoading() {
        showLoading(null);
    }

    /**
     * Show Loading
     *
     * @param msg message
     */
    public void showLoading(String msg) {
        setVisibility(View.VISIBLE);
        // Raised above sibling views so the overlay covers content drawn in the same parent.
        bringToFront();
        mLoadingView.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);

        if (mLoadingImg != null) {
            mLoadingImg.clearAnimation();
            // The resource must be an animation drawable, because the line below casts the image
            // drawable to AnimationDrawable before starting it.
            mLoadingImg.setImageResource(R.drawable.loading_rotate_arrows);
            ((AnimationDrawable) mLoadingImg.getDrawable()).start();
        }
        // A null message leaves the loading text empty.
        mLoadingMsg.setText(msg);
    }

    /**
     * Show Error
     *
     * @param doReFresh can Refresh or not
     */
    public void showError(boolean doReFresh) {
        showError(doReFresh, null);
    }

    /**
     * Show Error
     *
     * @param doReFresh can Refresh or not
     * @param msg       message
     */
    public void showError(boolean doReFresh, String msg) {
        setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
        mDoRefresh = doReFresh;

        // With a null or empty message, the text depends on doReFresh: network_retry when a
        // refresh is offered, no_data otherwise.
        if (TextUtils.isEmpty(msg)) {
            showMessage(doReFresh ? getResources().getString(R.string.network_retry) : getResources().getString(R.string.no_data));
        } else {
            showMessage(msg);
        }

    }

    /**
     * show message
     *
     * @param msg message
     */
    public void showMessage(String msg) {
        // Only rewrites the error text; the visibility of both panels is unchanged.
        mErrorMsg.setText(msg);
    }

    /**
     * Hide this view
     */
    public void hide() {
        // Hides both panels at once by hiding the container.
        setVisibility(View.GONE);
    }

    /**
     * Refresh
     */
    public interface RefreshListener {
        public void onRefresh();
    }

    /**
     * set refresh listener
     *
     * @param listener listener
     */
    public void setRefreshListener(RefreshListener listener) {
        mRefreshListener = listener;
    }
}
