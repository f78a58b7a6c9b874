/*
 * Drives a day, hour, minute and second countdown in the guide layout. The view is its own
 * Runnable and reposts itself every second. setCountingMillSeconds sets the remaining time and
 * restarts the chain, and each tick subtracts a second, splits the rest into units and updates the
 * four text views. Unlike the other countdown views, removeCallback lets callers pause ticking
 * without touching the stored time.
 */
package com.zalleren.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalleren.android.R;

public class GroupBuyGuideCountingView extends LinearLayout implements Runnable {
    private TextView mDayTv;

    private TextView mHourTv;

    private TextView mMinTv;

    private TextView mSecTv;

    private LayoutInflater mInflater = null;

    /**
     * Remaining milliseconds, shared between run and setCountingMillSeconds.
     */
    private long mMillSeconds;

    private boolean mHasStarted = false;

    private Context mContext;

    public GroupBuyGuideCountingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public GroupBuyGuideCountingView(Context context) {
        super(context);
        initialize(context, null);
    }

    public GroupBuyGuideCountingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        removeAllViews();
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.view_countingtime_guide, this);
        mDayTv = findViewById(R.id.groupbuy_counting_day);
        mHourTv = findViewById(R.id.groupbuy_counting_hour);
        mMinTv = findViewById(R.id.groupbuy_counting_min);
        mSecTv = findViewById(R.id.groupbuy_counting_sec);
    }

    public void run() {
        // Ending here leaves the fields at their last values. A value set below 1000 never updates
        // the display at all.
        if (mMillSeconds < 1000) {
            this.removeCallbacks(this);
            return;
        }

        // Subtraction comes before formatting, so a start of 61000 first shows 00 01 00 and not 01
        // 01.
        mMillSeconds -= 1000;

        // Example: 172801000 ms becomes 172800 s, which is exactly 2 days, so hour, min and sec
        // are all 0 and show as 2D 00 00 00.
        long day = (mMillSeconds / 1000) / (3600 * 24);
        long hour = ((mMillSeconds / 1000) - (3600 * 24) * day) / 3600;
        long min = ((mMillSeconds / 1000) - (3600 * 24) * day - 3600 * hour) / 60;
        long sec = (mMillSeconds / 1000) - (3600 * 24) * day - 3600 * hour - 60 * min;

        mDayTv.setText(day+"D");
        String hourstr = hour+"";
        // Values 0 to 9 are shown with a leading zero. Hours stay below 24 and minutes and seconds
        // below 60 after the subtraction above, so two digits suffice.
        if (hourstr.length() < 2) {
            hourstr = "0" + hourstr;
        }
        mHourTv.setText(hourstr);

        String minstr = min+"";
        if (minstr.length() < 2) {
            minstr = "0" + minstr;
        }
        mMinTv.setText(minstr);

        String secstr = sec+"";
        if (secstr.length() < 2) {
            secstr = "0" + secstr;
        }
        mSecTv.setText(secstr);

        // Schedules the next tick one second ahead, keeping the loop running until the guard above
        // ends it.
        this.postDelayed(this, 1 * 1000);
    }

    public void setCountingMillSeconds(long milliSeconds) {
        this.mMillSeconds = milliSeconds;
        // Drops a pending tick before posting, so repeated calls never run two chains at double
        // speed.
        this.removeCallbacks(this);
        this.post(this);
    }
    
    /**
     * Cancels the pending tick but keeps the remaining time. A later setCountingMillSeconds
     * restarts the countdown.
     */
    public void removeCallback() {
        this.removeCallbacks(this);
    }
}
