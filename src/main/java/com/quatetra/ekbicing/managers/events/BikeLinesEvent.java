/*
 * Immutable message holding one boolean, set at construction and returned by showBikeLines().
 */
package com.quatetra.ekbicing.managers.events;

public class BikeLinesEvent {

    private final boolean mShowBikeLines;

    public BikeLinesEvent(boolean value) {
        mShowBikeLines = value;
    }

    public boolean showBikeLines() {
        return mShowBikeLines;
    }
}
