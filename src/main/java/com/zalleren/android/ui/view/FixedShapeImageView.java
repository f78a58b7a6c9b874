/*
 * Lets the ImageView measure its width as usual, then sets the height to that width times mScale,
 * rounded: width 300 at scale 1.34 gives height 402.
 */
package com.zalleren.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height follows its width times a scale: 1 is square, 1.34 a portrait rectangle.
 */
public class FixedShapeImageView extends ImageView {

    private float mScale = 1.0f;

    public FixedShapeImageView(Context context) {
        super(context);
    }

    public FixedShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScale(float scale) {
        // Zero, negative, infinite and NaN scales are ignored, and an unchanged scale skips the
        // relayout.
        if (scale > 0 && !Float.isInfinite(scale) && scale != mScale) {
            mScale = scale;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        setMeasuredDimension(width, Math.round(width * mScale));
    }
}
