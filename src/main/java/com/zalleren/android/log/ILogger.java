package com.zalleren.android.log;

/**
 * A tagged logger; each level writes one message.
 */
public interface ILogger {
    void v(String msg);

    void d(String msg);

    void i(String msg);

    void w(String msg);

    void e(String msg);
}
