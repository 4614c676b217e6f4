// Stand-in for the Crashlytics crash-reporting service, which can't be reached here: each
// reported exception is written to the log under the tag "Crashlytics".
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.w(TAG, "Non-fatal exception reported", throwable);
    }
}
