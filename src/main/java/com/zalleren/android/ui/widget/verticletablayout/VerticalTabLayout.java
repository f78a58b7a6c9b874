/*
 * Builds one LitbTabView per adapter position in a vertical strip inside the scroll view and
 * tracks the index of the checked one. Taps go through setTabSelected. It unchecks the old tab,
 * checks the new one and posts a scroll that centres it. It then calls each listener, telling a
 * new selection apart from a tap on the tab already checked.
 */
package com.zalleren.android.ui.widget.verticletablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical, scrolling column of tabs made from a {@link TabAdapter}. One tab is checked at a
 * time; tapping a tab or {@link #setTabSelected(int)} checks it, scrolls it into view and tells
 * the listeners.
 */
public class VerticalTabLayout extends ScrollView {

    private final LinearLayout mTabStrip;

    private final List<OnTabSelectedListener> mListeners = new ArrayList<OnTabSelectedListener>();

    /**
     * -1 while there are no tabs; otherwise the index of the checked child of mTabStrip.
     */
    private int mSelectedIndex = -1;

    private final OnClickListener mTabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tab's index in the strip matches the adapter position it was made for.
            setTabSelected(mTabStrip.indexOfChild(v));
        }
    };

    public VerticalTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setVerticalScrollBarEnabled(false);
        mTabStrip = new LinearLayout(context);
        mTabStrip.setOrientation(LinearLayout.VERTICAL);
        addView(mTabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Replaces the tabs with one per adapter position; the first is checked.
     */
    public void setTabAdapter(TabAdapter adapter) {
        mTabStrip.removeAllViews();
        mSelectedIndex = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            LitbTabView tab = new LitbTabView(getContext());
            tab.setTitle(adapter.getTitle(i));
            tab.setTabBackground(adapter.getBackground(i));
            tab.setOnClickListener(mTabClickListener);
            mTabStrip.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // The first tab is checked directly, so listeners are not told about this initial choice.
        if (mTabStrip.getChildCount() > 0) {
            mSelectedIndex = 0;
            ((TabView) mTabStrip.getChildAt(0)).setChecked(true);
        }
        scrollTo(0, 0);
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    public void setTabSelected(int position) {
        // Positions outside the strip are ignored, and no listener is called.
        if (position < 0 || position >= mTabStrip.getChildCount()) {
            return;
        }
        final TabView tab = (TabView) mTabStrip.getChildAt(position);
        boolean reselected = position == mSelectedIndex;
        if (!reselected) {
            if (mSelectedIndex >= 0 && mSelectedIndex < mTabStrip.getChildCount()) {
                ((TabView) mTabStrip.getChildAt(mSelectedIndex)).setChecked(false);
            }
            tab.setChecked(true);
            mSelectedIndex = position;
            // Posted so that the scroll reads the tab's position after layout. For example, top
            // 400 and height 100 in a 600-high view scroll to 400 − 250 = 150.
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(0, tab.getTop() - (getHeight() - tab.getHeight()) / 2);
                }
            });
        }
        // Iterating over a copy lets a listener add listeners during its callback without
        // disturbing the loop.
        for (OnTabSelectedListener listener : new ArrayList<OnTabSelectedListener>(mListeners)) {
            // A tap on the checked tab changes nothing and only reports onTabReselected.
            if (reselected) {
                listener.onTabReselected(tab, position);
            } else {
                listener.onTabSelected(tab, position);
            }
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(TabView tab, int position);

        void onTabReselected(TabView tab, int position);
    }
}
