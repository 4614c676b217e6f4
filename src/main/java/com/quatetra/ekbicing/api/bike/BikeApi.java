/*
 * Common contract for station sources, network or cache: a blocking fetch, a callback fetch that
 * reports Network or Internal errors, and a blocking store.
 */
package com.quatetra.ekbicing.api.bike;

import com.quatetra.ekbicing.model.BikeStation;

import java.util.List;

public interface BikeApi {
    List<BikeStation> getStationsSync();

    void getStations(final BikeCallback theCallback);

    void storeStationsSync(final List<BikeStation> bikeStations);

    interface BikeCallback {
        void onFailure(final BikeApiError networkError);

        void onSuccess(final List<BikeStation> bikeStations);
    }

    enum BikeApiError {
        Network, Internal
    }

}
