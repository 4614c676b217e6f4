/*
 * Holds one station parsed from a JSON feed and exposes it through the BikeStation interface used
 * by the rest of the app. The nested deserializer builds each instance by reading every field as a
 * string and converting numeric ones with Integer.valueOf or Double.valueOf. Getters return the
 * stored values, except that the street is HTML-unescaped on read and the open and electric flags
 * are derived by comparing status and type with fixed codes. The hidden flag is not in the feed;
 * it starts false and is set later by whoever filters stations.
 */
package com.quatetra.ekbicing.api.bike.model;

import android.location.Location;
import android.text.TextUtils;

import com.quatetra.ekbicing.api.utils.BikeStationUtils;
import com.quatetra.ekbicing.model.BikeStation;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.unbescape.html.HtmlEscape;

public class BicingStation implements BikeStation {

    /**
     * Type value that marks a station as electric; isElectric compares mType with it exactly, so
     * case matters.
     */
    private static final String BIKE_ELECTRIC = "BIKE-ELECTRIC";
    private static final String BIKE = "BIKE";
    /**
     * Status code for an open station; any other status text makes isOpen return false.
     */
    private static final String OPEN_STATUS = "OPN";

    private int mStationId;
    private String mType;
    private double mLatitude;
    private double mLongitude;
    private String mStreet;
    private String mStreetNum;
    private int mHeight;
    private String mNearbyStations;
    private String mStatus;
    private int mFreeSlots;
    private int mBikes;
    /**
     * Not read from the feed, so it is false after deserialization until setHidden changes it.
     */
    private boolean mHidden;

    @Override
    public int getStationId() {
        return mStationId;
    }

    public String getType() {
        return mType;
    }

    @Override
    public double getLatitude() {
        return mLatitude;
    }

    @Override
    public double getLongitude() {
        return mLongitude;
    }

    public String getStreet() {
        // Unescaping runs on every call rather than at parse time, so mStreet keeps the raw feed
        // text; for example "Gran &amp; Via" is returned as "Gran & Via".
        return HtmlEscape.unescapeHtml(mStreet);
    }

    public String getStreetNum() {
        return mStreetNum;
    }

    public int getHeight() {
        return mHeight;
    }

    public String getNearbyStations() {
        return mNearbyStations;
    }

    public String getStatus() {
        return mStatus;
    }

    @Override
    public int getFreeSlots() {
        return mFreeSlots;
    }

    @Override
    public int getBikes() {
        return mBikes;
    }

    @Override
    public boolean isOpen() {
        return mStatus.equals(OPEN_STATUS);
    }

    @Override
    public String getFullAddress() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(getStreet());
        // The number is appended only when non-empty, so street "Gran Via" with number "12" gives
        // "Gran Via, 12", and with "" gives just "Gran Via".
        if (!TextUtils.isEmpty(mStreetNum)) {
            buffer.append(", ");
            buffer.append(mStreetNum);
        }
        return buffer.toString();
    }

    @Override
    public boolean isElectric() {
        return mType.equals(BIKE_ELECTRIC);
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

    public static class BicingStationDeserializer implements JsonDeserializer<BicingStation> {

        @Override
        public BicingStation deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            BicingStation result = new BicingStation();
            JsonObject jsonObj = json.getAsJsonObject();
            // Each value goes through getAsString and is then parsed, so the feed may carry
            // numbers either as JSON numbers or as strings; a missing key or non-numeric text
            // stops the parse with an exception.
            result.mStationId = Integer.valueOf(jsonObj.get("id").getAsString());
            result.mType = jsonObj.get("type").getAsString();
            result.mLatitude = Double.valueOf(jsonObj.get("latitude").getAsString());
            result.mLongitude = Double.valueOf(jsonObj.get("longitude").getAsString());
            result.mStreet = jsonObj.get("streetName").getAsString();
            result.mStreetNum = jsonObj.get("streetNumber").getAsString();
            result.mHeight = Integer.valueOf(jsonObj.get("altitude").getAsString());
            result.mFreeSlots = Integer.valueOf(jsonObj.get("slots").getAsString());
            result.mBikes = Integer.valueOf(jsonObj.get("bikes").getAsString());
            result.mNearbyStations = jsonObj.get("nearbyStations").getAsString();
            result.mStatus = jsonObj.get("status").getAsString();
            return result;
        }
    }

}
