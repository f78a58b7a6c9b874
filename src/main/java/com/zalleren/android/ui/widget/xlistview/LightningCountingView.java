/*
 * TextView that counts down once per second by posting itself as a Runnable. A setter turns its
 * target into mCountingTime through EndTime.getDiffTime, cancels any pending run and posts a new
 * one. run then subtracts 1000, shows the remainder and reposts until less than 1000 is left.
 */
package com.zalleren.android.ui.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zalleren.android.util.EndTime;
import com.zalleren.android.util.StringUtil;

public class LightningCountingView extends TextView implements Runnable {

    /**
     * Remaining time, reduced by 1000 on each tick, with ticks 1000 ms apart.
     */
    private long mCountingTime;
    private boolean mHasStarted = false;

    public LightningCountingView(Context context) {
        this(context, null);
    }

    public LightningCountingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public LightningCountingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void run() {
        // Example: 3500 shows 2500, 1500 and 500 on three ticks, then stops on the fourth without
        // changing the text.
        if (mCountingTime < 1000) {
            removeCallbacks(this);
        } else {
            mCountingTime -= 1000;
            setText("  " + EndTime.getShowTime(mCountingTime));
            postDelayed(this, 1000);
        }
    }

    public void setCountingSeconds(long seconds) {
        long diffSeconds = EndTime.getDiffTime(seconds);
        mCountingTime = diffSeconds;
        // Removing pending callbacks first keeps a single self-reposting chain; otherwise each
        // call would add another chain and the count would speed up.
        removeCallbacks(this);
        post(this);
    }
    
    public void setCountingSeconds(long lStartSeconds, long lEndSeconds) {
        long diffSeconds = EndTime.getDiffTime(lStartSeconds);
        
        // mHasStarted records which branch was taken: a negative diff for the start counts toward
        // the end, and any other value counts toward the start.
        if (diffSeconds < 0) {
            mHasStarted = true;
            setCountingSeconds(lEndSeconds);
        } else {
            mHasStarted = false;
            setCountingSeconds(lStartSeconds);
        }
    }
    
    public void setCountingSeconds(String strStartSeconds, String strEndSeconds) {
        if(StringUtil.isStringNull(strStartSeconds) || StringUtil.isStringNull(strEndSeconds)) {
            setVisibility(View.GONE);
        } else {
            // Non-numeric strings throw NumberFormatException here. Visibility is restored on
            // this path after an earlier hide.
            setVisibility(View.VISIBLE);
            long lStartTime = Long.parseLong(strStartSeconds);
            long lEndTime = Long.parseLong(strEndSeconds);
            setCountingSeconds(lStartTime, lEndTime);
        }
    }
}
