/*
 * A PtrFrameLayout that installs a PullToRefreshDefaultHeader from every constructor. The header
 * is registered both as the header view and as a UI handler, so it both draws the pull area and
 * receives the pull-state callbacks. getHeader exposes it so callers can adjust it.
 */
package com.zalleren.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class PullToRefreshFrameLayout extends PtrFrameLayout {

    private PullToRefreshDefaultHeader mPtrClassicHeader;
    
    public PullToRefreshFrameLayout(Context context) {
        super(context);
        initViews();
    }

    public PullToRefreshFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PullToRefreshFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews();
    }

    private void initViews() {

        // the following are default settings
        mPtrClassicHeader = new PullToRefreshDefaultHeader(getContext());
        setHeaderView(mPtrClassicHeader);
        // Without this registration the header would be laid out but would not react to pull
        // progress or to refresh completion.
        addPtrUIHandler(mPtrClassicHeader);
    }

    public PullToRefreshDefaultHeader getHeader() {
        return mPtrClassicHeader;
    }

}
