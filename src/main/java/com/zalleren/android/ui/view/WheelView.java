/*
 * Shows a string list inside a ScrollView whose single vertical LinearLayout holds one 40 dp
 * TextView per entry. setItems pads offset empty entries at each end so the first and last real
 * items can reach the middle row. After the finger lifts, mScrollCheck polls the scroll every 50
 * ms until it stops changing, then snaps, recolours through select and notifies the listener.
 * setOffset must come before setItems, because the padding is built there while onMeasure reads
 * the offset at measure time.
 */
package com.zalleren.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalleren.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel showing offset blank rows above and below the item in the middle. When a
 * scroll stops it snaps to the nearest item, highlights it and reports it with its index, which
 * counts the leading blank rows (with offset 1 the first item is index 1).
 */
public class WheelView extends ScrollView {

    private final LinearLayout mContainer;
    private final int mItemHeight;
    private final List<String> mItems = new ArrayList<String>();
    private int mOffset = 1;
    /**
     * This is an index into the padded list; with the default offset of 1, index 1 is the first
     * real item.
     */
    private int mSelectedIndex = 1;
    private OnWheelViewListener mOnWheelViewListener;
    /**
     * The value -1 guarantees at least one more poll after release, since no real scroll equals
     * it.
     */
    private int mLastScrollY = -1;

    private final Runnable mScrollCheck = new Runnable() {
        @Override
        public void run() {
            // The scroll is still moving, for example during a fling, so the check runs again 50
            // ms later.
            if (getScrollY() != mLastScrollY) {
                mLastScrollY = getScrollY();
                postDelayed(this, 50);
                return;
            }
            // Example: 80 px rows and scroll 170 give 2.125, rounded to 2. The wheel snaps to 160
            // and selects 2 + offset. The clamp stops at the last real item: 5 items with offset 1
            // allow up to 4.
            int position = Math.round(getScrollY() / (float) mItemHeight);
            position = Math.max(0, Math.min(mItems.size() - 2 * mOffset - 1, position));
            smoothScrollTo(0, position * mItemHeight);
            select(position + mOffset);
            // Guards against an index outside the list, as happens when no real items were set.
            if (mOnWheelViewListener != null && mSelectedIndex < mItems.size()) {
                mOnWheelViewListener.onSelected(mSelectedIndex, mItems.get(mSelectedIndex));
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        // Row height is fixed at 40 dp when the view is constructed.
        mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        addView(mContainer);
    }

    public void setOffset(int offset) {
        mOffset = offset;
    }

    public void setItems(List<String> items) {
        mItems.clear();
        for (int i = 0; i < mOffset; i++) {
            mItems.add("");
        }
        mItems.addAll(items);
        for (int i = 0; i < mOffset; i++) {
            mItems.add("");
        }
        mContainer.removeAllViews();
        for (String item : mItems) {
            TextView text = new TextView(getContext());
            text.setGravity(Gravity.CENTER);
            text.setTextSize(18);
            text.setText(item);
            mContainer.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mItemHeight));
        }
        // The previous selected index is kept and recoloured; otherwise every new row would show
        // the weak colour.
        select(mSelectedIndex);
        requestLayout();
    }

    public void setSeletion(int position) {
        final int p = position;
        // position counts real items from 0, so position 2 with offset 1 selects index 3. The
        // scroll is posted so it runs after layout, because ScrollView clamps scrollTo to the
        // content height. The listener is not called.
        select(p + mOffset);
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, p * mItemHeight);
            }
        });
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        mOnWheelViewListener = listener;
    }

    private void select(int index) {
        mSelectedIndex = index;
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            ((TextView) mContainer.getChildAt(i)).setTextColor(getResources().getColor(
                    i == index ? R.color.view_text_strong : R.color.view_text_weak));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is always exactly 2 * offset + 1 rows tall, for example 3 rows with offset 1,
        // whatever the parent asks for.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(mItemHeight * (2 * mOffset + 1), MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            mLastScrollY = -1;
            // Each release restarts polling from scratch instead of adding a second pending check.
            removeCallbacks(mScrollCheck);
            postDelayed(mScrollCheck, 50);
        }
        return handled;
    }

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }
}
