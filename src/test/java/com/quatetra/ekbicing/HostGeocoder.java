/*
 * Stands in for the platform geocoder in Robolectric tests: every lookup, by place or by name,
 * answers from the static ANSWER list that each test fills.
 */
package com.quatetra.ekbicing;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** The host's geocoder: the test gives its answer, for places and for names alike. */
@Implements(Geocoder.class)
public class HostGeocoder {

    static final List<Address> ANSWER = new ArrayList<>();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // Copies at most maxResults entries, so asking for two of four addresses gives two, and a
        // caller cannot change ANSWER through the result.
        return new ArrayList<>(ANSWER.subList(0, Math.min(maxResults, ANSWER.size())));
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        return getFromLocation(0, 0, maxResults);
    }
}
