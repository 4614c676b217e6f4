/*
 * Returns per-city constants chosen by comparing BuildConfig.CITY_ID with two fixed ids. Any other
 * id gets the fallbacks: a (0, 0) center and empty strings. Electric stations exist only for id 1.
 */
package com.quatetra.ekbicing.managers;

import com.google.android.gms.maps.model.LatLng;
import com.quatetra.ekbicing.BuildConfig;

/**
 * Which city this build serves, by its BuildConfig.CITY_ID; every other value in this class depends
 * on these checks.
 */
public class CitiesManager {

    private static final int BICING_CITY_ID = 1;
    private static final int BIZI_CITY_ID = 2;

    public static LatLng defaultLatLng() {
        // The checks run in order, so with CITY_ID 2 the first test fails and the second picks the
        // Zaragoza values.
        return isBarcelona() ? new LatLng(41.3862903, 2.1703972)
                : (isZaragoza() ? new LatLng(41.6541578, -0.8758019) : new LatLng(0d, 0d));
    }

    public static String incidencesPhone() {
        return isBarcelona() ? "900315531"
                : isZaragoza() ? "902319931" : "";
    }

    public static String playstoreUrl() {
        return isBarcelona() ? "https://play.google.com/store/apps/details?id=com.quatetra.ekbicing"
                : isZaragoza() ? "https://play.google.com/store/apps/details?id=com.quatetra.ekbizi" : "";
    }

    public static boolean existElectrics() {
        return isBarcelona();
    }

    public static boolean isBarcelona() {
        return BuildConfig.CITY_ID == BICING_CITY_ID;
    }

    public static boolean isZaragoza() {
        return BuildConfig.CITY_ID == BIZI_CITY_ID;
    }
}
