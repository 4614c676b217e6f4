package com.quatetra.ekbicing.managers;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;

import com.quatetra.ekbicing.EkBicingApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's access to the system location service and the geocoder.
 */
public class LocationManager {

    private static final int MAX_QUERY_ADDRESSES = 3;

    private static LocationManager mInstance;

    private final Context mAppContext;

    /**
     * Location updates keep the providers running for the map's location layer, which reads the
     * fixes itself.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private LocationManager(Context appContext) {
        mAppContext = appContext;
    }

    public static void init(Context appContext) {
        mInstance = new LocationManager(appContext);
    }

    public static LocationManager get() {
        return mInstance;
    }

    /**
     * The maps services are the ones this app needs: false when the markers could not be set up.
     */
    public boolean checkServices(EkBicingApplication application) {
        return application.initMarkers();
    }

    /**
     * Called once the location permission is granted.
     */
    public void connect() {
        android.location.LocationManager system = systemService(mAppContext);
        try {
            for (String provider : system.getProviders(true)) {
                system.requestLocationUpdates(provider, 0, 0, mLocationListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            LogManager.logException(e);
        }
    }

    /**
     * Whether the system location service has the gps or the network provider enabled.
     */
    public static boolean isLocationEnabled() {
        android.location.LocationManager system = systemService(mInstance.mAppContext);
        return system.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
                || system.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Blocks on the geocoder, so it runs off the main thread (the search filter's thread).
     *
     * @return The addresses for the text; empty when there are none or on error
     */
    public List<Address> addressesForQuery(String query) {
        List<Address> addresses = null;
        try {
            addresses = new Geocoder(mAppContext).getFromLocationName(query, MAX_QUERY_ADDRESSES);
        } catch (Exception e) {
            LogManager.logException(e);
        }
        return addresses != null ? addresses : new ArrayList<Address>();
    }

    private static android.location.LocationManager systemService(Context context) {
        return (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
