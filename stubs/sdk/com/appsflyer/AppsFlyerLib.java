// Stand-in for the AppsFlyer SDK's AppsFlyerLib: only the members the app calls; tracks nothing.
package com.appsflyer;

import android.content.Context;
import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

public final class AppsFlyerLib {
    private static final AppsFlyerLib sInstance = new AppsFlyerLib();

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return sInstance;
    }

    /** A device id that stays the same across runs, made from the build properties. */
    public String getUniquePsuedoID() {
        String device = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        return UUID.nameUUIDFromBytes(device.getBytes(StandardCharsets.UTF_8)).toString();
    }

    public void setCurrencyCode(String currencyCode) {
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
    }
}
