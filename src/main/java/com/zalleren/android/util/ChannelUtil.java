/*
 * Finds a distribution channel name by scanning the installed APK's zip entries for one whose name
 * starts with "META-INF/channel", taking the text after its first underscore and keeping it in a
 * static field.
 */
package com.zalleren.android.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtil {

    private static final String DEFAULT_CHANNEL = null;
    private static String mChannel;
    
    public static String getChannel(Context context) {
        return getChannel(context, DEFAULT_CHANNEL);
    }

    public static String getChannel(Context context, String defaultChannel) {
        // A non-empty cached value is returned at once; a null or empty result is stored too but
        // triggers a fresh scan on the next call, and defaultChannel is returned instead.
        if (TextUtils.isEmpty(mChannel)) {
            mChannel = getChannelFromApk(context, "channel");
            if(!TextUtils.isEmpty(mChannel)) {
                return mChannel;
            }
        } else {
            return mChannel;
        }
        return defaultChannel;
    }

    private static String getChannelFromApk(Context context, String channelPrefix) {
        System.currentTimeMillis();
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        String key = "META-INF/" + channelPrefix;
        String ret = "";
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // The first entry in zip order that starts with the key wins, so
                // "META-INF/channels_x" would also match.
                if (entryName.startsWith(key)) {
                    ret = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String channel = "";
        if(!TextUtils.isEmpty(ret)) {
            String[] split = ret.split("_");
            if (split != null && split.length >= 2) {
                // For "META-INF/channel_google_play" split[0] is "META-INF/channel", so the
                // channel is "google_play"; a name with no underscore leaves the channel as an
                // empty string.
                channel = ret.substring(split[0].length() + 1);
            }
            Log.d("ChannelUtil", "channel = " + channel);
        } else {
            channel = null;
        }
        return channel;
        
    }

}
