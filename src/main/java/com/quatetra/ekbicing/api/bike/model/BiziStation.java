/*
 * Maps one station document whose JSON keys are given by SerializedName and adapts it to
 * BikeStation. The numeric id is derived lazily from the string id and cached. The cached id and
 * the hidden flag are transient, so Gson neither reads nor writes them. The full address is the
 * title, and electric is always false.
 */
package com.quatetra.ekbicing.api.bike.model;

import android.location.Location;

import com.quatetra.ekbicing.api.utils.BikeStationUtils;
import com.quatetra.ekbicing.managers.LogManager;
import com.quatetra.ekbicing.model.BikeStation;
import com.google.gson.annotations.SerializedName;

public class BiziStation implements BikeStation {

    /**
     * -1 means not yet derived; it stays -1 when id is null or cannot be parsed, so later calls
     * try the parse again.
     */
    private transient int stationId = -1;
    private String id;
    @SerializedName("coordenadas_p_0_coordinate")
    private double latitude;
    @SerializedName("coordenadas_p_1_coordinate")
    private double longitude;
    @SerializedName("bicisdisponibles_i")
    private int bikes;
    @SerializedName("anclajesdisponibles_i")
    private int freeSlots;
    @SerializedName("estado_t")
    private String status;
    private String title;
    private transient boolean mHidden = false;

    private static final String OPEN_STATUS = "OPN";

    @Override
    public int getStationId() {
        if (stationId == -1 && id != null) {
            try {
                // Strips the prefix before parsing, so "bizi-42" gives 42; any other leftover text
                // throws, is logged, and leaves -1.
                stationId = Integer.valueOf(id.replace("bizi-", ""));
            } catch (NumberFormatException e) {
                LogManager.logException(e);
            }
        }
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
        return status.equals(OPEN_STATUS);
    }

    @Override
    public String getFullAddress() {
        return title;
    }

    @Override
    public boolean isElectric() {
        return false;
    }

    @Override
    public boolean isHidden() {
        return mHidden;
    }

    @Override
    public void setHidden(boolean theHidden) {
        mHidden = theHidden;
    }

    @Override
    public Float distanceTo(Location location) {
        return BikeStationUtils.distanceTo(this, location);
    }
}
