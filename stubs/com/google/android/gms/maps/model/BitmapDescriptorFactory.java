// Stand-in for the Google Maps renderer of Google Play services (not on these machines).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.MapsInitializer;

public final class BitmapDescriptorFactory {

    /** Keeps a copy, so the caller may recycle its bitmap right after. */
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image.copy(Bitmap.Config.ARGB_8888, false));
    }

    /** Reads the drawable with the context given to MapsInitializer. */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(BitmapFactory.decodeResource(
                MapsInitializer.getContext().getResources(), resourceId));
    }
}
