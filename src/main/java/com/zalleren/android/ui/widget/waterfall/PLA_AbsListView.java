/*
 * Lays out the rows of a ListAdapter in one or more columns, scrolls them and recycles their
 * views. onLayout and every scroll go through fill: measureRows measures rows and places them with
 * place, recording each row's height, content top and column; clampScroll bounds mScrollOffset;
 * attachRows attaches the rows that intersect the view and scraps the rest by view type. Drags,
 * flings and smoothScrollToPosition all move the content only through scrollRows, which refills
 * and then notifies both listener kinds. Subclasses supply the rows, their ids and full-width
 * flags, and the column geometry that place relies on.
 */
package com.zalleren.android.ui.widget.waterfall;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Scrolling core of the waterfall list. Rows are measured in order; each one goes to the top of the
 * column that chooseColumn picks (header and footer rows span all columns). Only rows that
 * intersect the view are attached; scrolling moves them by offsetting, and rows that leave are
 * recycled by adapter view type.
 */
public abstract class PLA_AbsListView extends PLA_AdapterView<ListAdapter> {

    /**
     * onScrollStateChanged fires only when the state differs from the last one reported; onScroll
     * follows every layout, every scroll that moved the content and every jump to the top.
     */
    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        int SCROLL_STATE_FLING = 2;

        void onScrollStateChanged(PLA_AbsListView view, int scrollState);

