/*
 * Tests the main screen's side menu and the settings it changes: its rows, map type buttons, bike
 * lines switch, hidden electric stations, the call and share rows, and crash reporting of a caught
 * exception. openMenu starts the activity with permission granted and draws frames until the
 * drawer is open. row scrolls the menu's RecyclerView and returns the row view at a position.
 * Results are read from the map view's children, whose tags hold Marker or Polyline objects, from
 * SettingsManager and from logs under the TrackerManager tag. Station answers are enqueued on
 * mServer, inherited from ServedAppTest.
 */
package com.quatetra.ekbicing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Polyline;
import com.quatetra.ekbicing.managers.SettingsManager;
import com.quatetra.ekbicing.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends ServedAppTest {

    private static MainActivity openMenu() throws Exception {
        MainActivity activity = AppTestSupport.startGranted();
        activity.findViewById(R.id.map_menu_btn).performClick();
        // The drawer slides in as frames are drawn
        View decor = activity.getWindow().getDecorView();
        // The bitmap is the decor view's size; drawing thirty frames 50 ms of looper time apart
        // gives the drawer animation 1.5 seconds to finish.
        Canvas frame = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            AppTestSupport.runFor(50);
            decor.draw(frame);
        }
        return activity;
    }

    /** The menu's row at that position, scrolled into view. */
    private static View row(MainActivity activity, int position) throws Exception {
        // The side menu fragment's root view is the RecyclerView itself.
        RecyclerView menu = (RecyclerView) activity.getSupportFragmentManager()
                .findFragmentById(R.id.main_side_menu).getView();
        // Scrolls first because a RecyclerView only keeps view holders for rows laid out on
        // screen; for any other row findViewHolderForAdapterPosition returns null.
        menu.scrollToPosition(position);
        AppTestSupport.runFor(100);
        return menu.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String texts(View view) {
        // Collects the text of every TextView under the view, depth first, each followed by a
        // semicolon, so a row with a title and one label gives "Title;Label;"; any other leaf view
        // adds nothing.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + ";";
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    private static String lastTracked() {
        // Message of the newest TrackerManager log; fails if nothing has been logged under that
        // tag.
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TrackerManager");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void theMenuButtonOpensTheDrawerWithItsRows() throws Exception {
        MainActivity activity = openMenu();
        assertTrue(((DrawerLayout) activity.findViewById(R.id.main_drawer)).isDrawerOpen(GravityCompat.START));
        assertEquals("EkBicing;Version 0.11.0;", texts(row(activity, 0)));
        assertEquals("Map type;Normal;Satellite;Hybrid;Terrain;", texts(row(activity, 1)));
        assertEquals("Bike lines;", texts(row(activity, 2)));
        assertEquals("Call incidences;", texts(row(activity, 3)));
        assertEquals("Share the app;", texts(row(activity, 4)));
        assertTrue(texts(row(activity, 5)).startsWith("Icon legend;Open station: bikes above, free slots below;"
                + "Electric station;Closed station;"));
        // Exactly six rows, and no electric bikes switch anywhere in the activity.
        assertEquals(6, ((RecyclerView) row(activity, 0).getParent()).getAdapter().getItemCount());
        assertNull(activity.findViewById(R.id.electric_bikes_switch));
    }

    @Test
    public void aMapTypeButtonSetsTheMapTypeAndIsRemembered() throws Exception {
        MainActivity activity = openMenu();
        View mapTypes = row(activity, 1);
        mapTypes.findViewById(R.id.map_type_satellite).performClick();
        AppTestSupport.runFor(50);

        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, AppTestSupport.map(activity).getMapType());
        for (int id : new int[]{R.id.map_type_normal, R.id.map_type_satellite, R.id.map_type_hybrid, R.id.map_type_terrain}) {
            // Only the satellite button is selected.
            assertEquals(id == R.id.map_type_satellite, mapTypes.findViewById(id).isSelected());
        }
        // A new SettingsManager reads the choice back, so it was stored as well as applied to the
        // map.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE,
                new SettingsManager(RuntimeEnvironment.getApplication()).produceMapType().getMapType());
    }

    private static int polylines(MainActivity activity) {
        // Counts the map view's children tagged with a Polyline, one for each line drawn.
        ViewGroup mapView = (ViewGroup) activity.findViewById(R.id.map);
        int count = 0;
        for (int i = 0; i < mapView.getChildCount(); i++) {
            count += mapView.getChildAt(i).getTag() instanceof Polyline ? 1 : 0;
        }
        return count;
    }

    @Test
    public void theBikeLinesSwitchAddsAndRemovesTheLanes() throws Exception {
        MainActivity activity = openMenu();
        SwitchCompat bikeLines = (SwitchCompat) row(activity, 2).findViewById(R.id.bike_lines_switch);
        // Starts with no lanes; one tap draws three polylines and stores the setting, and a second
        // tap removes them.
        assertEquals(0, polylines(activity));

        bikeLines.performClick();
        AppTestSupport.runFor(50);
        assertEquals(3, polylines(activity));
        assertTrue(SettingsManager.get().produceBikeLines().showBikeLines());

        bikeLines.performClick();
        AppTestSupport.runFor(50);
        assertEquals(0, polylines(activity));
    }

    @Test
    public void aRotatedScreenShowsTheBikeLinesOnItsNewMapAndSearchesInItself() throws Exception {
        // Stored before start, so the first screen draws its lanes from the setting alone.
        SettingsManager.get().setShowBikeLines(true);
        AppTestSupport.grantLocation();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        AppTestSupport.runFor(100);
        assertEquals(3, polylines(screen.get()));

        // recreate builds a new activity as a rotation would; its new map must draw the lanes
        // again.
        screen.recreate();
        AppTestSupport.runFor(100);
        assertEquals(3, polylines(screen.get()));
        AutoCompleteTextView search = (AutoCompleteTextView) screen.get().findViewById(R.id.map_search_text);
        // The search adapter must hold the new activity as its context, not the destroyed one.
        assertSame(screen.get(), ((ArrayAdapter<?>) search.getAdapter()).getContext());
    }

    @Test
    public void electricStationsHideAndComeBack() throws Exception {
        // Two cached stations, the second electric; the station manager is rebuilt from this cache
        // at start.
        AppTestSupport.nextStartWithCache(new Object[]{1, "Plaza España", 41.6517, -0.8810, false},
                new Object[]{2, "Plaza del Pilar", 41.6563, -0.8780, true});
        final MainActivity activity = AppTestSupport.startGranted();
        AppTestSupport.waitForStations(activity, 2);

        SettingsManager.get().setShowElectrics(false);
        // With electrics hidden only station 1 shows, titled by its id and address.
        AppTestSupport.waitForStations(activity, 1);
        assertEquals("1: Plaza España", AppTestSupport.titledMarkers(activity).get(0).getTitle());

        SettingsManager.get().setShowElectrics(true);
        AppTestSupport.waitForStations(activity, 2);
    }

    @Test
    public void callAndShareRowsStartTheirIntentsAndAreTracked() throws Exception {
        MainActivity activity = openMenu();
        // Each row is checked through the next activity it started and the newest tracking log.
        row(activity, 3).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:902319931", call.getData().toString());
        assertEquals("event settings call_bicing null null", lastTracked());

        row(activity, 4).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(activity.getString(R.string.share_app_text)
                        + " https://play.google.com/store/apps/details?id=com.quatetra.ekbizi",
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("event settings share_app null null", lastTracked());

        // The map's refresh button is tracked too.
        activity.findViewById(R.id.map_refresh).performClick();
        assertEquals("event map refresh_stations null null", lastTracked());
    }

    @Test
    public void aCaughtExceptionReachesCrashReporting() throws Exception {
        // The station id in this answer is not numeric; the test expects a NumberFormatException
        // logged under the crash reporting tag, yet one titled station marker shown and the
        // activity still open.
        mServer.enqueue(new MockResponse().setBody(AppTestSupport.bizi(
                new Object[]{"bizi-x", "Plaza España", 7, 11, "OPN", 41.6517, -0.8810})));
        final MainActivity activity = AppTestSupport.startGranted();
        AppTestSupport.waitForStations(activity, 1);
        assertTrue(ShadowLog.getLogsForTag(Crashlytics.TAG).get(0).throwable instanceof NumberFormatException);
        assertFalse(activity.isFinishing());
    }
}
