/*
 * Checks that the launcher activity, started with the location permission granted, stays open
 * after startup. It also checks that the activity shows its search field and four map controls,
 * and gives its map the city's default point at zoom 14 in normal type.
 */
package com.quatetra.ekbicing;

import android.view.View;
import android.widget.AutoCompleteTextView;

import com.google.android.gms.maps.GoogleMap;
import com.quatetra.ekbicing.managers.CitiesManager;
import com.quatetra.ekbicing.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheMapScreenWithItsMap() throws Exception {
        MainActivity activity = AppTestSupport.startGranted();
        // Two hundred milliseconds of looper time, in 50 ms steps, let startup work posted to the
        // main looper run.
        AppTestSupport.runFor(200);

        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.map_search_text) instanceof AutoCompleteTextView);
        // Each of the four controls must be visible.
        for (int id : new int[]{R.id.map_search_text, R.id.map_menu_btn, R.id.map_follow, R.id.map_refresh}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // StationsMapFragment has set its map up: the city's default point at zoom 14 first
        GoogleMap map = AppTestSupport.map(activity);
        assertNotNull(map);
        assertEquals(CitiesManager.defaultLatLng(), map.getCameraPosition().target);
        assertEquals(14f, map.getCameraPosition().zoom, 0f);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
    }
}
