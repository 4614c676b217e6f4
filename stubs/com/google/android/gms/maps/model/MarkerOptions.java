// Stand-in for the Google Maps renderer of Google Play services (not on these machines).
package com.google.android.gms.maps.model;

/**
 * Keeps five options only; Google's MarkerOptions also has anchor, alpha, rotation and zIndex.
 */
public final class MarkerOptions {
    LatLng mPosition;
    boolean mVisible = true;
    String mTitle;
    String mSnippet;
    BitmapDescriptor mIcon;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        mVisible = visible;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        mSnippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }
}
