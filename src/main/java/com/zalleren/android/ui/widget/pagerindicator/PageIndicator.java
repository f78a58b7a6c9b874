package com.zalleren.android.ui.widget.pagerindicator;

import android.support.v4.view.ViewPager;

/**
 * Interface for a view that indicates page state.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

}
