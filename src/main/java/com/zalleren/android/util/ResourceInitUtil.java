package com.zalleren.android.util;

import java.io.InputStream;

/**
 * Base of the loaders of the bundled lists in res/raw.
 */
public class ResourceInitUtil {

    /** Reads the stream as UTF-8 text and closes it; "" when it cannot be read. */
    protected String loadListFile(InputStream in) {
        try {
            return FileUtil.readStreamToString(in);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
