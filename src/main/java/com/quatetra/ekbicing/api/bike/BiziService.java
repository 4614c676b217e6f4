/*
 * Retrofit endpoint with a fixed query string, resolved against the Bizi base URL set in
 * RestClient.
 */
package com.quatetra.ekbicing.api.bike;

import com.quatetra.ekbicing.api.bike.model.BiziResponse;

import retrofit2.Call;
import retrofit2.http.GET;

public interface BiziService {
    @GET("select?q=category:Bizi&rows=10000&wt=json") Call<BiziResponse> getStations();
}
