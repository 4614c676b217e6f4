/*
 * Drives the launcher activity through the location permission flow and through location updates
 * under Robolectric, with the geocoder shadowed by HostGeocoder. The permission tests start the
 * activity without the permission, then hand refusals or grants to onRequestPermissionsResult
 * themselves. They check which dialog appears, and whether the activity finishes or sets its map
 * up at zoom 14. The last test grants the permission, simulates GPS fixes through the shadow
 * LocationManager and checks the camera, the follow button, the address bar and the tracking log.
 * setUp empties the shared geocoder answer so each test sees only what it adds.
 */
package com.quatetra.ekbicing;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.quatetra.ekbicing.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class LocationTest {

    @Before
    public void setUp() {
        // ANSWER is static and outlives a test, so clearing it keeps one test's addresses out of
        // the next.
        HostGeocoder.ANSWER.clear();
    }

    private static String message(AlertDialog dialog) {
        // Reads the dialog's message through its shadow, as plain text to compare with string
        // resources.
        return shadowOf(dialog).getMessage().toString();
    }

    private static ShadowActivity.PermissionsRequest lastRequest(MainActivity activity) {
        // The request the shadow last recorded for this activity; null when it made none, which
        // theRationaleDialogAsksAgainOrCloses relies on.
        return shadowOf(activity).getLastRequestedPermission();
    }

    /** The user's refusal, handed on as the platform does (its request is then over). */
    private static void refuse(MainActivity activity) {
        // Ends the pending request as the platform would, by resetting the activity's own flag
        // through reflection before the result is handed on.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        ShadowActivity.PermissionsRequest request = lastRequest(activity);
        // Reuses the request code and permissions the activity asked with, so its result handler
        // takes this as the answer to its own request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void aSlowRefusalAsksWhyAndAFastOneShowsTheAutoDialogWhoseOkCloses() throws Exception {
        // Built without granting the permission, so the activity asks for fine location at start,
        // as the assertion below checks.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, lastRequest(activity).requestedPermissions[0]);

        // Lets over half a second of real time pass before refusing, which the test name calls
        // slow; the dialog expected after it carries the user message, not the automatic one.
        Thread.sleep(600);
        refuse(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.location_perm_user_message), message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The short run lets work posted by the click run on the main looper before the second
        // refusal.
        AppTestSupport.runFor(50);

        // Refused at once this time, with no real time passing, so the dialog that follows carries
        // the automatic message.
        refuse(activity);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.location_perm_auto_message), message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.runFor(50);
        // OK on the automatic dialog, with the permission still refused, closes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anInterruptedRequestShowsTheAutoDialogWhoseOkSetsTheMapUpOnceGranted() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An interrupted request hands on empty results
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        // Empty permissions and results, under the request code the activity used.
        activity.onRequestPermissionsResult(lastRequest(activity).requestCode, new String[0], new int[0]);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.location_perm_auto_message), message(dialog));
        // Granted before OK is pressed, so what OK does next finds the permission and sets the map
        // up instead of finishing.
        AppTestSupport.grantLocation();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.runFor(100);
        assertFalse(activity.isFinishing());
        // Zoom 14 is the map's starting zoom, so the map was set up.
        assertEquals(14f, AppTestSupport.map(activity).getCameraPosition().zoom, 0f);
    }

    @Test
    public void theRationaleDialogAsksAgainOrCloses() throws Exception {
        // Tells the package manager shadow that a rationale should be shown, so each activity
        // built afterwards shows the user-message dialog first.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        MainActivity closing = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(closing.getString(R.string.location_perm_user_message), message(dialog));
        // No request yet: the dialog comes before any permission request.
        assertNull(lastRequest(closing));
        // The negative button closes the activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.runFor(50);
        assertTrue(closing.isFinishing());

        // A second activity under the same rationale setting; its positive button makes the
        // request that the grant below answers.
        MainActivity asking = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.runFor(50);
        ShadowActivity.PermissionsRequest request = lastRequest(asking);
        assertNotNull(request);
        AppTestSupport.grantLocation();
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        AppTestSupport.runFor(100);
        assertFalse(asking.isFinishing());
        assertEquals(14f, AppTestSupport.map(asking).getCameraPosition().zoom, 0f);
    }

    private static void fix(MainActivity activity, double latitude, double longitude) throws Exception {
        // Feeds one GPS fix, timestamped now, through the shadow LocationManager, then runs the
        // main looper half a second so the app can react to it.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        AppTestSupport.runFor(500);
    }

    @Test
    public void theFirstFixCentersTheMapAndFollowTracksTheAddress() throws Exception {
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, "Plaza de España, 50001 Zaragoza");
        // Every geocoder lookup in this test answers with this one address, which the location bar
        // shows once following is on.
        HostGeocoder.ANSWER.add(address);
        MainActivity activity = AppTestSupport.startGranted();
        AppTestSupport.runFor(100);
        GoogleMap map = AppTestSupport.map(activity);

        // The first fix centers the camera on it at zoom 15.
        fix(activity, 41.6517, -0.8810);
        assertEquals(new LatLng(41.6517, -0.8810), map.getCameraPosition().target);
        assertEquals(15f, map.getCameraPosition().zoom, 0f);

        // Not following: a later fix leaves the map where it is
        fix(activity, 41.6565, -0.8790);
        assertEquals(new LatLng(41.6517, -0.8810), map.getCameraPosition().target);

        View locationBar = activity.findViewById(R.id.location_container);
        FloatingActionButton follow = (FloatingActionButton) activity.findViewById(R.id.map_follow);
        // Turns following on; the checks below expect a toast, a gray tint, a visible bar holding
        // the geocoded address and the camera on the latest fix.
        follow.performClick();
        AppTestSupport.runFor(500);
        assertEquals(activity.getString(R.string.map_following_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getResources().getColor(R.color.gray), follow.getBackgroundTintList().getDefaultColor());
        assertEquals(View.VISIBLE, locationBar.getVisibility());
        assertEquals("Plaza de España, 50001 Zaragoza",
                ((TextView) activity.findViewById(R.id.location_text)).getText().toString());
        assertEquals(new LatLng(41.6565, -0.8790), map.getCameraPosition().target);
        // The first log under the TrackerManager tag in this test must be this follow event, so
        // nothing earlier may log under that tag.
        assertTrue(ShadowLog.getLogsForTag("TrackerManager").get(0).msg.contains("map follow_location on"));

        // While following, each new fix moves the camera to it.
        fix(activity, 41.6490, -0.8838);
        assertEquals(new LatLng(41.6490, -0.8838), map.getCameraPosition().target);

        // Turns following off again: darkish gray tint and the location bar gone.
        follow.performClick();
        AppTestSupport.runFor(100);
        assertEquals(activity.getString(R.string.map_not_following_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getResources().getColor(R.color.darkish_gray), follow.getBackgroundTintList().getDefaultColor());
        assertEquals(View.GONE, locationBar.getVisibility());
    }
}
