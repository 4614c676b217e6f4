/*
 * Runs the app once end to end for a person to look at, with no assertions. A local HTTP server is
 * loaded from a stations file and set as the JVM's proxy, and the activity is built. Location
 * permission is granted and one GPS position is fed in. Then the visible view tree is printed as
 * text and the decor view is drawn to a PNG. The server is stopped in the finally block because
 * start() sets JVM-wide proxy properties that would otherwise stay set for later tests.
 */
package com.quatetra.ekbicing;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.quatetra.ekbicing.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import bikeservice.BikeServiceStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays the phone's part (Robolectric is the host) against the stand-in bike service,
 * then prints what the screen shows and writes a screenshot to target/start-screen.png.
 * Run it with: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        // The constructor parses the whole stations file, so a missing resource fails here, before
        // any server starts.
        BikeServiceStandIn service = new BikeServiceStandIn(
                getClass().getResourceAsStream("/bikeservice/zaragoza_stations.json"));
        service.start();
        try {
            // setup() takes the activity through create, start and resume, so the permission
            // request read next must already have been made; if none was, request is null and the
            // callback call throws.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

            // The user taps Allow on the location request
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // The grant is recorded in Robolectric before the result callback, so any permission
            // check the app makes while handling the callback sees it granted.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});

            // One gps fix, at Plaza España
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(41.6517);
            fix.setLongitude(-0.8810);
            fix.setTime(System.currentTimeMillis());
            // The first 500 ms let the app register for location updates before the position
            // arrives, since simulateLocation reaches only listeners registered at that moment;
            // the 3000 ms after it leave time for what the position triggers.
            AppTestSupport.runFor(500);
            shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            AppTestSupport.runFor(3000);

            System.out.println("== What the screen shows ==");
            print(activity.getWindow().getDecorView());

            View decor = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size; with zero width or height,
            // createBitmap throws. Drawing real pixels relies on the NATIVE graphics mode declared
            // on the class.
            Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(screen));
            File file = new File("target/start-screen.png");
            OutputStream out = new FileOutputStream(file);
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("== Screenshot: " + file.getAbsolutePath());
        } finally {
            service.stop();
        }
    }

    /**
     * Walks the tree depth first and skips whole subtrees that are not VISIBLE, so INVISIBLE and
     * GONE views both hide their children.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view tagged with a Marker is printed as one line and its children are not visited.
        if (view.getTag() instanceof Marker) {
            Marker marker = (Marker) view.getTag();
            // The conditional binds before the concatenation, so a null title prints "(no title)"
            // alone; otherwise it gives, for example, "marker: 1: Plaza España | 7 bikes, 11 free
            // slots".
            System.out.println("marker: " + (marker.getTitle() == null ? "(no title)" : marker.getTitle()
                    + " | " + marker.getSnippet()));
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Text wins over hint; an empty TextView with no hint gives "" and prints nothing.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "[hint] " + text.getHint() : "";
            if (!shown.isEmpty()) {
                System.out.println("text: " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
