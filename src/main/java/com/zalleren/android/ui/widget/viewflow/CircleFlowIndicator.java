/*
 * Draws mCount equal dots in a centred row. Dot mCurrent gets the active colour and the others get
 * the inactive one. show stores both values, and the view's size depends only on the count.
 */
package com.zalleren.android.ui.widget.viewflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zalleren.android.R;

/**
 * Row of dots under a {@link ViewFlow}, one per distinct view; the dot of the shown view is
 * filled brighter. The flow tells it the count and the current dot.
 */
public class CircleFlowIndicator extends View {

    private final Paint mActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint mInactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Radius and gap come from dimension resources, in pixels.
     */
    private final float mRadius;

    private final float mSpacing;

    private int mCount;

    private int mCurrent;

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivePaint.setColor(getResources().getColor(R.color.circle_flow_active));
        mInactivePaint.setColor(getResources().getColor(R.color.circle_flow_inactive));
        mRadius = getResources().getDimension(R.dimen.circle_flow_radius);
        mSpacing = getResources().getDimension(R.dimen.circle_flow_spacing);
    }

    void show(int count, int current) {
        boolean resize = count != mCount;
        mCount = count;
        mCurrent = current;
        // Only a new count changes the measured size, so layout is requested only then; a new
        // current dot needs just a redraw.
        if (resize) {
            requestLayout();
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is the dots plus the gaps between them: 3 dots of radius 4 with spacing 6 need
        // 3×8 + 2×6 = 36 pixels before padding. With no dots, only the padding is left.
        int width = (int) Math.ceil(mCount * 2 * mRadius + Math.max(0, mCount - 1) * mSpacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * mRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float rowWidth = mCount * 2 * mRadius + Math.max(0, mCount - 1) * mSpacing;
        int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // The row is centred in the space inside the padding, whatever width the parent granted.
        float left = getPaddingLeft() + (innerWidth - rowWidth) / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < mCount; i++) {
            float cx = left + mRadius + i * (2 * mRadius + mSpacing);
            // A current index outside 0 to mCount − 1 leaves every dot inactive.
            canvas.drawCircle(cx, cy, mRadius, i == mCurrent ? mActivePaint : mInactivePaint);
        }
    }
}
