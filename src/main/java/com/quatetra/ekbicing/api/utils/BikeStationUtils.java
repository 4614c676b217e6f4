/*
 * Shared helpers for BikeStation implementations: the distance from a station to a location, and
 * widening a list of a concrete station type to List<BikeStation>.
 */
package com.quatetra.ekbicing.api.utils;

import android.location.Location;

import com.quatetra.ekbicing.model.BikeStation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BikeStationUtils {

    public static Float distanceTo(BikeStation station, Location location) {
        // Builds a throwaway Location at the station's coordinates so that Location.distanceTo
        // supplies the distance in meters; the provider name is only a label.
        Location auxLocation = new Location("this");
        auxLocation.setLatitude(station.getLatitude());
        auxLocation.setLongitude(station.getLongitude());
        return auxLocation.distanceTo(location);
    }

    /**
     * Copies into a new list because a List<T> cannot be passed as a List<BikeStation>. Order is
     * kept, and null input gives null.
     */
    public static <T extends BikeStation> List<BikeStation> upCastStations(Collection<T> stations) {
        final List<BikeStation> result;
        if (stations == null) {
            result = null;
        } else {
            result = new ArrayList<>(stations.size());
            for (T station : stations) {
                result.add(station);
            }
        }
        return result;
    }
}
