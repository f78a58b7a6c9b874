// Stand-in for Firebase Crash Reporting: only the member the app calls; logs locally instead of reporting.
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {
    private FirebaseCrash() {
    }

    public static void report(Throwable throwable) {
        Log.e("FirebaseCrash", "not reported", throwable);
    }
}
