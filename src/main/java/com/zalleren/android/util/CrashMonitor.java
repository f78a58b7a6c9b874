/*
 * Installs a process-wide uncaught-exception handler that runs a pluggable crash callback, then
 * the handler that was previously installed, then reports to Firebase Crash and kills the process.
 * The first getSingleInstance call performs the installation, so the crash handler should be set
 * after that call and before any crash.
 */
package com.zalleren.android.util;

import com.google.firebase.crash.FirebaseCrash;

public class CrashMonitor implements java.lang.Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private ICrashHandler mCrashHandler;

    private static CrashMonitor sSingleInstance = null;

    private static final Object sSyncObject = new Object();

    private CrashMonitor() {
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Double-checked lazy creation under sSyncObject, so the constructor, and with it the handler
     * swap, runs once.
     */
    public static CrashMonitor getSingleInstance() {
        if (sSingleInstance == null) {
            synchronized (sSyncObject) {
                if (sSingleInstance == null)
                    sSingleInstance = new CrashMonitor();
            }
        }
        return sSingleInstance;
    }

    public void setCrashHandler(ICrashHandler crashHandler) {
        mCrashHandler = crashHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        try {
            // With no handler set this throws, the catch below swallows it, and none of the later
            // steps run.
            mCrashHandler.handleException(e);

            // Pass the exception on to the previous default handler.
            mDefaultHandler.uncaughtException(thread, e);

            // Runs only if the previous handler returns.
            FirebaseCrash.report(e);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        } catch (Throwable te) {
            // Errors while handling the crash are ignored.
        }

    }

    public interface ICrashHandler {
        boolean handleException(Throwable ex);
    }
}
