/*
 * Persists three map settings in a private preferences file and announces each write on a private
 * Otto bus as a typed event. The instance registers itself on that bus in its constructor, which
 * is what lets its @Produce methods answer each new subscriber with the stored map type and bike
 * lines values. Show electrics has no producer, so its current value has to be read with
 * getShowElectrics. Callers subscribe and unsubscribe through this class because the bus itself is
 * not exposed.
 */
package com.quatetra.ekbicing.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.GoogleMap;
import com.quatetra.ekbicing.managers.events.BikeLinesEvent;
import com.quatetra.ekbicing.managers.events.MapTypeEvent;
import com.quatetra.ekbicing.managers.events.ShowElectricsEvent;
import com.squareup.otto.Bus;
import com.squareup.otto.Produce;

/**
 * Keeps the user's map settings in shared preferences and posts each change on its bus; a
 * subscriber gets the current map type and bike lines values when it registers.
 */
public class SettingsManager {

    private static final String PREF_NAME = "SettingsManager";
    private static final String PREF_MAP_TYPE = "map_type";
    private static final String PREF_BIKE_LINES = "bike_lines";
    private static final String PREF_SHOW_ELECTRICS = "show_electrics";

    /**
     * Set by the constructor, so get returns null until one has been built and the latest one
     * after that.
     */
    private static SettingsManager mInstance;

    private final SharedPreferences mPrefs;
    /**
     * Otto's default Bus expects register, unregister and post to be called on the main thread.
     */
    private final Bus mBus = new Bus();

    public SettingsManager(Context appContext) {
        mPrefs = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        mBus.register(this);
        mInstance = this;
    }

    public static SettingsManager get() {
        return mInstance;
    }

    public void register(Object subscriber) {
        mBus.register(subscriber);
    }

    public void unRegister(Object subscriber) {
        mBus.unregister(subscriber);
    }

    @Produce
    public MapTypeEvent produceMapType() {
        return new MapTypeEvent(mPrefs.getInt(PREF_MAP_TYPE, GoogleMap.MAP_TYPE_NORMAL));
    }

    @Produce
    public BikeLinesEvent produceBikeLines() {
        return new BikeLinesEvent(mPrefs.getBoolean(PREF_BIKE_LINES, false));
    }

    public boolean getShowElectrics() {
        return mPrefs.getBoolean(PREF_SHOW_ELECTRICS, true);
    }

    public void setMapType(int mapType) {
        // apply updates the in-memory preferences at once and writes to disk later, so a producer
        // called right after this already reads the new value.
        mPrefs.edit().putInt(PREF_MAP_TYPE, mapType).apply();
        mBus.post(new MapTypeEvent(mapType));
    }

    public void setShowBikeLines(boolean show) {
        mPrefs.edit().putBoolean(PREF_BIKE_LINES, show).apply();
        mBus.post(new BikeLinesEvent(show));
    }

    public void setShowElectrics(boolean show) {
        mPrefs.edit().putBoolean(PREF_SHOW_ELECTRICS, show).apply();
        mBus.post(new ShowElectricsEvent(show));
    }
}
