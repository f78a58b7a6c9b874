package com.zalleren.android.util;

/**
 * String checks.
 */
public class StringUtil {

    /** True for null, blank text and the literal "null" that some server fields carry. */
    public static boolean isStringNull(String s) {
        return s == null || s.trim().length() == 0 || "null".equalsIgnoreCase(s.trim());
    }
}
