/*
 * Robolectric tests of how bike stations reach the map. Each test queues canned responses on the
 * mock server from ServedAppTest, starts the app with location granted, then checks markers,
 * icons, the refresh spinner, the warning bar and stored stations. Station rows are Object arrays
 * turned into a Bizi response by AppTestSupport.bizi; later refreshes copy a row with clone() and
 * change single cells. Marker views are found as children of the map view whose tag is a Marker,
 * so the icon checks depend on that layout.
 */
package com.quatetra.ekbicing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.quatetra.ekbicing.api.bike.BicingBikeService;
import com.quatetra.ekbicing.api.bike.RestClient;
import com.quatetra.ekbicing.managers.BiciStationManager;
import com.quatetra.ekbicing.managers.CitiesManager;
import com.quatetra.ekbicing.model.BikeStation;
import com.quatetra.ekbicing.ui.MainActivity;
import com.quatetra.ekbicing.utils.MapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StationsTest extends ServedAppTest {

    /**
     * Row cells are id, address, bikes, free slots, status, latitude and longitude; the tests
     * change only cells 2 to 4. Goya is closed with zero counts, and its snippet reads "Station
     * closed" rather than counts. The three latitudes differ, so shownIcons can key icons by them.
     */
    private static final Object[] PLAZA_ESPANA = {"bizi-1", "Plaza España", 7, 11, "OPN", 41.6517, -0.8810};
    private static final Object[] INDEPENDENCIA = {"bizi-3", "Paseo de la Independencia, 24", 12, 4, "OPN", 41.6490, -0.8838};
    private static final Object[] GOYA_CLOSED = {"bizi-6", "Avenida Goya, 2", 0, 0, "CLS", 41.6471, -0.8881};

    /**
     * Exactly one response is queued before the app starts, so the first fetch gets these three
     * stations. Waiting for 3 stations means every test begins with markers placed.
     */
    private MainActivity startWithStations() throws Exception {
        mServer.enqueue(new MockResponse().setBody(AppTestSupport.bizi(PLAZA_ESPANA, INDEPENDENCIA, GOYA_CLOSED)));
        final MainActivity activity = AppTestSupport.startGranted();
        AppTestSupport.waitForStations(activity, 3);
        return activity;
    }

    /**
     * Titles start with the station number, so sorting the "title | snippet" strings orders them
     * by that number as text: "1:", "3:", "6:". A two-digit number such as "10:" would sort before
     * "3:".
     */
    private static List<String> snippets(MainActivity activity) {
        List<String> snippets = new ArrayList<>();
        for (Marker marker : AppTestSupport.titledMarkers(activity)) {
            snippets.add(marker.getTitle() + " | " + marker.getSnippet());
        }
        Collections.sort(snippets);
        return snippets;
    }

    @Test
    public void fetchedStationsShowAsMarkersAndUpdate() throws Exception {
        final MainActivity activity = startWithStations();
        // takeRequest returns the first recorded request, which is the start-up fetch; the check
        // covers the host as well as the path.
        assertTrue(mServer.takeRequest().getRequestLine().contains("www.zaragoza.es/buscador/select?q=category:Bizi"));
        // Location is off (see ServedAppTest), so the camera stays on the city default at zoom 15.
        assertEquals(CitiesManager.defaultLatLng(), AppTestSupport.map(activity).getCameraPosition().target);
        assertEquals(15f, AppTestSupport.map(activity).getCameraPosition().zoom, 0f);
        assertEquals("[1: Plaza España | 7 bikes, 11 free slots, "
                + "3: Paseo de la Independencia, 24 | 12 bikes, 4 free slots, "
                + "6: Avenida Goya, 2 | Station closed]", snippets(activity).toString());

        // clone() copies only the array, which is enough because its cells are strings and boxed
        // numbers; PLAZA_ESPANA itself stays unchanged for the other tests.
        Object[] plazaEspanaLater = PLAZA_ESPANA.clone();
        plazaEspanaLater[2] = 2;
        plazaEspanaLater[3] = 16;
        mServer.enqueue(new MockResponse().setBody(AppTestSupport.bizi(plazaEspanaLater, INDEPENDENCIA, GOYA_CLOSED)));
        activity.findViewById(R.id.map_refresh).performClick();
        // The refresh completes later, so the test polls until the first sorted snippet shows the
        // new counts (2 bikes, 16 free slots) instead of asserting right after the click.
        AppTestSupport.waitUntil("the updated counts", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return snippets(activity).get(0).equals("1: Plaza España | 2 bikes, 16 free slots");
            }
        });
        // Three titled and three shown markers after the refresh mean no marker from the earlier
        // fetch is left showing beside the new ones.
        assertEquals(3, AppTestSupport.titledMarkers(activity).size());
        assertEquals(3, AppTestSupport.shownMarkers(activity).size());
    }

    @Test
    public void zoomingOutShowsFarIconsAndBackCloseOnes() throws Exception {
        MainActivity activity = startWithStations();
        GoogleMap map = AppTestSupport.map(activity);

        // At zoom 13.5 every station still has a shown marker but none has a title. Back at 15,
        // all three are titled again, so the switch to far icons happens somewhere above 13.5 and
        // at or below 15.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(CitiesManager.defaultLatLng(), 13.5f));
        // runFor gives posted work and the relayout time to run before the markers are counted.
        AppTestSupport.runFor(100);
        assertEquals(3, AppTestSupport.shownMarkers(activity).size());
        assertTrue(AppTestSupport.titledMarkers(activity).isEmpty());

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(CitiesManager.defaultLatLng(), 15));
        AppTestSupport.runFor(100);
        assertEquals(3, AppTestSupport.shownMarkers(activity).size());
        assertEquals(3, AppTestSupport.titledMarkers(activity).size());
    }

    @Test
    public void aStationThatClosesWithTheSameCountsShowsClosedNearAndFar() throws Exception {
        final MainActivity activity = startWithStations();
        // Starts from any titled marker and keeps the one whose title begins "1:", which is Plaza
        // España's.
        Marker plazaEspana = AppTestSupport.titledMarkers(activity).get(0);
        for (Marker marker : AppTestSupport.titledMarkers(activity)) {
            plazaEspana = marker.getTitle().startsWith("1:") ? marker : plazaEspana;
        }
        // Independencia keeps its 12 bikes and 4 slots and changes only its status, so the refresh
        // must react to a status change alone.
        Object[] independenciaClosed = INDEPENDENCIA.clone();
        independenciaClosed[4] = "CLS";
        mServer.enqueue(new MockResponse().setBody(AppTestSupport.bizi(PLAZA_ESPANA, independenciaClosed, GOYA_CLOSED)));
        activity.findViewById(R.id.map_refresh).performClick();
        // Index 1 of the sorted snippets is station 3.
        AppTestSupport.waitUntil("station 3 closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return snippets(activity).get(1).equals("3: Paseo de la Independencia, 24 | Station closed");
            }
        });
        // Unchanged, station 1 keeps its marker
        assertTrue(AppTestSupport.titledMarkers(activity).contains(plazaEspana));

        // At zoom 13 the far icons show. Independencia (latitude 41.6490, still 12/4) must draw
        // the same bitmap as Goya (41.6471, 0/0), so a closed station's far icon does not depend
        // on its counts.
        AppTestSupport.map(activity).moveCamera(CameraUpdateFactory.newLatLngZoom(CitiesManager.defaultLatLng(), 13));
        AppTestSupport.runFor(100);
        Map<Double, Bitmap> farIcons = shownIcons(activity);
        assertTrue(farIcons.get(41.6490).sameAs(farIcons.get(41.6471)));
    }

    @Test
    public void refreshFailureShowsTheWarningAndUnknownCountsUntilTheNextSuccess() throws Exception {
        final MainActivity activity = startWithStations();
        final TextView warning = (TextView) activity.findViewById(R.id.warning_msg_text);
        final View warningContainer = activity.findViewById(R.id.warning_msg_container);
        // Hidden means a bottom margin of minus the container's height, which pushes it fully out
        // of place; shown means margin 0.
        assertTrue(margin(warningContainer) < 0);

        // A 500 response fails the refresh. The spinner is checked right after the click, so it
        // must start within the click itself.
        mServer.enqueue(new MockResponse().setResponseCode(500));
        activity.findViewById(R.id.map_refresh).performClick();
        assertTrue(spinning(activity));
        AppTestSupport.waitUntil("the warning", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // All three must hold at once: the warning text is set, the container's margin is
                // 0, and two shown icons equal the unknown "?" icon. Those two are the open
                // stations; the closed Goya is not drawn as unknown.
                return warning.getText().length() > 0 && margin(warningContainer) == 0 && unknownIcons(activity) == 2;
            }
        });

        mServer.enqueue(new MockResponse().setBody(AppTestSupport.bizi(PLAZA_ESPANA, INDEPENDENCIA, GOYA_CLOSED)));
        activity.findViewById(R.id.map_refresh).performClick();
        AppTestSupport.waitUntil("the warning hidden and the counts back", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A successful refresh must clear the text, move the margin back to minus the
                // height and leave no unknown icon; the spinner is then checked off.
                return warning.getText().length() == 0 && margin(warningContainer) == -warningContainer.getHeight()
                        && unknownIcons(activity) == 0;
            }
        });
        assertFalse(spinning(activity));
    }

    private static boolean spinning(MainActivity activity) {
        // Reads a private field of the refresh view by name through reflection, so renaming that
        // field breaks this helper at run time, not at compile time.
        return ReflectionHelpers.getField(activity.findViewById(R.id.map_refresh), "mProgressIndeterminate");
    }

    private static int margin(View view) {
        // Assumes the container sits in a RelativeLayout; any other parent's layout params throw
        // ClassCastException here.
        return ((RelativeLayout.LayoutParams) view.getLayoutParams()).bottomMargin;
    }

    /** The icons that the shown markers show, by the latitude of their station. */
    private static Map<Double, Bitmap> shownIcons(MainActivity activity) {
        // Keyed by latitude, so two stations on one latitude would keep only the later icon; the
        // three rows here all differ.
        Map<Double, Bitmap> icons = new HashMap<>();
        ViewGroup mapView = (ViewGroup) activity.findViewById(R.id.map);
        for (int i = 0; i < mapView.getChildCount(); i++) {
            View child = mapView.getChildAt(i);
            if (child.getTag() instanceof Marker && child.getVisibility() == View.VISIBLE) {
                // Takes the marker view's second child as its icon, which must be an ImageView
                // holding a BitmapDrawable.
                ImageView icon = (ImageView) ((ViewGroup) child).getChildAt(1);
                icons.put(((Marker) child.getTag()).getPosition().latitude,
                        ((BitmapDrawable) icon.getDrawable()).getBitmap());
            }
        }
        return icons;
    }

    /** How many shown station icons are the unknown one, with "?" counts. */
    private static int unknownIcons(MainActivity activity) {
        // Builds a reference icon with createMapPoiForUnknown over the poi_base_ico base. sameAs
        // then counts only icons with equal size, config and every pixel.
        Bitmap unknown = MapUtils.createMapPoiForUnknown(activity,
                BitmapFactory.decodeResource(activity.getResources(), R.drawable.poi_base_ico));
        int count = 0;
        for (Bitmap icon : shownIcons(activity).values()) {
            count += icon.sameAs(unknown) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void storedStationsAreWhatTheNextStartShowsWhileTheServiceFails() throws Exception {
        // The first start fetches the three stations; a new BiciStationManager on the same
        // application then plays the next start.
        startWithStations();
        mServer.enqueue(new MockResponse().setResponseCode(503));
        final BiciStationManager nextStart = new BiciStationManager(RuntimeEnvironment.getApplication());
        // A one-element array lets the anonymous listener set a flag held by a final local.
        final boolean[] updated = new boolean[1];
        nextStart.addUpdateListener(new BiciStationManager.UpdatesListener() {
            @Override
            public void onStationsUpdated() {
                updated[0] = true;
            }
        });
        // The listener is added before refreshStations, so the update call cannot be missed.
        nextStart.refreshStations();
        AppTestSupport.waitUntil("the failed refresh", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return updated[0];
            }
        });
        // Despite the error, getStations still gives the three stations from the first start, with
        // the same counts and open flags.
        assertTrue(nextStart.hadError());
        List<String> stations = new ArrayList<>();
        for (BikeStation station : nextStart.getStations()) {
            // Each line looks like "1 Plaza España 7/11 true".
            stations.add(station.getStationId() + " " + station.getFullAddress() + " " + station.getBikes()
                    + "/" + station.getFreeSlots() + " " + station.isOpen());
        }
        Collections.sort(stations);
        assertEquals("[1 Plaza España 7/11 true, 3 Paseo de la Independencia, 24 12/4 true, 6 Avenida Goya, 2 0/0 false]",
                stations.toString());
    }

    @Test
    public void bicingFeedGivesAddressesTypesAndStatus() throws Exception {
        // A two-station Bicing body with HTML-escaped street names, every number sent as a string,
        // one empty streetNumber, and type and status codes.
        mServer.enqueue(new MockResponse().setBody("{\"stations\":["
                + "{\"id\":\"1\",\"type\":\"BIKE\",\"latitude\":\"41.3979\",\"longitude\":\"2.1801\","
                + "\"streetName\":\"Carrer d&#39;Al&iacute; Bei\",\"streetNumber\":\"44\",\"altitude\":\"21\","
                + "\"slots\":\"6\",\"bikes\":\"19\",\"nearbyStations\":\"24, 369\",\"status\":\"OPN\"},"
                + "{\"id\":\"2\",\"type\":\"BIKE-ELECTRIC\",\"latitude\":\"41.3954\",\"longitude\":\"2.1771\","
                + "\"streetName\":\"Pl. Tetuan\",\"streetNumber\":\"\",\"altitude\":\"21\","
                + "\"slots\":\"20\",\"bikes\":\"0\",\"nearbyStations\":\"1\",\"status\":\"CLS\"}],\"updateTime\":1}"));

        // getStationsSync returns only after the response is parsed, so no waiting is needed
        // before the checks.
        List<BikeStation> stations = new BicingBikeService(RestClient.getBicing()).getStationsSync();

        assertTrue(mServer.takeRequest().getRequestLine().contains("wservice.viabicing.cat/v2/stations"));
        // The street is unescaped and joined to its number with ", ". With an empty streetNumber,
        // as for station 2, only the street remains. BIKE-ELECTRIC sets isElectric and CLS clears
        // isOpen.
        assertEquals("Carrer d'Alí Bei, 44", stations.get(0).getFullAddress());
        assertFalse(stations.get(0).isElectric());
        assertTrue(stations.get(0).isOpen());
        assertEquals(19, stations.get(0).getBikes());
        assertEquals("Pl. Tetuan", stations.get(1).getFullAddress());
        assertTrue(stations.get(1).isElectric());
        assertFalse(stations.get(1).isOpen());
    }
}
