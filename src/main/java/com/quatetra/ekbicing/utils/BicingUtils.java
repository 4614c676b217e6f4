/*
 * Static helpers that open the phone dialer or a plain-text share sheet from the currently active
 * EkActivity and then log a Settings tracking event; each does nothing when no activity is active.
 */
package com.quatetra.ekbicing.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.quatetra.base.activity.EkActivity;
import com.quatetra.ekbicing.R;
import com.quatetra.ekbicing.managers.CitiesManager;
import com.quatetra.ekbicing.managers.TrackerManager;
import com.quatetra.ekbicing.managers.trackers.Trackings;

public class BicingUtils {
    /**
     * Read once when the class loads, so later results of CitiesManager.playstoreUrl() are not
     * picked up by shareApp.
     */
    private static final String AppPlayStoreUrl = CitiesManager.playstoreUrl();

    public static void callIncidenceNumber() {
        if (EkActivity.getActive() != null) {
            // ACTION_DIAL only pre-fills the incidences number in the dialer; the user still
            // places the call.
            Intent intent = new Intent(Intent.ACTION_DIAL,
                Uri.fromParts("tel", CitiesManager.incidencesPhone(), null));
            EkActivity.getActive().startActivity(intent);

            TrackerManager.event(Trackings.Category.Settings, Trackings.Action.CallBicing, null, null);
        }
    }

    public static void shareApp() {
        Activity activity = EkActivity.getActive();
        if (activity != null) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // The shared text is the localized message, one space, then the store URL.
            sendIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_app_text) +
                    " " + BicingUtils.AppPlayStoreUrl);
            sendIntent.setType("text/plain");
            activity.startActivity(sendIntent);

            TrackerManager.event(Trackings.Category.Settings, Trackings.Action.ShareApp, null, null);
        }
    }
}
