package com.zalleren.android.ui.widget.waterfall;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.zalleren.android.R;

/**
 * Waterfall list whose items fill columns (2 unless the layout sets waterfallColumnCount), each
 * item going to the shortest column. Header and footer views span all columns.
 */
public class MultiColumnListView extends PLA_ListView {
    private int mColumnCount = 2;
    private int mColumnPaddingRight;

    public MultiColumnListView(Context context) {
        this(context, null);
    }

    public MultiColumnListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiColumnListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiColumnListView,
                    defStyle, 0);
            mColumnCount = Math.max(1,
                    a.getInt(R.styleable.MultiColumnListView_waterfallColumnCount, mColumnCount));
            a.recycle();
        }
    }

    /**
     * Space in pixels right of each column but the last one, i.e. between columns.
     */
    public void setColumnPaddingRight(int columnPaddingRight) {
        mColumnPaddingRight = columnPaddingRight;
        requestLayout();
    }

    /**
     * Index of the column whose bottom is smallest; the leftmost one on a tie.
     */
    public static int getShortestColumn(int[] columnBottoms) {
        int shortest = 0;
        for (int i = 1; i < columnBottoms.length; i++) {
            if (columnBottoms[i] < columnBottoms[shortest]) {
                shortest = i;
            }
        }
        return shortest;
    }

    @Override
    int getColumnCount() {
        return mColumnCount;
    }

    @Override
    int chooseColumn(int[] columnBottoms) {
        return getShortestColumn(columnBottoms);
    }

    @Override
    int getColumnWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()
                - mColumnPaddingRight * (mColumnCount - 1)) / mColumnCount;
    }

    @Override
    int getColumnLeft(int column) {
        return getPaddingLeft() + column * (getColumnWidth() + mColumnPaddingRight);
    }
}
