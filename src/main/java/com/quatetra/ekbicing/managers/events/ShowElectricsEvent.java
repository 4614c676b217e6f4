/*
 * Immutable message holding one boolean, set at construction and returned by showElectrics().
 */
package com.quatetra.ekbicing.managers.events;

public class ShowElectricsEvent {

    private final boolean mShowElectrics;

    public ShowElectricsEvent(boolean value) {
        mShowElectrics = value;
    }

    public boolean showElectrics() {
        return mShowElectrics;
    }
}
