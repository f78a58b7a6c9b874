/*
 * Wraps the default SharedPreferences with typed load and save calls that fall back to the
 * application context when given null. Saves use a synchronous commit, except asyncSaveString.
 * File helpers read asset text and streams, and write Properties files through a temporary file
 * and a rename.
 */
package com.zalleren.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The app's preference store (the default SharedPreferences) and a few file helpers. Missing
 * values read as "" (strings), -1 (ints), 0 (longs) or the given default; saving a null string
 * removes the key.
 */
public class FileUtil {

    private static SharedPreferences prefs(Context context) {
        // Every load and save overload goes through here, so null is accepted wherever a Context
        // parameter appears.
        return PreferenceManager.getDefaultSharedPreferences(context != null ? context : AppUtil.getAppContext());
    }

    public static String loadString(String key) {
        return loadString(null, key);
    }

    public static String loadString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void saveString(String key, String value) {
        saveString(null, key, value);
    }

    public static void saveString(Context context, String key, String value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // A null value removes the key, so the next loadString returns "". handleSessionKey relies
        // on this to sign out.
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        // commit() writes to disk before returning, blocking the calling thread.
        editor.commit();
    }

    /** Like saveString, but written to disk in the background. */
    public static void asyncSaveString(String key, String value) {
        // apply() returns at once; the new value is readable from the preferences immediately,
        // while the disk write happens later.
        prefs(null).edit().putString(key, value).apply();
    }

    public static int loadInt(String key) {
        return loadInt(null, key, -1);
    }

    public static int loadInt(Context context, String key) {
        return loadInt(context, key, -1);
    }

    public static int loadInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static void saveInt(String key, int value) {
        saveInt(null, key, value);
    }

    public static void saveInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public static long loadLong(Context context, String key) {
        // A missing long reads as 0, the same value cancelAlarm stores, so 0 stands for no alarm
        // time.
        return prefs(context).getLong(key, 0);
    }

    public static void saveLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }

    public static boolean loadBoolean(String key, boolean defaultValue) {
        return loadBoolean(null, key, defaultValue);
    }

    public static boolean loadBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void saveBoolean(String key, boolean value) {
        saveBoolean(null, key, value);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static void clearValue(String key) {
        prefs(null).edit().remove(key).commit();
    }

    /** The text (UTF-8) of a file in assets/, or null when it cannot be read. */
    public static String readAssetsFileToString(String fileName) {
        try {
            return readStreamToString(AppUtil.getAppContext().getAssets().open(fileName));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Reads the stream as UTF-8 text and closes it. */
    static String readStreamToString(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // Decoding once at the end keeps a multi-byte UTF-8 character whole when it is split
            // across two 4096-byte reads.
            return out.toString("UTF-8");
        } finally {
            // The stream is closed even when reading throws, so callers hand over ownership of it.
            close(in);
        }
    }

    /** The properties kept in the file at path; empty when the file is missing or unreadable. */
    public static Properties readFileProperties(String path) {
        Properties p = new Properties();
        File file = new File(path);
        // A missing file gives the same empty Properties as an unreadable one.
        if (!file.exists()) {
            return p;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            p.load(in);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(in);
        }
        return p;
    }

    public static void writeFileProperties(String path, Properties p) {
        File file = new File(path);
        // Writing to path + ".tmp" and renaming means a failed write leaves the existing file at
        // path unchanged.
        File tmp = new File(path + ".tmp");
        OutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            p.store(out, null);
            // Closed before the rename so all bytes are written; nulling out keeps the finally
            // block from closing it twice.
            out.close();
            out = null;
            // renameTo reports failure by returning false, so it is turned into an exception to
            // reach the cleanup in catch.
            if (!tmp.renameTo(file)) {
                throw new IOException("could not replace " + path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            close(out);
            out = null;
            // On any failure the partial temporary file is removed.
            tmp.delete();
        } finally {
            close(out);
        }
    }

    /** Closes the stream, if any, ignoring a failure to close. */
    public static void close(java.io.Closeable c) {
        // A null stream is allowed, so callers can pass one that was never opened, such as when
        // the FileInputStream constructor threw.
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                // nothing to do
            }
        }
    }
}
