// Stand-in for the Google Maps renderer of Google Play services (not on these machines).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** A marker icon, kept as the bitmap that the map view shows. */
public final class BitmapDescriptor {
    final Bitmap mBitmap;

    BitmapDescriptor(Bitmap bitmap) {
        mBitmap = bitmap;
    }
}
