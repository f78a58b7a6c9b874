package com.zalleren.android.ui.view;

import android.content.Context;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;

/**
 * Header of PullToRefreshFrameLayout: the pull library's classic arrow, text and last-update header.
 */
public class PullToRefreshDefaultHeader extends PtrClassicDefaultHeader {

    public PullToRefreshDefaultHeader(Context context) {
        super(context);
    }
}
