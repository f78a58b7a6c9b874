/*
 * Shows a day, hour, minute and second countdown, using the plain groupbuy layout. It ticks by
 * posting itself to its own message queue. setCountingMillSeconds replaces the remaining time,
 * drops any pending tick and starts a new one at once. Each tick takes a second off before showing
 * the time, then reschedules itself one second later until under a second remains.
 */
package com.zalleren.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalleren.android.R;

public class GroupBuyDetailCountingView extends LinearLayout implements Runnable {
    private TextView mDayTv;

    private TextView mHourTv;

    private TextView mMinTv;

    private TextView mSecTv;

    private LayoutInflater mInflater = null;

    /**
     * Milliseconds left. Only run lowers this value, and only setCountingMillSeconds replaces it.
     */
    private long mMillSeconds;

    private boolean mHasStarted = false;

    private Context mContext;

    public GroupBuyDetailCountingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public GroupBuyDetailCountingView(Context context) {
        super(context);
        initialize(context, null);
    }

    public GroupBuyDetailCountingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        removeAllViews();
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.view_countingtime_groupbuy, this);
        mDayTv = findViewById(R.id.groupbuy_counting_day);
        mHourTv = findViewById(R.id.groupbuy_counting_hour);
        mMinTv = findViewById(R.id.groupbuy_counting_min);
        mSecTv = findViewById(R.id.groupbuy_counting_sec);
    }

    public void run() {
        // Under one second left, the chain ends and the text keeps its last values. For example,
        // 1500 shows 00 seconds once, and the next tick, at 500, stops.
        if (mMillSeconds < 1000) {
            this.removeCallbacks(this);
            return;
        }

        mMillSeconds -= 1000;

        // Integer division in whole seconds. Example: 3725000 ms minus 1000 gives 3724 s, which is
        // day 0, hour 1, min 2, sec 4, shown as 0D 01 02 04.
        long day = (mMillSeconds / 1000) / (3600 * 24);
        long hour = ((mMillSeconds / 1000) - (3600 * 24) * day) / 3600;
        long min = ((mMillSeconds / 1000) - (3600 * 24) * day - 3600 * hour) / 60;
        long sec = (mMillSeconds / 1000) - (3600 * 24) * day - 3600 * hour - 60 * min;

        mDayTv.setText(day+"D");
        String hourstr = hour+"";
        // A single digit gets a leading 0 so each field stays two characters wide. Days only get
        // the D suffix.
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

        // The next tick goes through the view's queue, so all text updates happen on the thread
        // that handles that queue.
        this.postDelayed(this, 1 * 1000);
    }

    public void setCountingMillSeconds(long milliSeconds) {
        // The new value takes effect at the immediate post, which displays it less one second.
        this.mMillSeconds = milliSeconds;
        this.removeCallbacks(this);
        this.post(this);
    }
}
