package com.quatetra.ekbicing.managers;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Logs caught failures and hands them to crash reporting.
 */
public class LogManager {

    private static final String TAG = "LogManager";

    public static void logException(Throwable e) {
        Log.e(TAG, "Caught exception", e);
        Crashlytics.logException(e);
    }
}
