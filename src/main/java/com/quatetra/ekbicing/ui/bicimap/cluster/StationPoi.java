package com.quatetra.ekbicing.ui.bicimap.cluster;

import com.quatetra.ekbicing.model.BikeStation;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * POI representation of an individual bike station
 */
public class StationPoi implements ClusterItem {

    /**
     * The station is kept whole so map code can reach its full data from a cluster item without a
     * lookup.
     */
    private final BikeStation mStation;
    private final LatLng mCoordinates;

    public StationPoi(BikeStation station) {
        mStation = station;

        // Pre-build this class to avoid doing that every time getPosition() is called
        mCoordinates = new LatLng(station.getLatitude(), station.getLongitude());
    }

    @Override
    public LatLng getPosition() {
        // Returns the same LatLng built in the constructor, so later changes to the station's
        // coordinates are not reflected here.
        return mCoordinates;
    }

    public BikeStation getStation() {
        return mStation;
    }
}
