/*
 * Flat snapshot of any BikeStation, with every interface value stored as a plain field so the
 * object can be serialized with Gson. The copy constructor reads each value once through the
 * interface. Derived values such as isOpen, isElectric and the full address are therefore frozen
 * at copy time. After that only the hidden flag can change, through setHidden. Distance is
 * computed from the stored coordinates.
 */
package com.quatetra.ekbicing.api.bike.model;

import android.location.Location;

import com.quatetra.ekbicing.api.utils.BikeStationUtils;
import com.quatetra.ekbicing.model.BikeStation;

public class CacheStation implements BikeStation {

    private int stationId;
    private double latitude;
    private double longitude;
    private int freeSlots;
    private int bikes;
    private boolean isOpen;
    private boolean isElectric;
    private boolean isHidden;
    private String fullAddress;

    @SuppressWarnings("unused")
    // Needed by GSON, do not remove! DO NOT!
    public CacheStation() {
    }

    /**
     * Copies values rather than keeping a reference to the source, so later changes to the source
     * station, such as filtering resetting its hidden flag, do not reach this copy.
     */
    public CacheStation(BikeStation station) {
        stationId = station.getStationId();
        latitude = station.getLatitude();
        longitude = station.getLongitude();
        freeSlots = station.getFreeSlots();
        bikes = station.getBikes();
        isOpen = station.isOpen();
        isElectric = station.isElectric();
        isHidden = station.isHidden();
        fullAddress = station.getFullAddress();
    }

    @Override
    public int getStationId() {
        return stationId;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public int getFreeSlots() {
        return freeSlots;
    }

    @Override
    public int getBikes() {
        return bikes;
    }

    @Override
    public boolean isOpen() {
        return isOpen;
    }

    @Override
    public String getFullAddress() {
        return fullAddress;
    }

    @Override
    public boolean isElectric() {
        return isElectric;
    }

    @Override
    public boolean isHidden() {
        return isHidden;
    }

    @Override
    public void setHidden(boolean theHidden) {
        isHidden = theHidden;
    }

    @Override
    public Float distanceTo(Location location) {
        return BikeStationUtils.distanceTo(this, location);
    }
}
