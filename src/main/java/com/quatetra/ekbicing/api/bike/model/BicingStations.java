/*
 * Gson target for the station list and its update time; both fields are only read through the
 * getters.
 */
package com.quatetra.ekbicing.api.bike.model;

import java.util.List;

public class BicingStations {

    private List<BicingStation> stations;
    private long updateTime;

    public List<BicingStation> getStations() {
        return stations;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
