package com.quatetra.ekbicing;

import android.Manifest;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.quatetra.ekbicing.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
        for (int i = 0; i < 200; i++) {
            if (condition.call()) {
                return;
            }
            step();
        }
        fail("Timed out waiting until " + what);
    }

    private static void step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        Thread.sleep(10);
    }
}
