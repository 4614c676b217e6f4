/*
 * Keeps the last station list on the device as JSON in a private SharedPreferences file, wrapped
 * in a CacheStations object before Gson serializes it. storeStationsSync writes the list and
 * getStationsSync reads it back. Every instance uses the same file name and key, so separate
 * instances share one cache, and getStations never calls its callback.
 */
package com.quatetra.ekbicing.api.bike;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quatetra.ekbicing.api.bike.model.CacheStations;
import com.quatetra.ekbicing.managers.LogManager;
import com.quatetra.ekbicing.model.BikeStation;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

public class CacheBikeService implements BikeApi {
    private static final String PREF_NAME = "CacheBikeService";
    private static final String PREF_CACHED_STATIONS = "cached_stations";

    private final Context mAppContext;

    public CacheBikeService(final Context context) {
        mAppContext = context;
    }

    @Override
    public List<BikeStation> getStationsSync() {
        // Stays null when nothing is cached or reading fails, so callers get null instead of an
        // exception.
        List<BikeStation> bikeStations = null;
        try {
            String serializedInfo;
            SharedPreferences prefs = mAppContext.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
            serializedInfo = prefs.getString(PREF_CACHED_STATIONS, null);
            bikeStations = deserializeBikes(serializedInfo);
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.logException(e);
        }
        return bikeStations;
    }

    @Override
    public void getStations(final BikeCallback theCallback) {
        //NO OP
    }

    @Override
    public void storeStationsSync(final List<BikeStation> bikeStations) {
        try {

            // A null or empty list serializes to null, so nothing is written and the previously
            // cached stations remain.
            String bikeStationsJson = serializeBikes(bikeStations);
            if (bikeStationsJson != null) {
                SharedPreferences prefs = mAppContext.getSharedPreferences(PREF_NAME,
                    Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(PREF_CACHED_STATIONS, bikeStationsJson);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so a read right after this already sees the new list.
                editor.apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.logException(e);
        }
    }

    private List<BikeStation> deserializeBikes(final String serializedBikes) {

        // Covers both a missing key and an empty string. Malformed JSON makes Gson throw, and
        // getStationsSync catches and logs that.
        if (!TextUtils.isEmpty(serializedBikes)) {
            Gson gson = new GsonBuilder().create();
            final CacheStations cacheStations = gson.fromJson(serializedBikes, CacheStations.class);
            if (cacheStations != null) {
                return cacheStations.getStations();
            }
        }
        return null;
    }

    private String serializeBikes(final List<BikeStation> bikeStations) {
        String bikes = null;
        if (bikeStations != null && !bikeStations.isEmpty()) {
            CacheStations stations = new CacheStations(bikeStations);
            Gson gson = new GsonBuilder().create();
            bikes = gson.toJson(stations);
        }
        return bikes;
    }
}
