/*
 * Contract for recording screen views and categorized events with label and value.
 */
package com.quatetra.ekbicing.managers.trackers;

public interface EkTracker {

    void trackScreen(String screenId);

    void trackEvent(String category, String action, String label, Object value);
}
