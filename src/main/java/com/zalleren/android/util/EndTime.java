/*
 * Time helpers for timed sales and countdown displays. They check whether epoch-millisecond start
 * and end strings bracket the current time, measure remaining time, format millisecond spans as
 * day and hh:mm:ss text, and drive a once-per-second countdown. The countdown pairs CountdownBean,
 * which holds the remaining milliseconds and the views to update, with MyHandler, which ticks it.
 * Both are inner classes, so they are created through an EndTime instance.
 */
package com.zalleren.android.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class EndTime {

    /**
     * Parses begin as epoch milliseconds and is true once that instant has passed. A non-numeric
     * string throws NumberFormatException to the caller, and null gives false.
     */
    public static boolean isLightningSaleBegin(String begin) {
        if (begin != null) {
            long beginTime = Long.parseLong(begin);
            long beginDiff = getDiffTime(beginTime);
            return beginDiff < 0;
        }
        return false;
    }

    /**
     * True while the end instant is still in the future; null gives false.
     */
    public static boolean isLightningSaleEnd(String end) {
        if (end != null) {
            long endTime = Long.parseLong(end);
            long endDiff = getDiffTime(endTime);
            return endDiff > 0;
        }
        return false;
    }

    public static boolean isLightningOngoing(String begin, String end) {
        boolean isBegin = isLightningSaleBegin(begin);
        boolean isEnd = isLightningSaleEnd(end);
        return isBegin && isEnd;
    }

    /**
     * Positive when the given epoch-millisecond instant is ahead of the device clock, negative
     * when it has passed.
     */
    public static long getDiffTime(long endTime) {
        long diff;
        long currentTime = System.currentTimeMillis();

        diff = endTime - currentTime;
        return diff;
    }

    /**
     * Returns milliseconds from now until time, where time is read as a wall-clock value in the
     * America/Los_Angeles zone. The current instant is rendered as Los Angeles wall-clock text,
     * and both strings are then parsed in the device's default zone, so the zone offset cancels.
     * Example: if time is one hour ahead of the current Los Angeles clock, the result is
     * 3,600,000. Any parse failure returns 0.
     */
    @SuppressLint("SimpleDateFormat")
    public static long getTime(String time) {
        long diff = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat ss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
       	TimeZone timeZone_NY = TimeZone.getTimeZone("America/Los_Angeles");
       	SimpleDateFormat sdfm_main = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ",Locale.US);
       	sdfm_main.setTimeZone(timeZone_NY);
       	Date date_main = new Date(System.currentTimeMillis());
       	// The pattern leaves a trailing space in this text; StrToDate stops parsing after the
       	// seconds field, so the space is ignored.
       	String str_main = sdfm_main.format(date_main);
       	date_main = StrToDate(str_main);
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
        try {
            diff = sdf.parse(time).getTime() - date_main.getTime();
        } catch (Exception e) {
        }
        return diff;
    }

    /**
     * Pads one-character values with a leading zero, so "7" becomes "07"; longer strings pass
     * through.
     */
    private static String timeStrFormat(String str) {
        switch (str.length()) {
            case 1:
                str = "0" + str;
        }
        return str;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default zone and returns null if the text cannot be
     * parsed.
     */
    @SuppressLint("SimpleDateFormat")
	public static Date StrToDate(String str) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = format.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Splits a millisecond span into whole days, hours, minutes and seconds, dropping leftover
     * milliseconds. Example: 90,061,000 ms is 90,061 s, giving 1 day with 3,661 s left, then 1
     * hour with 61 s left, then 1 minute and 1 second, so the text is "1 day 01:01:01". With zero
     * days only "hh:mm:ss" is shown.
     */
    public static String getShowTime(long diff){
        String dateTimes;
        long day = diff / 1000 / (24 * 60 * 60);
        long hour = (diff / 1000 - day * 24 * 60 * 60) / (60 * 60);
        long minute = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60) / 60;
        long second = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - minute * 60);
        String hourStr = timeStrFormat(Long.toString(hour));
        String minuteStr = timeStrFormat(Long.toString(minute));
        String secondStr = timeStrFormat(Long.toString(second));
        if (day == 0) {
            dateTimes = hourStr + ":" + minuteStr + ":" + secondStr;
        } else if (day == 1) {
            dateTimes = day + " day" + " " + hourStr + ":" + minuteStr + ":" + secondStr;
        } else {
            dateTimes = day + " days" + " " + hourStr + ":" + minuteStr + ":" + secondStr;
        }
        return dateTimes;
    }

    /**
     * Same split as getShowTime, but returns only the padded hour, minute and second strings in
     * that order and drops the days, so 90,061,000 ms gives "01", "01", "01".
     */
    public static List<String> getShowTimes(long diff){
        List<String> dateTimes = new ArrayList<String>();
        long day = diff / 1000 / (24 * 60 * 60);
        long hour = (diff / 1000 - day * 24 * 60 * 60) / (60 * 60);
        long minute = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60) / 60;
        long second = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - minute * 60);
        String hourStr = timeStrFormat(Long.toString(hour));
        String minuteStr = timeStrFormat(Long.toString(minute));
        String secondStr = timeStrFormat(Long.toString(second));
        dateTimes.add(hourStr);
        dateTimes.add(minuteStr);
        dateTimes.add(secondStr);
        return dateTimes;
    }

    /**
     * Holds the state for one countdown. seconds is a millisecond count, and isTimeTvs chooses
     * between one TextView showing the full text and a list whose views take the hour, minute and
     * second parts by index.
     */
    public class CountdownBean {

        TextView timeTv;
        List<TextView> timeTvs;
        boolean isTimeTvs = false;
        Long seconds;

        public Long getSeconds() {
            return seconds;
        }

        public void setSeconds(Long seconds) {
            this.seconds = seconds;
        }

        public void setIsTimeTvs(boolean istimeTvs) {
            this.isTimeTvs = istimeTvs;
        }

        public TextView getTimeTv() {
            return timeTv;
        }
        public List<TextView> getTimeTvs() {
            return timeTvs;
        }

        public void setTimeTv(TextView timeTv) {
            this.timeTv = timeTv;
        }

        public void setTimeTvs(List<TextView> timeTvs) {
            this.timeTvs = timeTvs;
        }

    }

    /**
     * Counts a CountdownBean down by 1000 ms for each message whose what is 1, re-posting itself
     * every second until under 1000 ms remain; it then shows zero and stops. The bean is weakly
     * held, so once it is collected a pending message does nothing and the loop ends. A caller
     * starts the countdown by sending the first what-1 message.
     */
    public class MyHandler extends Handler {
        private WeakReference<CountdownBean> countdownbean;

        public MyHandler(CountdownBean mCountdownbean) {
            this.countdownbean = new WeakReference<CountdownBean>(mCountdownbean);
        }

        @Override
        public void handleMessage(Message msg) {
            CountdownBean countdown = countdownbean.get();
            if (countdown != null) {
                switch (msg.what) {
                    case 1:
                        boolean isContinue = true;
                        CountdownBean bean = countdown;
                        Long seconds = bean.getSeconds();
                        // seconds must be set before the first tick, since a null value fails here
                        // on unboxing. Below one second the display snaps to zero and no further
                        // message is posted.
                        if (seconds < 1000) {
                            isContinue = false;
                            seconds = 0L;
                            bean.setSeconds(seconds);
                            if (bean.isTimeTvs) {
                                // The list may hold at most three views, because getShowTimes
                                // yields three strings.
                                for (int i=0; i < bean.timeTvs.size(); i++) {
                                    List<String> ts = getShowTimes(seconds);
                                    bean.getTimeTvs().get(i).setText(ts.get(i));
                                }
                            }else{
                                bean.getTimeTv().setText(getShowTime(seconds));
                            }
                        } else {
                            seconds = seconds - 1000;
                            bean.setSeconds(seconds);
                            if (bean.isTimeTvs) {
                                for (int i=0; i < bean.timeTvs.size(); i++) {
                                    List<String> ts = getShowTimes(seconds);
                                    bean.getTimeTvs().get(i).setText(ts.get(i));
                                }
                            }else{
                                bean.getTimeTv().setText(getShowTime(seconds));
                            }
                        }
                        if (isContinue) {
                            Message message = obtainMessage(1);
                            sendMessageDelayed(message, 1000);
                        }
                        break;
                }
            }
            super.handleMessage(msg);
        }
    }
}
