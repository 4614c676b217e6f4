/*
 * Same BikeApi contract as the Bicing adapter, but backed by BiziService and its BiziResponse
 * body, whose stations are converted with BikeStationUtils. Failures give null from
 * getStationsSync or a BikeApiError in getStations, and storeStationsSync does nothing.
 */
package com.quatetra.ekbicing.api.bike;

import com.quatetra.ekbicing.api.bike.model.BiziResponse;
import com.quatetra.ekbicing.api.utils.BikeStationUtils;
import com.quatetra.ekbicing.managers.LogManager;
import com.quatetra.ekbicing.model.BikeStation;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BiziBikeService implements BikeApi {
    private BiziService mBiziService;

    public BiziBikeService(final BiziService biziService) {
        mBiziService = biziService;
    }

    @Override
    public List<BikeStation> getStationsSync() {
        // Each invocation builds its own Call, because a Retrofit Call cannot be executed twice.
        final Call<BiziResponse> stationsCall = mBiziService.getStations();
        try {
            final Response<BiziResponse> response = stationsCall.execute();
            // Both a null response and a null body, which Retrofit gives for non-successful HTTP
            // codes, lead to the null return.
            if (response != null && response.body() != null) {
                final List<BikeStation> stations =
                    BikeStationUtils.upCastStations(response.body().getStations());
                return stations;
            }
        } catch (IOException e) {
            // Only IOException is caught here. Runtime exceptions, for example from converting the
            // body, are not caught and reach the caller.
            LogManager.logException(e);
        }
        return null;
    }

    @Override
    public void getStations(final BikeCallback theCallback) {
        if (theCallback != null) {
            final Call<BiziResponse> stationsCall = mBiziService.getStations();
            stationsCall.enqueue(new Callback<BiziResponse>() {
                @Override
                public void onResponse(final Call<BiziResponse> call,
                                       final Response<BiziResponse> response) {
                    // A reply that arrived but has no usable body is reported as Internal, as
                    // opposed to Network for a request that failed.
                    if (response != null && response.body() != null) {
                        theCallback.onSuccess(
                            BikeStationUtils.upCastStations(response.body().getStations()));
                    } else {
                        theCallback.onFailure(BikeApiError.Internal);
                    }
                }

                @Override
                public void onFailure(final Call<BiziResponse> call, final Throwable t) {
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
