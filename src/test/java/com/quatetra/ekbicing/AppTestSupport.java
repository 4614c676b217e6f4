package com.quatetra.ekbicing;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.quatetra.ekbicing.ui.MainActivity;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Lets the app run: the main looper's clock moves on while the network and background threads
 * work for real.
 */
public class AppTestSupport {

    private static final int STEP_MS = 50;

    /** Starts the launcher activity as a user who had granted the location permission. */
    public static MainActivity startGranted() {
        grantLocation();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A server that plays the bike web services: the app reaches it as its HTTP proxy. */
    public static MockWebServer startProxy() throws Exception {
        MockWebServer server = new MockWebServer();
        QueueDispatcher answers = new QueueDispatcher();
        // Once the enqueued answers are used up, the service fails
        answers.setFailFast(new MockResponse().setResponseCode(503));
        server.setDispatcher(answers);
        server.start();
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    public static void stopProxy(MockWebServer server) throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    /** A Bizi answer; each station is {id, title, bikes, free slots, status, latitude, longitude}. */
    public static String bizi(Object[]... stations) {
        StringBuilder docs = new StringBuilder();
        for (Object[] s : stations) {
            docs.append(docs.length() > 0 ? "," : "").append(String.format(java.util.Locale.US,
                    "{\"id\":\"%s\",\"title\":\"%s\",\"bicisdisponibles_i\":%d,\"anclajesdisponibles_i\":%d,"
                            + "\"estado_t\":\"%s\",\"coordenadas_p_0_coordinate\":%s,\"coordenadas_p_1_coordinate\":%s}",
                    s[0], s[1], s[2], s[3], s[4], s[5], s[6]));
        }
        return "{\"response\":{\"docs\":[" + docs + "]}}";
    }

    /**
     * As at a next start: the station cache holds these stations, each {id, address, latitude,
     * longitude, electric}, and the station manager is made anew from it.
     */
    public static void nextStartWithCache(Object[]... stations) {
        StringBuilder json = new StringBuilder();
        for (Object[] s : stations) {
            json.append(json.length() > 0 ? "," : "").append(String.format(java.util.Locale.US,
                    "{\"stationId\":%d,\"fullAddress\":\"%s\",\"latitude\":%s,\"longitude\":%s,\"isElectric\":%s,"
                            + "\"isOpen\":true,\"bikes\":5,\"freeSlots\":5}", s[0], s[1], s[2], s[3], s[4]));
        }
        RuntimeEnvironment.getApplication().getSharedPreferences("CacheBikeService", Context.MODE_PRIVATE).edit()
                .putString("cached_stations", "{\"stations\":[" + json + "]}").commit();
        ReflectionHelpers.setField(RuntimeEnvironment.getApplication(), "mBiciStationManager", null);
    }

    public static void setLocationOn(boolean on) {
        LocationManager system = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(system).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    public static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The GoogleMap of the map screen's SupportMapFragment. */
    public static GoogleMap map(MainActivity activity) {
        Fragment stationsMap = activity.getSupportFragmentManager().findFragmentById(R.id.main_map_fragment);
        SupportMapFragment mapFragment = (SupportMapFragment) stationsMap.getChildFragmentManager()
                .findFragmentById(R.id.map);
        final GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** The markers that the map view shows (visible ones). */
    public static List<Marker> shownMarkers(MainActivity activity) {
        List<Marker> markers = new ArrayList<>();
        ViewGroup mapView = (ViewGroup) activity.findViewById(R.id.map);
        for (int i = 0; i < mapView.getChildCount(); i++) {
            View child = mapView.getChildAt(i);
            if (child.getTag() instanceof Marker && child.getVisibility() == View.VISIBLE) {
                markers.add((Marker) child.getTag());
            }
        }
        return markers;
    }

    /** The shown markers with a title: the close station markers and the search marker. */
    public static List<Marker> titledMarkers(MainActivity activity) {
        List<Marker> markers = new ArrayList<>();
        for (Marker marker : shownMarkers(activity)) {
            if (marker.getTitle() != null) {
                markers.add(marker);
            }
        }
        return markers;
    }

    public static void runFor(long ms) throws InterruptedException {
        for (long passed = 0; passed < ms; passed += STEP_MS) {
            step();
        }
    }

    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            if (condition.call()) {
                return;
            }
            step();
        }
        fail("Timed out waiting until " + what);
    }

    /** Waits until the map shows that many station markers (close ones, with a title). */
    public static void waitForStations(final MainActivity activity, final int count) throws Exception {
        waitUntil(count + " station markers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return titledMarkers(activity).size() == count;
            }
        });
    }

    private static void step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        Thread.sleep(10);
    }
}
