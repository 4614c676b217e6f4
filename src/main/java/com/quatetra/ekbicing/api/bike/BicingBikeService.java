/*
 * Adapts the Retrofit BicingService to BikeApi, converting the response into BikeStation objects
 * through BikeStationUtils. getStationsSync blocks and signals failure by returning null,
 * getStations reports through a BikeCallback, and storing is not supported.
 */
package com.quatetra.ekbicing.api.bike;

import com.quatetra.ekbicing.api.bike.model.BicingStations;
import com.quatetra.ekbicing.api.utils.BikeStationUtils;
import com.quatetra.ekbicing.managers.LogManager;
import com.quatetra.ekbicing.model.BikeStation;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BicingBikeService implements BikeApi {

    private BicingService mBicingService;

    public BicingBikeService(final BicingService bicingService) {
        mBicingService = bicingService;
    }

    @Override
    public List<BikeStation> getStationsSync() {
        // A fresh Call is created for every request, since a Retrofit Call can be executed only
        // once.
        final Call<BicingStations> stationsCall = mBicingService.getStations();
        try {
            // execute blocks the calling thread until the server answers, so this method belongs
            // off the main thread.
            final Response<BicingStations> response = stationsCall.execute();
            // A response without a body, as Retrofit gives for a non-successful HTTP status, falls
            // through to the null return just like an IOException.
            if (response != null && response.body() != null) {
                final List<BikeStation> stations =
                    BikeStationUtils.upCastStations(response.body().getStations());
                return stations;
            }
        } catch (IOException e) {
            LogManager.logException(e);
        }
        return null;
    }

    @Override
    public void getStations(final BikeCallback theCallback) {
        // With a null callback no request is made at all.
        if (theCallback != null) {
            final Call<BicingStations> stationsCall = mBicingService.getStations();
            stationsCall.enqueue(new Callback<BicingStations>() {
                @Override
                public void onResponse(final Call<BicingStations> call,
                                       final Response<BicingStations> response) {
                    if (response != null && response.body() != null) {
                        theCallback.onSuccess(
                            BikeStationUtils.upCastStations(response.body().getStations()));
                    } else {
                        theCallback.onFailure(BikeApiError.Internal);
                    }
                }

                @Override
                public void onFailure(final Call<BicingStations> call, final Throwable t) {
                    // Retrofit calls onFailure when the server cannot be reached or the response
                    // cannot be converted, so both cases arrive as Network.
                    theCallback.onFailure(BikeApiError.Network);
                }
            });
        }

    }

    @Override
    public void storeStationsSync(final List<BikeStation> bikeStations) {
        //no-op
    }
}
