/*
 * Stacks its children as pages of its own height, one below another, and moves between the first
 * two by scrolling itself rather than by moving the children. dispatchTouchEvent sees every
 * gesture before the children. Once a move passes the touch slop in the allowed direction and
 * OnPullListener agrees, it cancels the child's gesture and follows the finger with scrollTo. On
 * release, settle animates to a page and updates mScreen. mScreen, mDragging and mAnimator are
 * shared between touch handling, layout and settle.
 */
package com.zalleren.android.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Two full-height pages stacked top (header, first child) and bottom (footer, second child). Pulling
 * up once the header page reports its end reached, or down once the footer page reports its start
 * reached, drags the pages; released past a sixth of the height, the other page slides in and
 * OnPageChangedListener hears 11 (header) or 12 (footer).
 */
public class TBLayout extends ViewGroup {
    /**
     * These two values are what onPageChanged receives.
     */
    private static final int SCREEN_HEADER = 11;
    private static final int SCREEN_FOOTER = 12;

    private ValueAnimator mAnimator;
    private final int mTouchSlop;
    private OnPullListener mOnPullListener;
    private OnPageChangedListener mOnPageChangedListener;
    /**
     * The view starts on the header page, with a scroll of 0.
     */
    private int mScreen = SCREEN_HEADER;
    private boolean mDragging;
    /**
     * mDownY is only used for the touch-slop test. mLastY gives each move its direction and
     * distance.
     */
    private float mDownY;
    private float mLastY;

    public TBLayout(Context context) {
        this(context, null);
    }

    public TBLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnPullListener(OnPullListener listener) {
        mOnPullListener = listener;
    }

    public void setOnContentChangeListener(OnPageChangedListener listener) {
        mOnPageChangedListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The view takes the spec sizes as they are and measures every child to exactly those
        // sizes.
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            // Child i covers i * height to (i + 1) * height; with height 1000, the second child
            // spans 1000 to 2000.
            getChildAt(i).layout(0, i * height, r - l, (i + 1) * height);
        }
        // After a size change, the scroll is realigned to the current page, but not mid-drag or
        // mid-slide, so the view does not jump.
        if (changed && !mDragging && (mAnimator == null || !mAnimator.isRunning())) {
            scrollTo(0, mScreen == SCREEN_FOOTER ? height : 0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = y;
                mLastY = y;
                mDragging = false;
                if (mAnimator != null) {
                    // A new touch stops a running slide at its current scroll position.
                    mAnimator.cancel();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging needs a pull listener and at least two children. The direction comes
                // from the last move, while the slop is measured from the down point.
                if (!mDragging && mOnPullListener != null && getChildCount() > 1 && Math.abs(y - mDownY) > mTouchSlop) {
                    boolean up = y < mLastY;
                    boolean down = y > mLastY;
                    if ((mScreen == SCREEN_HEADER && up && mOnPullListener.headerFootReached(ev))
                            || (mScreen == SCREEN_FOOTER && down && mOnPullListener.footerHeadReached(ev))) {
                        mDragging = true;
                        // A synthetic cancel ends the child's own scroll or click. From then on,
                        // moves are consumed here and never reach the child.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (mDragging) {
                    // A finger moving up by 30 px raises the scroll by 30. The clamp to 0..height
                    // keeps the view from scrolling past either page.
                    int target = (int) (getScrollY() + mLastY - y);
                    scrollTo(0, Math.max(0, Math.min(getHeight(), target)));
                    mLastY = y;
                    return true;
                }
                // Tracking continues while not dragging, so the next direction test compares
                // against the latest move.
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // The release is consumed because the child already received a cancel.
                    settle();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void settle() {
        int height = getHeight();
        int start = mScreen == SCREEN_FOOTER ? height : 0;
        // With height 1200 the threshold is 200: leaving the header page at scroll 250 goes to the
        // footer, while scroll 150 returns to the header.
        int screen = Math.abs(getScrollY() - start) > height / 6
                ? (mScreen == SCREEN_HEADER ? SCREEN_FOOTER : SCREEN_HEADER) : mScreen;
        int end = screen == SCREEN_FOOTER ? height : 0;
        // Slides from the current scroll to the chosen page in 300 ms, scrolling on each animation
        // frame.
        mAnimator = ValueAnimator.ofInt(getScrollY(), end).setDuration(300);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
        // mScreen and the listener update as soon as the slide starts, not when it ends, and only
        // when the page actually changes.
        if (screen != mScreen) {
            mScreen = screen;
            if (mOnPageChangedListener != null) {
                mOnPageChangedListener.onPageChanged(screen);
            }
        }
    }

    public interface OnPullListener {
        /**
         * Asked only on the header page during an upward move; footerHeadReached is asked only on
         * the footer page during a downward move.
         */
        boolean headerFootReached(MotionEvent ev);

        boolean footerHeadReached(MotionEvent ev);
    }

    public interface OnPageChangedListener {
        void onPageChanged(int screenType);
    }
}
