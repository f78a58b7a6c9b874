/*
 * A FrameLayout whose touch interception can be handed to an outside listener in place of the
 * default FrameLayout behaviour.
 */
package com.zalleren.android.ui.widget.maskframelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MaskFrameLayout extends FrameLayout {

    public MaskFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaskFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mInterceptTouchListener != null) {
            // Once a listener is set, its answer alone decides. Returning true takes the rest of
            // the gesture away from the children.
            return mInterceptTouchListener.onInterceptTouchEvent(ev);
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    private InterceptTouchListener mInterceptTouchListener;

    /**
     * Passing null restores the default interception.
     */
    public void setonInterceptTouchEvent(InterceptTouchListener l) {
        mInterceptTouchListener = l;
    }

    public interface InterceptTouchListener {
        /**
         * touch intercept
         *
         * @param ev
         */
        public boolean onInterceptTouchEvent(MotionEvent ev);
    }
}
