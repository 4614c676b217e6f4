// Stand-in for the Google Maps renderer of Google Play services (not on these machines).
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public class MapsInitializer {

    private static Context sContext;

    /** Keeps the context that resource icons are read with; the stand-in is always available. */
    public static int initialize(Context context) {
        sContext = context.getApplicationContext();
        return ConnectionResult.SUCCESS;
    }

    public static Context getContext() {
        return sContext;
    }
}
