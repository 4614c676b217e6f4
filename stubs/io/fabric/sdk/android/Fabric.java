// Stand-in for Fabric, which starts crash-reporting kits: the stand-in Crashlytics needs no
// setup, so starting only logs the kits.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static void with(Context context, Object... kits) {
        Log.i("Fabric", "Started with " + kits.length + " kit(s)");
    }
}
