/*
 * Logging hooks whose empty bodies make every call a no-op.
 */
package com.zalleren.android.ui.widget.waterfall;

public class DebugUtil {

    public static void LogDebug(String log) {
    }

    public static void i(String log) {
    }

}
