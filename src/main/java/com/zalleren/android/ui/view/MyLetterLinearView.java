/*
 * Fills itself with 26 equal-height letter views from A to Z and turns touches on them into letter
 * callbacks. onTouchEvent maps the touch's Y to a child index. mTouchedIndex suppresses repeats,
 * so each letter is reported once until the finger reaches another letter or lifts.
 * releaseResource drops the listener so later touches report nothing.
 */
package com.zalleren.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.ui.activity.CountrySelectActivity.OnTouchLetterChangeListener;

/**
 * Vertical A-Z index. Touching or sliding over it reports each newly touched letter and its index;
 * lifting the finger reports onTouchLetterUp.
 */
public class MyLetterLinearView extends LinearLayout {

    private OnTouchLetterChangeListener mListener;
    private int mTouchedIndex = -1;

    public MyLetterLinearView(Context context) {
        super(context);
        init(context);
    }

    public MyLetterLinearView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        for (char c = 'A'; c <= 'Z'; c++) {
            TextView letter = new TextView(context);
            letter.setText(String.valueOf(c));
            letter.setGravity(Gravity.CENTER);
            letter.setTextSize(11);
            letter.setTextColor(getResources().getColor(R.color.view_text_weak));
            // Height 0 with weight 1 shares the column height equally among the 26 letters.
            addView(letter, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    public void setOnTouchLetterChangeListener(OnTouchLetterChangeListener listener) {
        mListener = listener;
    }

    public void releaseResource() {
        mListener = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int count = getChildCount();
                // Example: height 520 and y 130 give 130 * 26 / 520 = 6, the letter G. Touches
                // above or below the view clamp to A or Z, and max(1, height) avoids dividing by
                // zero before layout.
                int index = Math.max(0, Math.min(count - 1, (int) (event.getY() * count / Math.max(1, getHeight()))));
                if (index != mTouchedIndex) {
                    mTouchedIndex = index;
                    if (mListener != null) {
                        mListener.onTouchLetterChange(((TextView) getChildAt(index)).getText().toString(), index);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting the index means the next press reports its letter even if it is the
                // one just released.
                mTouchedIndex = -1;
                if (mListener != null) {
                    mListener.onTouchLetterUp();
                }
                return true;
            default:
                // Every event is consumed, so the whole gesture stays with this view.
                return true;
        }
    }
}
