/*
 * Wraps android.util.Log in ILogger objects bound to one tag. Each getLogger call creates a new
 * logger, and each level maps to the Log method of the same letter.
 */
package com.zalleren.android.log;

import android.util.Log;

/**
 * Hands out loggers that write through android.util.Log under the given tag.
 */
public final class LoggerFactory {

    private LoggerFactory() {
    }

    /**
     * String.valueOf turns a null message into the text "null", so Log never gets a null message.
     */
    public static ILogger getLogger(final String tag) {
        return new ILogger() {
            @Override
            public void v(String msg) {
                Log.v(tag, String.valueOf(msg));
            }

            @Override
            public void d(String msg) {
                Log.d(tag, String.valueOf(msg));
            }

            @Override
            public void i(String msg) {
                Log.i(tag, String.valueOf(msg));
            }

            @Override
            public void w(String msg) {
                Log.w(tag, String.valueOf(msg));
            }

            @Override
            public void e(String msg) {
                Log.e(tag, String.valueOf(msg));
            }
        };
    }
}
