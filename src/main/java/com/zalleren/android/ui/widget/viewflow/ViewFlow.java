package com.zalleren.android.ui.widget.viewflow;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import java.util.LinkedList;

/**
 * Horizontal flow of the views of an {@link Adapter}, one screen at a time, built on ViewPager.
 * The side buffer is the number of views kept on each side of the shown one, and also the number
 * of distinct views the {@link CircleFlowIndicator} marks (an endless adapter repeats them: the
 * indicator shows position modulo the side buffer). With the auto-flow timer on, the next view
 * comes every few seconds while the user is not dragging. Without an EXACTLY height it is as tall
 * as its tallest view.
 */
public class ViewFlow extends ViewPager {

    private static final long AUTO_FLOW_INTERVAL = 4000;

    private Adapter mAdapter;

    private final FlowPagerAdapter mPagerAdapter = new FlowPagerAdapter();

    private int mSideBuffer = 2;

    private CircleFlowIndicator mIndicator;

    private boolean mAutoFlow;

    private int mScrollState = SCROLL_STATE_IDLE;

    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mPagerAdapter.notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            mPagerAdapter.notifyDataSetChanged();
        }
    };

    private final Runnable mAutoFlowRunnable = new Runnable() {
        @Override
        public void run() {
            if (mScrollState == SCROLL_STATE_IDLE && getCurrentItem() + 1 < mPagerAdapter.getCount()) {
                setCurrentItem(getCurrentItem() + 1, true);
            }
            postDelayed(this, AUTO_FLOW_INTERVAL);
        }
    };

    public ViewFlow(Context context) {
        super(context);
        init();
    }

    public ViewFlow(Context context, int sideBuffer) {
        super(context);
        init();
        setSideBuffer(sideBuffer);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOffscreenPageLimit(mSideBuffer);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mScrollState = state;
            }
        });
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        setAdapter(mPagerAdapter);
        updateIndicator();
    }

    public void setSideBuffer(int sideBuffer) {
        mSideBuffer = Math.max(1, sideBuffer);
        setOffscreenPageLimit(mSideBuffer);
        updateIndicator();
    }

    public void setFlowIndicator(CircleFlowIndicator indicator) {
        mIndicator = indicator;
        updateIndicator();
    }

    public void setSelection(int position) {
        setCurrentItem(position, false);
        updateIndicator();
    }

    public void startAutoFlowTimer() {
        mAutoFlow = true;
        removeCallbacks(mAutoFlowRunnable);
        postDelayed(mAutoFlowRunnable, AUTO_FLOW_INTERVAL);
    }

    public void stopAutoFlowTimer() {
        mAutoFlow = false;
        removeCallbacks(mAutoFlowRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoFlow) {
            startAutoFlowTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mAutoFlowRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // The first pass adds the pages; the height is then that of the tallest.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int height = 0;
            int childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void updateIndicator() {
        if (mIndicator != null) {
            mIndicator.show(mSideBuffer, getCurrentItem() % mSideBuffer);
        }
    }

    /**
     * Hands the adapter's views to ViewPager, reusing views of pages that left the buffer.
     */
    private class FlowPagerAdapter extends PagerAdapter {

        private final LinkedList<View> mRecycled = new LinkedList<View>();

        @Override
        public int getCount() {
            return mAdapter == null ? 0 : mAdapter.getCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mAdapter.getView(position, mRecycled.poll(), container);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            mRecycled.add((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
