/*
 * Picks the bike station source for the configured city: Zaragoza uses the Bizi service, while
 * Barcelona and any other city use the Bicing service.
 */
package com.quatetra.ekbicing.api;

import android.content.Context;

import com.quatetra.ekbicing.api.bike.BicingBikeService;
import com.quatetra.ekbicing.api.bike.BikeApi;
import com.quatetra.ekbicing.api.bike.BiziBikeService;
import com.quatetra.ekbicing.api.bike.CacheBikeService;
import com.quatetra.ekbicing.api.bike.RestClient;
import com.quatetra.ekbicing.managers.CitiesManager;

public class ApiManager {
    /**
     * A new wrapper is made on each call, but the Retrofit service inside it is built once and
     * cached by RestClient.
     */
    public static BikeApi getBike() {
        BikeApi bikeApi;
        if (CitiesManager.isBarcelona()) {
            bikeApi = new BicingBikeService(RestClient.getBicing());
        } else if (CitiesManager.isZaragoza()) {
            bikeApi = new BiziBikeService(RestClient.getBizi());
        } else {
            bikeApi = new BicingBikeService(RestClient.getBicing());
        }
        return bikeApi;
    }

    public static BikeApi getBikeCache(final Context appContext) {
        return new CacheBikeService(appContext);
    }
}
