/*
 * Gson-serializable wrapper that turns a BikeStation list into CacheStation snapshots on
 * construction and hands them back typed as BikeStation.
 */
package com.quatetra.ekbicing.api.bike.model;

import com.quatetra.ekbicing.model.BikeStation;

import java.util.ArrayList;
import java.util.List;

public class CacheStations {

    private final List<CacheStation> stations = new ArrayList<>();

    /**
     * Each input station becomes a new CacheStation, in the same order.
     */
    public CacheStations(List<BikeStation> stations) {
        for (BikeStation station : stations) {
            this.stations.add(new CacheStation(station));
        }
    }

    public List<BikeStation> getStations() {
        final List<BikeStation> result;
        // Gson may create this object without running the field initializer, since there is no
        // no-argument constructor, so the field can be null when the JSON lacks it.
        if (stations == null) {
            result = null;
        } else {
            // A new list is built on each call, so callers can change it without altering the
            // stored stations.
            result = new ArrayList<>();
            for (CacheStation station : stations) {
                result.add(station);
            }
        }
        return result;
    }
}
