package com.zalleren.android.ui.widget.HomeAnimTools;

import android.view.View;

import com.zalleren.android.ui.widget.HomeAnimTools.scroll_controller.HomeAnimBuilder;

/**
 * Entry point for the scroll-driven title bar animations.
 */
public class HomeAnimTools {

    /**
     * Starts a builder that moves rootView as the list scrolls.
     */
    public static HomeAnimBuilder setupMotionControl(View rootView) {
        return new HomeAnimBuilder(rootView);
    }
}
