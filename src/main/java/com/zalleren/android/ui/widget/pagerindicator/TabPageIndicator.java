/*
 * Keeps a horizontal row of text tabs in step with a ViewPager. The pager reports page changes to
 * this view, which marks the matching tab, scrolls it to the centre and passes each event on to
 * its own listener. A tab tap goes the other way and sets the pager's page. notifyDataSetChanged
 * reads the pager's adapter, so setViewPager has to be called first.
 */
package com.zalleren.android.ui.widget.pagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalleren.android.R;

/**
 * Row of tabs, one per page of a ViewPager, titled by the adapter's page titles. Tapping a tab
 * shows its page; the selected tab follows the pager and is scrolled into view. Page changes are
 * passed on to the listener given with {@link #setOnPageChangeListener}.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

    /**
     * Sole child of the scroll view; it holds the tab TextViews in adapter order.
     */
    private final LinearLayout mTabLayout;

    private ViewPager mViewPager;

    private ViewPager.OnPageChangeListener mListener;

    /**
     * Index of the tab last marked. It is kept when the tabs are rebuilt, clamped to the new
     * count.
     */
    private int mSelectedTabIndex;

    /**
     * Queued scroll to the selected tab, held so that a newer selection can cancel it.
     */
    private Runnable mTabSelector;

    private final OnClickListener mTabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the page index set when the tab was made. When the page changes, the
            // pager calls onPageSelected, which marks the tab.
            mViewPager.setCurrentItem((Integer) view.getTag());
        }
    };

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        mTabLayout = new LinearLayout(context);
        addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager view, int initialPosition) {
        if (mViewPager != null) {
            // Detaches from the previous pager so its page changes no longer move these tabs.
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        notifyDataSetChanged();
        mViewPager.setCurrentItem(initialPosition);
        // The tab is marked here directly, not only through onPageSelected from the pager.
        setCurrentTab(initialPosition);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    public int getSelectedTabIndex() {
        return mSelectedTabIndex;
    }

    /**
     * Rebuilds the tabs from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        mTabLayout.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        int padding = getResources().getDimensionPixelSize(R.dimen.tab_page_padding);
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setTag(i);
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(padding, 0, padding, 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tab_page_text_size));
            tab.setTextColor(getResources().getColorStateList(R.color.widget_tab_page_text));
            tab.setBackgroundResource(R.drawable.widget_tab_page_background);
            tab.setOnClickListener(mTabClickListener);
            // Weight 1 over WRAP_CONTENT widths gives each tab its text width plus an equal share
            // of any room left, since the viewport is filled.
            mTabLayout.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        // Keeps the old selection within the new count: index 5 with 3 tabs becomes 2. With no
        // tabs it becomes 0, and no tab is marked.
        setCurrentTab(Math.min(mSelectedTabIndex, Math.max(count - 1, 0)));
        requestLayout();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentTab(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    private void setCurrentTab(int index) {
        mSelectedTabIndex = index;
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            View tab = mTabLayout.getChildAt(i);
            tab.setSelected(i == index);
            if (i == index) {
                animateToTab(tab);
            }
        }
    }

    private void animateToTab(final View tab) {
        if (mTabSelector != null) {
            removeCallbacks(mTabSelector);
        }
        mTabSelector = new Runnable() {
            @Override
            public void run() {
                // Evaluated when the runnable runs, after layout, so the tab's left edge is known.
                // It centres the tab: left 500 and width 100 in a 400-wide view scroll to 500 −
                // 150 = 350.
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                mTabSelector = null;
            }
        };
        post(mTabSelector);
    }
}
