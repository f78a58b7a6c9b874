/*
 * Base for scroll controllers: it holds the shared Config and copies its view height once at
 * construction. Subclasses handle scroll-state and scroll-distance events and return whether they
 * acted on them.
 */
package com.zalleren.android.ui.widget.HomeAnimTools.scroll_controller;

import com.zalleren.android.ui.widget.waterfall.PLA_AbsListView;

abstract class AbstractController {

    protected final HomeAnimBuilder.Config mConfig;
    
    protected int mViewHeight = 0;

    protected AbstractController(HomeAnimBuilder.Config config) {
        mConfig = config;
        mViewHeight = config.mViewHeight;
    }

    protected abstract boolean onScrollStateChanged(PLA_AbsListView view, int scrollState);

    protected abstract boolean onScrolled(PLA_AbsListView view, int dx, int sy, int by, int ty);

    /**
     * 滚动到最上面后，还要需配置一个 根容器离顶部的offset值
     */
    protected void setConfigViewYOffset() {

    }

}
