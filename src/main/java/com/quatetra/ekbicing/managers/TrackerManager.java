package com.quatetra.ekbicing.managers;

import android.content.Context;
import android.util.Log;

import com.quatetra.base.activity.EkActivity;
import com.quatetra.ekbicing.EkBicingApplication;
import com.quatetra.ekbicing.managers.trackers.EkTracker;

/**
 * Analytics stand-in: each screen and event is written to the log.
 */
public class TrackerManager implements EkTracker {

    private static final String TAG = "TrackerManager";

    public TrackerManager(Context appContext) {
    }

    /**
     * Reaches the application's tracker through the active activity; nothing is tracked without
     * one.
     */
    public static void event(String category, String action, String label, Object value) {
        EkActivity activity = EkActivity.getActive();
        if (activity != null) {
            ((EkBicingApplication) activity.getApplication()).getTrackerManager()
                    .trackEvent(category, action, label, value);
        }
    }

    @Override
    public void trackScreen(String screenId) {
        Log.i(TAG, "screen " + screenId);
    }

    @Override
    public void trackEvent(String category, String action, String label, Object value) {
        Log.i(TAG, "event " + category + " " + action + " " + label + " " + value);
    }
}