        /** Positions count the header views; totalItemCount counts headers and footers too. */
        void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount);
    }

    /**
     * Like OnScrollListener, with dy the pixels the content moved up (negative when it moved down),
     * 0 after a layout, and Integer.MIN_VALUE when scrollToTopDirect jumped to the top.
     */
    public interface OnWaterfallScrollChangeListener {
        void onScrollStateChanged(PLA_AbsListView view, int scrollState);

        void onScrollChange(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount, int dy);

        void onScrollToTopDirectly();
    }

    /**
     * addScrapView casts a row's params to this type, so each row view must pass through
     * setRowViewType before it can be scrapped.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        /** Adapter view type of the row; negative for rows that are not recycled. */
        int viewType;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    private OnScrollListener mOnScrollListener;
    private OnWaterfallScrollChangeListener mOnScrollChangeListener;
    private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;

    /** Content pixels scrolled past the top. */
    private int mScrollOffset;
    /** Height, content top and column (-1: full width) of the first mMeasuredCount rows. */
    private int[] mHeights = new int[32];
    private int[] mTops = new int[32];
    private int[] mColumns = new int[32];
    /**
     * Reset to 0 on a resize or a data change, which makes every row be measured and placed again;
     * the arrays above grow by doubling, so they may be longer than this count.
     */
    private int mMeasuredCount;
    /**
     * Content bottom of each column after the rows placed so far; placeAll rebuilds it with
     * getColumnCount entries.
     */
    private int[] mColumnBottoms = new int[1];
    /**
     * Attached views keyed by row position; attachRows builds a new map on every fill.
     */
    private SparseArray<View> mActive = new SparseArray<View>();
    private final SparseArray<ArrayList<View>> mScrap = new SparseArray<ArrayList<View>>();
    /** Views a data change took off the list that are still in the window, until the fill is over. */
    private final ArrayList<View> mDetached = new ArrayList<View>();
    private boolean mDataChanged;
    /**
     * Set during fill so that adding, measuring and laying out rows does not request another
     * layout.
     */
    private boolean mBlockLayoutRequests;
    /**
     * Width and column width of the last layout; if either differs, onLayout throws away every
     * measured height.
     */
    private int mLastWidth;
    private int mLastColumnWidth;
    private int mFirstPosition;
    private int mVisibleCount;

    private final Scroller mScroller;
    /**
     * Both fling and smoothScrollToPosition start the scroller at 0; each frame scrolls by the
     * change from this value, e.g. 100 then 120 moves the rows up 20 pixels.
     */
    private int mLastScrollerY;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private float mDownY;
    private float mLastMotionY;
    private boolean mDragging;
    private View mPressedChild;
    private Drawable mSelector;

    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mScroller.computeScrollOffset()) {
                reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                return;
            }
            int y = mScroller.getCurrY();
            int dy = y - mLastScrollerY;
            mLastScrollerY = y;
            // Stops at either end of the content.
            if (scrollRows(dy) != dy) {
                mScroller.forceFinished(true);
                reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                return;
            }
            postOnAnimation(this);
        }
    };

    /**
     * Touch slop and fling velocities come from ViewConfiguration, already scaled to the screen
     * density.
     */
    public PLA_AbsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration conf = ViewConfiguration.get(context);
        mTouchSlop = conf.getScaledTouchSlop();
        mMinFlingVelocity = conf.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = conf.getScaledMaximumFlingVelocity();
        mScroller = new Scroller(context);
    }

    /** Rows: headers, adapter items, footers. */
    abstract int getRowCount();

    /** The bound view of a row, its view type set with setRowViewType. */
    abstract View obtainRow(int position);

    /**
     * Rows that return true get column -1 and start below the bottom of every column.
     */
    abstract boolean isFullWidth(int position);

    abstract long getRowId(int position);

    int getColumnCount() {
        return 1;
    }

    /**
     * Must return an index into columnBottoms, whose length is getColumnCount.
     */
    int chooseColumn(int[] columnBottoms) {
        return 0;
    }

    int getColumnWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    int getColumnLeft(int column) {
        return getPaddingLeft();
    }

    void dataChanged() {
        mDataChanged = true;
        requestLayout();
    }

    void clearScrap() {
        mScrap.clear();
    }

    /**
     * Returns the most recently scrapped view of that type and takes it out of the scrap, or null
     * when there is none.
     */
    View getScrapView(int viewType) {
        ArrayList<View> list = mScrap.get(viewType);
        return list == null || list.isEmpty() ? null : list.remove(list.size() - 1);
    }

    private void addScrapView(View view) {
        int type = ((LayoutParams) view.getLayoutParams()).viewType;
        if (type < 0) {
            return;
        }
        ArrayList<View> list = mScrap.get(type);
        if (list == null) {
            list = new ArrayList<View>();
            mScrap.put(type, list);
        }
        list.add(view);
    }

    /**
     * Keeps the view's params when they already have this type; otherwise wraps the existing
     * params, keeping their width and height, or uses MATCH_PARENT by WRAP_CONTENT when the view
     * has none.
     */
    void setRowViewType(View view, int viewType) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        LayoutParams lp;
        if (params instanceof LayoutParams) {
            lp = (LayoutParams) params;
        } else {
            lp = params == null ? new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT) : new LayoutParams(params);
            view.setLayoutParams(lp);
        }
        lp.viewType = viewType;
    }

    public void setOnScrollListener(OnScrollListener l) {
        mOnScrollListener = l;
    }

    public void setOnScrollChangeListener(OnWaterfallScrollChangeListener l) {
        mOnScrollChangeListener = l;
    }

    public void setSelector(int resID) {
        mSelector = ContextCompat.getDrawable(getContext(), resID);
        invalidate();
    }

    public int getListPaddingTop() {
        return getPaddingTop();
    }

    /** Position of the first visible row, header views included. */
    public int getFirstVisiblePositionWithHeaderCount() {
        return mFirstPosition;
    }

    /** Jumps to the top, then reports dy Integer.MIN_VALUE and onScrollToTopDirectly. */
    public void scrollToTopDirect() {
        // Stops a running fling first, so it cannot move the content off the top afterwards.
        stopScroll();
        mScrollOffset = 0;
        fill(false);
        reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
        notifyScroll(Integer.MIN_VALUE);
        if (mOnScrollChangeListener != null) {
            mOnScrollChangeListener.onScrollToTopDirectly();
        }
    }

    /** Scrolls until the row is at the top, or as far as the content allows. */
    public void smoothScrollToPosition(int position) {
        // A pending data change is applied first, so mTops describes the current rows.
        if (mDataChanged) {
            fill(false);
        }
        // Measures at least up to the target row; because held is null, every new view goes to the
        // scrap.
        measureRows(null, position);
        // A position past the last row is clamped: position 50 with 30 rows becomes 29; with no
        // rows it becomes -1 and nothing scrolls.
        position = Math.min(position, mMeasuredCount - 1);
        if (position < 0) {
            return;
        }
        stopScroll();
        mLastScrollerY = 0;
        // The distance is the row's content top minus the current offset: top 900 and offset 300
        // give a 600 pixel scroll, which ends early at the bottom of the content because
        // scrollRows then moves less than asked.
        mScroller.startScroll(0, 0, 0, mTops[position] - mScrollOffset);
        reportScrollState(OnScrollListener.SCROLL_STATE_FLING);
        postOnAnimation(mScrollRunnable);
    }

    @Override
    public void requestLayout() {
        if (!mBlockLayoutRequests) {
            super.requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Row heights depend on the width they were measured with, so a change in either width
        // discards all of them.
        boolean resized = getWidth() != mLastWidth || getColumnWidth() != mLastColumnWidth;
        mLastWidth = getWidth();
        mLastColumnWidth = getColumnWidth();
        if (resized) {
            mMeasuredCount = 0;
        } else if (!mDataChanged) {
            for (int i = 0; i < mActive.size(); i++) {
                View view = mActive.valueAt(i);
                measureRow(view, mActive.keyAt(i));
                mHeights[mActive.keyAt(i)] = rowHeight(view);
            }
        }
        placeAll();
        // relayout true lays out every attached row again rather than only offsetting it.
        fill(true);
        notifyScroll(0);
    }

    /**
     * A GONE row takes no vertical space.
     */
    private static int rowHeight(View view) {
        return view.getVisibility() == View.GONE ? 0 : view.getMeasuredHeight();
    }

    /**
     * Full-width rows get the whole width inside the padding, other rows the column width, clamped
     * to 0. The height is exact only for a positive fixed height in the params; otherwise it is
     * UNSPECIFIED and the row picks its own height.
     */
    private void measureRow(View view, int position) {
        int width = isFullWidth(position) ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getColumnWidth();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int widthSpec = getChildMeasureSpec(
                MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY), 0, lp.width);
        int heightSpec = lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
    }

    /**
     * Reads values[0], so the array must have at least one entry.
     */
    private static int maxOf(int[] values) {
        int max = values[0];
        for (int value : values) {
            max = Math.max(max, value);
        }
        return max;
    }

    /**
     * Where the next row would start, computed as place does but without changing any column
     * bottom.
     */
    private int nextTop(int position) {
        return isFullWidth(position) ? maxOf(mColumnBottoms)
                : mColumnBottoms[chooseColumn(mColumnBottoms)];
    }

    /**
     * With chooseColumn picking the shortest column and bottoms [300, 250], a 100 pixel column row
     * goes to column 1 at top 250, giving [300, 350]; a 50 pixel full-width row then starts at 350
     * and sets every bottom to 400.
     */
    private void place(int position) {
        int column = isFullWidth(position) ? -1 : chooseColumn(mColumnBottoms);
        int top = column < 0 ? maxOf(mColumnBottoms) : mColumnBottoms[column];
        int bottom = top + mHeights[position];
        if (column < 0) {
            Arrays.fill(mColumnBottoms, bottom);
        } else {
            mColumnBottoms[column] = bottom;
        }
        mTops[position] = top;
        mColumns[position] = column;
    }

    /**
     * Recomputes every measured row's top and column from its stored height, starting with all
     * columns at 0.
     */
    private void placeAll() {
        mColumnBottoms = new int[getColumnCount()];
        for (int p = 0; p < mMeasuredCount; p++) {
            place(p);
        }
    }

    /**
     * With top padding 10, content top 500 and offset 300, the row's view top is 210.
     */
    private int toViewY(int contentTop) {
        return getPaddingTop() + contentTop - mScrollOffset;
    }

    private boolean isRowVisible(int position) {
        int y = toViewY(mTops[position]);
        return y < getHeight() && y + mHeights[position] >= 0;
    }

    /**
     * Measures and places more rows until every column reaches below the view, and at least up to
     * untilPosition. New views of visible rows go to held (when given), the others to the scrap.
     */
    private void measureRows(SparseArray<View> held, int untilPosition) {
        int count = getRowCount();
        // Stops once every row is measured, or once the target row is measured and the next row
        // would start below the view; -1 forces no row.
        while (mMeasuredCount < count && (mMeasuredCount <= untilPosition
                || toViewY(nextTop(mMeasuredCount)) < getHeight())) {
            int p = mMeasuredCount;
            // An attached row keeps its view and no new one is obtained; that view stays with
            // mActive and is neither held nor scrapped.
            View view = mActive.get(p);
            boolean active = view != null;
            if (!active) {
                view = obtainRow(p);
            }
            measureRow(view, p);
            // The three arrays grow together when full, e.g. from 32 to 64 entries when row 32 is
            // measured.
            if (p == mHeights.length) {
                mHeights = Arrays.copyOf(mHeights, p * 2);
                mTops = Arrays.copyOf(mTops, p * 2);
                mColumns = Arrays.copyOf(mColumns, p * 2);
            }
            mHeights[p] = rowHeight(view);
            place(p);
            mMeasuredCount++;
            if (!active) {
                // New views of visible rows are held, so attachRows can attach them without
                // obtaining them again.
                if (held != null && isRowVisible(p)) {
                    held.put(p, view);
                } else {
                    addScrapView(view);
                }
            }
        }
    }

    /**
     * The bottom bound is known only once every row is measured: bottoms up to 2000, paddings 10
     * and 10 and height 800 allow at most 1220. The lower bound comes last, so content shorter
     * than the view stays at offset 0.
     */
    private void clampScroll() {
        if (mMeasuredCount >= getRowCount()) {
            int max = maxOf(mColumnBottoms) + getPaddingTop() + getPaddingBottom() - getHeight();
            mScrollOffset = Math.min(mScrollOffset, max);
        }
        mScrollOffset = Math.max(mScrollOffset, 0);
    }

    /**
     * Attaches the visible rows in position order and recycles the others. Returns true when a row
     * turned out to have another height than the one it was placed with.
     */
    private boolean attachRows(SparseArray<View> held, boolean relayout) {
        // Views found in the old map move to the new one; those left in it at the end leave the
        // window and go to the scrap.
        SparseArray<View> old = mActive;
        mActive = new SparseArray<View>();
        // Every child is detached so the visible rows attach again in position order.
        detachAllViewsFromParent();
        boolean heightChanged = false;
        int first = -1;
        int last = -1;
        // Rows past the current row count are skipped.
        int count = Math.min(mMeasuredCount, getRowCount());
        for (int p = 0; p < count; p++) {
            int top = toViewY(mTops[p]);
            // Tops never decrease with the position, since each row goes to the shortest column.
            if (top >= getHeight()) {
                break;
            }
            // Rows that end above the view are skipped.
            if (top + mHeights[p] < 0) {
                continue;
            }
            View view = old.get(p);
            boolean layout = relayout;
            // A view that was already attached is laid out again only if it asked for a layout;
            // otherwise it is just moved by the scroll.
            if (view != null) {
                old.remove(p);
                attachViewToParent(view, -1, view.getLayoutParams());
                if (view.isLayoutRequested()) {
                    measureRow(view, p);
                    layout = true;
                }
            } else {
                view = held.get(p);
                if (view != null) {
                    held.remove(p);
                } else {
                    view = obtainRow(p);
                }
                // A view that a data change detached is still in the window, so it is attached
                // again rather than added.
                if (mDetached.remove(view)) {
                    attachViewToParent(view, -1, view.getLayoutParams());
                } else {
                    addViewInLayout(view, -1, view.getLayoutParams(), true);
                }
                // Measured again once attached, as ListView does: a ViewPager adds its pages only in a window.
                measureRow(view, p);
                layout = true;
            }
            mActive.put(p, view);
            // A height other than the one the row was placed with moves every row after it, so
            // fill must place the rows again.
            if (rowHeight(view) != mHeights[p]) {
                mHeights[p] = rowHeight(view);
                heightChanged = true;
            }
            if (layout) {
                // Full-width rows (column -1) start at the left padding.
                int left = mColumns[p] < 0 ? getPaddingLeft() : getColumnLeft(mColumns[p]);
                view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
            } else {
                // Moves the view by the difference between its new top and its current top.
                view.offsetTopAndBottom(top - view.getTop());
            }
            if (first < 0) {
                first = p;
            }
            last = p;
        }
        for (int i = 0; i < old.size(); i++) {
            removeDetachedView(old.valueAt(i), false);
            addScrapView(old.valueAt(i));
        }
        // Held views that were not attached also go to the scrap, and held is emptied for the next
        // pass.
        for (int i = 0; i < held.size(); i++) {
            addScrapView(held.valueAt(i));
        }
        held.clear();
        // With no row visible, the first position is 0 and the count is 0.
        mFirstPosition = Math.max(first, 0);
        mVisibleCount = first < 0 ? 0 : last - first + 1;
        return heightChanged;
    }

    /**
     * relayout false only offsets the attached rows that do not need a layout; a data change or a
     * changed height turns it on.
     */
    private void fill(boolean relayout) {
        mBlockLayoutRequests = true;
        try {
            if (mDataChanged) {
                mDataChanged = false;
                detachAllViewsFromParent();
                // Scrapped last position first: rows, obtained in order, take back their own views.
                // They stay in the window until the fill is over, as a ListView's do, so a view that
                // comes back keeps what it had pending (a tap's click, for one).
                for (int i = mActive.size() - 1; i >= 0; i--) {
                    mDetached.add(mActive.valueAt(i));
                    addScrapView(mActive.valueAt(i));
                }
                mActive.clear();
                mMeasuredCount = 0;
                placeAll();
                relayout = true;
            }
            SparseArray<View> held = new SparseArray<View>();
            // A changed row height moves the rows after it: place them again and repeat.
            for (int pass = 0; pass < 4; pass++) {
                // After the fourth pass the rows are placed again, but their views keep that
                // pass's positions until the next fill.
                measureRows(held, -1);
                clampScroll();
                if (!attachRows(held, relayout)) {
                    break;
                }
                placeAll();
                relayout = true;
            }
        } finally {
            for (View view : mDetached) {
                removeDetachedView(view, false);
            }
            mDetached.clear();
            mBlockLayoutRequests = false;
        }
        invalidate();
    }

    /** Scrolls the part of a row that a view asks for (a focus, a request to be seen) into sight. */
    @Override
    public boolean requestChildRectangleOnScreen(View child, Rect rect, boolean immediate) {
        // top is how far the rect starts below the top padding edge, below how far it ends past
        // the bottom edge: with an 800 pixel view, no padding, child top 700 and a rect from 0 to
        // 200, top is 700, below is 100 and the content moves up 100. A rect above the view gives
        // a negative top and scrolls down; for a rect taller than the view the min keeps its top
        // in sight.
        int top = child.getTop() + rect.top - getPaddingTop();
        int below = child.getTop() + rect.bottom - (getHeight() - getPaddingBottom());
        int dy = below > 0 ? Math.min(below, top) : Math.min(top, 0);
        return dy != 0 && scrollRows(dy) != 0;
    }

    /** Moves the content up by dy (down when negative); returns how far it moved. */
    private int scrollRows(int dy) {
        // clampScroll inside fill may cut the move short, so the result can be smaller than dy,
        // and 0 at either end; listeners hear only of moves that happened.
        int old = mScrollOffset;
        mScrollOffset += dy;
        fill(false);
        int moved = mScrollOffset - old;
        if (moved != 0) {
            notifyScroll(moved);
        }
        return moved;
    }

    private void notifyScroll(int dy) {
        int total = getRowCount();
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(this, mFirstPosition, mVisibleCount, total);
        }
        if (mOnScrollChangeListener != null) {
            mOnScrollChangeListener.onScrollChange(this, mFirstPosition, mVisibleCount, total, dy);
        }
    }

    private void reportScrollState(int state) {
        if (state == mScrollState) {
            return;
        }
        mScrollState = state;
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(this, state);
        }
        if (mOnScrollChangeListener != null) {
            mOnScrollChangeListener.onScrollStateChanged(this, state);
        }
    }

    private void stopScroll() {
        removeCallbacks(mScrollRunnable);
        mScroller.forceFinished(true);
    }

    /**
     * Stops a fling so the runnable no longer runs, and leaves the listeners at the idle state.
     */
    @Override
    protected void onDetachedFromWindow() {
        stopScroll();
        reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The tracker is obtained lazily and cleared at each down; endTouch recycles it, and the
        // next event obtains a new one.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mVelocityTracker.clear();
        }
        mVelocityTracker.addMovement(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Takes the gesture from the rows once the finger passes the touch slop, or at once on a
        // down that caught a fling.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    startDrag(ev.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endTouch();
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(ev);
                // A down that caught a fling presses no row.
                setPressedChild(mDragging ? null : childAt(ev.getX(), ev.getY()));
                break;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
                    startDrag(y);
                }
                if (mDragging) {
                    // Positive when the finger moves up, which moves the content up. Only the
                    // whole pixels are taken off mLastMotionY, so a fraction carries over: from
                    // 100.0 to 94.6 scrolls 5 and leaves 95.0. The requested dy is taken off even
                    // when scrollRows moved less.
                    int dy = (int) (mLastMotionY - y);
                    if (dy != 0) {
                        scrollRows(dy);
                        mLastMotionY -= dy;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    // Velocity in pixels per second, capped at the maximum and negated, so a swipe
                    // up gives a positive value that moves the content up; the fling is unbounded
                    // and the runnable stops it at either end.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    int velocity = (int) -mVelocityTracker.getYVelocity();
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        mLastScrollerY = 0;
                        mScroller.fling(0, 0, 0, velocity, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
                        reportScrollState(OnScrollListener.SCROLL_STATE_FLING);
                        postOnAnimation(mScrollRunnable);
                    } else {
                        reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                    }
                } else if (mPressedChild != null) {
                    // The click goes to the pressed view's current row; if a fill scrapped the
                    // view meanwhile, there is no click.
                    int index = mActive.indexOfValue(mPressedChild);
                    if (index >= 0) {
                        int position = mActive.keyAt(index);
                        performItemClick(mPressedChild, position, getRowId(position));
                    }
                }
                endTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    reportScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                }
                endTouch();
                break;
        }
        return true;
    }

    /** A touch during a fling stops it and starts dragging at once. */
    private void touchDown(MotionEvent ev) {
        mDownY = ev.getY();
        mLastMotionY = mDownY;
        // Both the intercept and the touch handler see the down event of a gesture.
        mDragging |= !mScroller.isFinished();
        stopScroll();
        if (mDragging) {
            reportScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        }
    }

    /**
     * mLastMotionY starts at the current y, so the scroll does not jump by the slop distance;
     * parents are asked not to intercept the rest of the gesture.
     */
    private void startDrag(float y) {
        mDragging = true;
        mLastMotionY = y;
        setPressedChild(null);
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        reportScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
    }

    private void endTouch() {
        mDragging = false;
        setPressedChild(null);
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private View childAt(float x, float y) {
        // Checks the last attached child first, since it is drawn on top.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop()
                    && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    private void setPressedChild(View child) {
        if (mPressedChild != null) {
            mPressedChild.setPressed(false);
        }
        mPressedChild = child;
        if (child != null) {
            child.setPressed(true);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The selector is drawn before the children, so it shows behind the pressed row.
        if (mSelector != null && mPressedChild != null) {
            mSelector.setBounds(mPressedChild.getLeft(), mPressedChild.getTop(),
                    mPressedChild.getRight(), mPressedChild.getBottom());
            mSelector.setState(PRESSED_STATE_SET);
            mSelector.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }
}
