package com.zalleren.android.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Base of the loaders of the bundled lists in res/raw.
 */
public class ResourceInitUtil {

    /** Reads the stream as UTF-8 text and closes it; "" when it cannot be read. */
    protected String loadListFile(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            try {
                in.close();
            } catch (Exception e) {
                // nothing to do
            }
        }
    }
}
