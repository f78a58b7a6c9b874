/*
 * Shows a countdown as separate day, hour, minute and second text views inside a horizontal
 * layout, using the groupbuy2 layout. The view is its own Runnable: setCountingMillSeconds stores
 * the remaining time and posts an immediate tick. Each tick takes off one second, splits the rest
 * into units, writes them out and reposts itself one second later. Ticking stops once less than a
 * second is left.
 */
package com.zalleren.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalleren.android.R;

public class GroupBuyCountingView extends LinearLayout implements Runnable {
    private TextView mDayTv;

    private TextView mHourTv;

    private TextView mMinTv;

    private TextView mSecTv;

    private LayoutInflater mInflater = null;

    /**
     * Remaining time in milliseconds. It is written by setCountingMillSeconds and lowered by 1000
     * on every tick.
     */
    private long mMillSeconds;

    private boolean mHasStarted = false;

    private Context mContext;

    public GroupBuyCountingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public GroupBuyCountingView(Context context) {
        super(context);
        initialize(context, null);
    }

    public GroupBuyCountingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        removeAllViews();
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.view_countingtime_groupbuy2, this);
        mDayTv = findViewById(R.id.groupbuy_counting_day);
        mHourTv = findViewById(R.id.groupbuy_counting_hour);
        mMinTv = findViewById(R.id.groupbuy_counting_min);
        mSecTv = findViewById(R.id.groupbuy_counting_sec);
    }

    public void run() {
        // Stops without refreshing the text, so the last values shown stay on screen. A negative
        // start value stops at once and shows nothing.
        if (mMillSeconds < 1000) {
            this.removeCallbacks(this);
            return;
        }

        // The second is taken off before display, so the first tick after setCountingMillSeconds
        // already shows one second less.
        mMillSeconds -= 1000;

        // Example: 90061000 ms becomes 90060000, which is 90060 s. That gives day 1, and the 3660
        // s left give hour 1, min 1, sec 0, shown as 1D 01 01 00.
        long day = (mMillSeconds / 1000) / (3600 * 24);
        long hour = ((mMillSeconds / 1000) - (3600 * 24) * day) / 3600;
        long min = ((mMillSeconds / 1000) - (3600 * 24) * day - 3600 * hour) / 60;
        long sec = (mMillSeconds / 1000) - (3600 * 24) * day - 3600 * hour - 60 * min;

        mDayTv.setText(day+"D");
        String hourstr = hour+"";
        // Pads values under 10 with a leading zero, so 5 shows as 05. Days are not padded.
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

        // Reposting makes a chain that repeats about once per second while the view's queue runs.
        this.postDelayed(this, 1 * 1000);
    }

    public void setCountingMillSeconds(long milliSeconds) {
        this.mMillSeconds = milliSeconds;
        // Cancelling first keeps only one tick chain alive when the time is set again.
        this.removeCallbacks(this);
        this.post(this);
    }
}
