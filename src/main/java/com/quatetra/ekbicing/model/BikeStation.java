/*
 * Read view of a bike-share station: position, bike and free slot counts, open and electric state,
 * distance to a location, plus one mutable hidden flag.
 */
package com.quatetra.ekbicing.model;

import android.location.Location;

public interface BikeStation {

    int getStationId();

    String getFullAddress();

    int getFreeSlots();

    int getBikes();

    double getLatitude();

    double getLongitude();

    boolean isOpen();

    boolean isElectric();

    Float distanceTo(Location location);

    boolean isHidden();

    void setHidden(boolean b);
}
