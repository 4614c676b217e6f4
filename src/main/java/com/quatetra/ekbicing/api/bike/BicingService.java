/*
 * Retrofit endpoint for GET v2/stations, resolved against the Bicing base URL set in RestClient.
 */
package com.quatetra.ekbicing.api.bike;

import com.quatetra.ekbicing.api.bike.model.BicingStations;

import retrofit2.Call;
import retrofit2.http.GET;

public interface BicingService {
    @GET("v2/stations")
    Call<BicingStations> getStations();
}
