/*
 * Tests the map screen's search field against eight cached stations and four geocoder addresses.
 * setUp hides electric stations, so station 106 is left out and seven markers show. It also fills
 * HostGeocoder with four addresses a thousandth of a degree of latitude apart, and starts the
 * activity. search types text and waits for the adapter to reach the expected row count; pick
 * hands a row straight to the field's item listener. The map's camera and its markers' info
 * windows show the outcome.
 */
package com.quatetra.ekbicing;

import android.location.Address;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.quatetra.ekbicing.managers.SettingsManager;
import com.quatetra.ekbicing.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class SearchTest extends ServedAppTest {

    private MainActivity mActivity;
    private AutoCompleteTextView mSearchText;

    @Before
    public void setUp() throws Exception {
        // Hidden before start, so waitForStations below counts the seven other stations.
        SettingsManager.get().setShowElectrics(false);
        AppTestSupport.nextStartWithCache(
                new Object[]{101, "Plaza España - Norte", 41.6520, -0.8810, false},
                new Object[]{102, "Plaza España - Sur", 41.6514, -0.8810, false},
                new Object[]{103, "Plaza España - Este", 41.6517, -0.8805, false},
                new Object[]{104, "Plaza España - Oeste", 41.6517, -0.8815, false},
                new Object[]{105, "Plaza España - Coso", 41.6521, -0.8798, false},
                new Object[]{106, "Plaza España - Eléctrica", 41.6518, -0.8808, true},
                new Object[]{107, "Calle Alfonso I", 41.6540, -0.8790, false},
                new Object[]{108, "Avenida Goya", 41.6471, -0.8881, false});
        HostGeocoder.ANSWER.clear();
        for (int i = 1; i <= 4; i++) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "Plaza de España " + i);
            address.setAddressLine(1, "Zaragoza");
            // Address i lies at 41.65 + i / 1000, so address 2 sits at 41.652, where picking it
            // later centers the map.
            address.setLatitude(41.65 + i / 1000.0);
            address.setLongitude(-0.88);
            HostGeocoder.ANSWER.add(address);
        }
        mActivity = AppTestSupport.startGranted();
        AppTestSupport.waitForStations(mActivity, 7);
        mSearchText = (AutoCompleteTextView) mActivity.findViewById(R.id.map_search_text);
    }

    /** Types the text and waits for that many rows (the filter runs on its own thread). */
    private List<String> search(final String text, final int count) throws Exception {
        mSearchText.setText(text);
        final ListAdapter rows = mSearchText.getAdapter();
        // The adapter filters on its own thread, so the row count is polled instead of read at
        // once.
        AppTestSupport.waitUntil(count + " rows for " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getCount() == count;
            }
        });
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            shown.add(rows.getItem(i).toString());
        }
        return shown;
    }

    private void pick(int row) throws Exception {
        // Calls the listener directly, with the row as both position and id and no list view.
        mSearchText.getOnItemClickListener().onItemClick(null, null, row, row);
        AppTestSupport.runFor(500);
    }

    /**
     * Titles of the titled markers whose info window is open.
     */
    private List<String> openInfoWindows() {
        List<String> titles = new ArrayList<>();
        for (Marker marker : AppTestSupport.titledMarkers(mActivity)) {
            if (marker.isInfoWindowShown()) {
                titles.add(marker.getTitle());
            }
        }
        return titles;
    }

    @Test
    public void stationsByIdOrAddressThenGeocodedAddresses() throws Exception {
        // Matching by id puts station 107 first among four rows.
        assertEquals("[107]", search("107", 4).subList(0, 1).toString());
        // Stations matched by address, shown by id, come before geocoded addresses: eight rows
        // hold five stations and three of the four addresses.
        assertEquals("[101, 102, 103, 104, 105, Plaza de España 1, Zaragoza, Plaza de España 2, Zaragoza, "
                + "Plaza de España 3, Zaragoza]", search("plaza espana", 8).toString());
        // Of nine rows for "A", the first geocoded address is at index 6, after six stations.
        List<String> many = search("A", 9);
        assertEquals("Plaza de España 1, Zaragoza", many.get(6));

        // With no geocoder answer and no station match, the list empties.
        HostGeocoder.ANSWER.clear();
        search("nothing like this", 0);
    }

    @Test
    public void pickingARowCentersTheMapOnIt() throws Exception {
        GoogleMap map = AppTestSupport.map(mActivity);
        search("plaza espana", 8);
        // Row 1 is station 102, so the camera moves to its position and its info window opens.
        pick(1);
        assertEquals(new LatLng(41.6514, -0.8810), map.getCameraPosition().target);
        assertEquals("[102: Plaza España - Sur]", openInfoWindows().toString());
        // The first TrackerManager log of the test is the search event for a station address.
        assertTrue(ShadowLog.getLogsForTag("TrackerManager").get(0).msg.contains("search search station_address"));

        // Picked while zoomed out, the station still opens its info window once the map centers on it
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(41.65, -0.88), 13));
        AppTestSupport.runFor(100);
        search("plaza espana", 8);
        // Row 2 is station 103.
        pick(2);
        assertEquals("[103: Plaza España - Este]", openInfoWindows().toString());

        search("plaza espana", 8);
        // Rows 5 and 6 are the first two geocoded addresses; only the last one picked keeps a
        // search marker, at 41.652.
        pick(5);
        search("plaza espana", 8);
        pick(6);
        assertEquals(new LatLng(41.652, -0.88), map.getCameraPosition().target);
        List<String> searchMarkers = new ArrayList<>();
        for (Marker marker : AppTestSupport.titledMarkers(mActivity)) {
            if (marker.getTitle().startsWith("Plaza de España")) {
                searchMarkers.add(marker.getTitle());
            }
        }
        assertEquals("[Plaza de España 2, Zaragoza]", searchMarkers.toString());

        // Far away, the station markers have no title: a tap centers the map on one
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(41.65, -0.88), 13));
        AppTestSupport.runFor(100);
        ViewGroup mapView = (ViewGroup) mActivity.findViewById(R.id.map);
        for (int i = 0; i < mapView.getChildCount(); i++) {
            View child = mapView.getChildAt(i);
            Marker marker = (Marker) child.getTag();
            // Finds the untitled visible marker of station 108 by its latitude and clicks its
            // view's second child.
            if (child.getVisibility() == View.VISIBLE && marker.getTitle() == null
                    && marker.getPosition().latitude == 41.6471) {
                ((ViewGroup) child).getChildAt(1).performClick();
            }
        }
        AppTestSupport.runFor(500);
        // The tap centers the camera on station 108 at zoom 15.
        assertEquals(new LatLng(41.6471, -0.8881), map.getCameraPosition().target);
        assertEquals(15f, map.getCameraPosition().zoom, 0f);
    }
}
