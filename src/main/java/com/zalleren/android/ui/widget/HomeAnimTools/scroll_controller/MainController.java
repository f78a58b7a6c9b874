/*
 * Acts as the PLA_AbsListView scroll listener and forwards both scroll callbacks to the
 * hide-on-scroll controller when the Config has CNF_HOMEHIDE_ANIM set. The flag is checked once at
 * construction to create that controller and again on each callback. Dispatch therefore reaches a
 * controller only if one was created, as long as the flags do not change after construction.
 */
package com.zalleren.android.ui.widget.HomeAnimTools.scroll_controller;

import com.zalleren.android.ui.widget.waterfall.PLA_AbsListView;

public class MainController implements PLA_AbsListView.OnWaterfallScrollChangeListener {

    private final HomeAnimBuilder.Config mConfig;

    AbstractController mHomeAnimController;

    public MainController(HomeAnimBuilder.Config config) {
        mConfig = config;

        if (config.is(HomeAnimBuilder.Config.CNF_HOMEHIDE_ANIM)) {
            mHomeAnimController = new _HomeAnimHiddingController(config);
        }

    }

    /**
     * Does nothing when the hide controller was not created.
     */
    public void setConfigViewYOffset() {
        if (mHomeAnimController != null) {
            mHomeAnimController.setConfigViewYOffset();
        }
    }

    @Override
    public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
        if (mConfig.is(HomeAnimBuilder.Config.CNF_HOMEHIDE_ANIM)) {
            dispatchOnScrollStateChanged(mHomeAnimController, view, scrollState);
        }
    }

    @Override
    public void onScrollChange(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int verticalScrolledDistance) {
        if (mConfig.is(HomeAnimBuilder.Config.CNF_HOMEHIDE_ANIM)) {
            // Arguments pass by position, so firstVisibleItem, visibleItemCount, totalItemCount
            // and the scrolled distance arrive as the controller's dx, sy, by and ty.
            dispatchOnScrolled(mHomeAnimController, view, firstVisibleItem, visibleItemCount, totalItemCount, verticalScrolledDistance);
        }
    }

    @Override
    public void onScrollToTopDirectly() {

    }

    private boolean dispatchOnScrolled(AbstractController controller, PLA_AbsListView view, int dx, int sy, int by, int ty) {
        return controller.onScrolled(view, dx, sy, by, ty);
    }

    private boolean dispatchOnScrollStateChanged(AbstractController controller, PLA_AbsListView view, int scrollState) {
        return controller.onScrollStateChanged(view, scrollState);
    }

}
