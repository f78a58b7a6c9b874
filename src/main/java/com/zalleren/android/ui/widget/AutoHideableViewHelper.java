/*
 * Slides registered views up and fades them out as a waterfall list scrolls one way, and brings
 * them back when it scrolls the other way or the header area is in view. enableViewAutoHide
 * attaches a scroll listener that turns each event into a coarse position and a signed step.
 * onMainContentScrolled clamps each step and sums the steps into a running signal, and
 * autoShowOrHideView animates only when the shown state actually flips. Views must be registered
 * with registerHideableView to be animated, and releaseResource empties that list.
 */
package com.zalleren.android.ui.widget;

import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.ui.fragment.BaseWaterFallFragment;
import com.zalleren.android.ui.widget.waterfall.PLA_AbsListView;

import java.util.ArrayList;

public class AutoHideableViewHelper {

    private static final ILogger logger = LoggerFactory.getLogger("AutoHideableViewHelper");

    /**
     * Duplicates are skipped on registration, so a view is not animated twice for one change.
     */
    private ArrayList<View> mHideableViews;

    private boolean mAutoHideEnabled;
    /**
     * The bound for each clamped step and also the threshold the summed signal must reach before
     * the views show again.
     */
    private int mAutoHideSensivity;
    /**
     * Any position below this value forces the views to show.
     */
    private int mAutoHideMinY;
    /**
     * Running sum of clamped steps; it restarts whenever the step direction flips.
     */
    private int mAutoHideSignal;

    /**
     * Starts true to match views that begin visible and untranslated.
     */
    private boolean mIsShown;

    public AutoHideableViewHelper() {
        mHideableViews = new ArrayList<View>();
        mAutoHideEnabled = false;
        mAutoHideSensivity = 0;
        mAutoHideMinY = 0;
        mAutoHideSignal = 0;
        mIsShown = true;
    }

    /**
     * Once these are set, each step is clamped to plus or minus 50, and a signal of -50 or less
     * shows the views.
     */
    private void initViewAutoHide() {
        mAutoHideEnabled = true;
        mAutoHideMinY = 300;
        mAutoHideSensivity = 50;
    }

    public void registerHideableView(View hideableView) {
        if (!mHideableViews.contains(hideableView)) {
            mHideableViews.add(hideableView);
        }
    }

    public void releaseResource() {
        mHideableViews.clear();
    }

    public void enableViewAutoHide(final BaseWaterFallFragment waterfallList) {
        if (waterfallList != null) {
            if (mHideableViews.size() > 1) {
                mAutoHideSensivity = 200;
            }
            initViewAutoHide();
            waterfallList.addScrollChangeListener(new PLA_AbsListView.OnWaterfallScrollChangeListener() {
                @Override
                public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
                }

                @Override
                public void onScrollChange(PLA_AbsListView listview, int firstVisibleItem, int visibleItemCount, int totalItemCount, int dy) {
                    if (waterfallList != null) {
                        // dy == Integer.MIN_VALUE is treated as being at the top of the list
                        int firstItem = dy == Integer.MIN_VALUE ? 0 : firstVisibleItem;
                        // The first argument is MAX_VALUE once the first visible item is past the
                        // header views and 0 otherwise, so only the header region counts as below
                        // mAutoHideMinY. The second maps direction 1 to MIN_VALUE, -1 to 0 and
                        // anything else to MAX_VALUE; the clamp in onMainContentScrolled then
                        // turns these into -50, 0 and +50.
                        onMainContentScrolled(firstItem - waterfallList.getHeaderViewCount() >= 0 ? Integer.MAX_VALUE : 0, waterfallList.getListScrollDirection() == 1 ? Integer.MIN_VALUE : (waterfallList.getListScrollDirection() == -1 ? 0 : Integer.MAX_VALUE));
                    }
                }

                @Override
                public void onScrollToTopDirectly() {
                }
            });
        }
    }

    private void onMainContentScrolled(int currentY, int deltaY) {
        // Clamping keeps the extreme values from the listener within plus or minus the
        // sensitivity, so one event moves the signal by at most one threshold.
        if (deltaY > mAutoHideSensivity) {
            deltaY = mAutoHideSensivity;
        } else if (deltaY < -mAutoHideSensivity) {
            deltaY = -mAutoHideSensivity;
        }
        // On a reversal the signal restarts from this step instead of first having to cancel the
        // old sum. For example, a signal of 100 followed by a step of -50 becomes -50, not 50. A
        // zero step or zero signal makes the product 0, so it falls through to the add branch.
        if (Math.signum(deltaY) * Math.signum(mAutoHideSignal) < 0) { // deltaY is
            // the
            // different
            // sign
            mAutoHideSignal = deltaY;
        } else {
            mAutoHideSignal += deltaY;
        }
        // A single -50 step after a reversal reaches -50 and shows the views, while a positive
        // signal hides them unless the header area is in view.
        boolean shouldShow = currentY < mAutoHideMinY || mAutoHideSignal <= -mAutoHideSensivity;
        autoShowOrHideView(shouldShow);
    }

    // true shows the views, false hides them
    private void autoShowOrHideView(boolean show) {
        // Animating only on a state change keeps repeated scroll events in the same direction from
        // restarting the animation.
        if (show != mIsShown) {
            mIsShown = show;
            onAutoShowOrHideView(show);
        }
    }

    private void onAutoShowOrHideView(boolean isShown) {
        for (View v : mHideableViews) {
            if (isShown) {
                // Zero translation and full alpha restore the laid-out position, undoing the hide
                // animation.
                ViewCompat.animate(v).translationY(0).alpha(1).setDuration(300).setInterpolator(new DecelerateInterpolator());
            }else{
                // Translating by twice the bottom coordinate moves the view's bottom edge to minus
                // its old bottom, so a view with a positive bottom ends up entirely above its
                // parent's top.
                ViewCompat.animate(v).translationY(v.getBottom()*-2).alpha(0).setDuration(300).setInterpolator(new DecelerateInterpolator());
            }
        }
    }
}
