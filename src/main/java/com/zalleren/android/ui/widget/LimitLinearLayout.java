/*
 * Caps the size a LinearLayout is offered: each measure spec is narrowed by its limit before the
 * normal LinearLayout measuring runs, so the children are laid out within the cap.
 */
package com.zalleren.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that grows no wider and no taller than its limits; a limit of -1 means none.
 */
public class LimitLinearLayout extends LinearLayout {

    private int mMaxWidth = -1;
    private int mMaxHeight = -1;

    public LimitLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxWidth(int maxWidth) {
        mMaxWidth = maxWidth;
        requestLayout();
    }

    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(limit(widthMeasureSpec, mMaxWidth), limit(heightMeasureSpec, mMaxHeight));
    }

    /**
     * A max of zero or below leaves the spec untouched. An UNSPECIFIED spec becomes AT_MOST max.
     * Otherwise the mode stays and the size is the smaller of the two, so EXACTLY 500 with a max
     * of 300 becomes EXACTLY 300.
     */
    private static int limit(int spec, int max) {
        if (max <= 0) {
            return spec;
        }
        int mode = MeasureSpec.getMode(spec);
        if (mode == MeasureSpec.UNSPECIFIED) {
            return MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
        }
        return MeasureSpec.makeMeasureSpec(Math.min(MeasureSpec.getSize(spec), max), mode);
    }
}
