package com.zalleren.android.ui.widget.viewflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * Horizontal pager that hands vertical drags on to an outer ViewGroup instead of claiming them.
 */
public class XYViewFlow extends ViewFlow {

    private GestureDetector mGestureDetector;

    private ViewGroup mViewGroup;

    /**
     * Creates a new {@link XYViewFlow}.
     * 
     * @param context
     *            the context associated with the view.
     */
    public XYViewFlow(Context context) {
        super(context);
        mGestureDetector = new GestureDetector(context, new YScrollDetector());
    }

    /**
     * Creates a new {@link XYViewFlow}.
     * 
     * @param context
     *            the context associated with the view.
     * @param sidebuffer
     *            the side buffer passed on to {@link ViewFlow}.
     */
    public XYViewFlow(Context context, int sidebuffer) {
        super(context, sidebuffer);
        mGestureDetector = new GestureDetector(context, new YScrollDetector());
    }

    /**
     * Creates a new {@link XYViewFlow}.
     * 
     * @param context
     *            the context associated with the view.
     * @param attrs
     *            the attribute set for the view.
     */
    public XYViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new YScrollDetector());
    }

    /**
     * Without a group set here, interception falls back to plain ViewFlow behaviour.
     */
    public void setViewGroup(ViewGroup viewGroup) {
        mViewGroup = viewGroup;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (mViewGroup != null) {
                    // The detector reports true only once a scroll is more vertical than
                    // horizontal. Until then the outer group is told not to intercept, so the
                    // initial down event and sideways moves stay with this flow.
                    mViewGroup.requestDisallowInterceptTouchEvent(!mGestureDetector
                            .onTouchEvent(ev));
                }
                break;
            case MotionEvent.ACTION_UP:
            // Lifts the lock at the end of each gesture so the next one starts undecided.
            case MotionEvent.ACTION_CANCEL:
                if (mViewGroup != null) {
                    mViewGroup.requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {
            // Equal distances count as horizontal, so a perfect diagonal stays with the flow.
            return Math.abs(distanceY) > Math.abs(distanceX);
        }
    }
}
