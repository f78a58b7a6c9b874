package com.zalleren.android.ui.activity;

import android.view.MotionEvent;

/**
 * Screen that closes when the user swipes right starting at the left edge: the swipe must cover a
 * third of the screen width and be mostly horizontal.
 */
public class SwipeBackBaseActivity extends BaseActivity {

    private static final int EDGE_DP = 24;

    private float mDownX;
    private float mDownY;
    private boolean mFromEdge;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mFromEdge = mDownX < EDGE_DP * mResources.getDisplayMetrics().density;
                break;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - mDownX;
                if (mFromEdge && dx > mResources.getDisplayMetrics().widthPixels / 3f
                        && dx > 2 * Math.abs(ev.getY() - mDownY)) {
                    mBackListener1.onClick(null);
                }
                mFromEdge = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mFromEdge = false;
                break;
        }
        return handled;
    }
}
