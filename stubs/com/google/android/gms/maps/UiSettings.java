// Stand-in for the Google Maps renderer of Google Play services: the plain map view has no
// zoom controls, location button or toolbar, so these settings change nothing.
package com.google.android.gms.maps;

public class UiSettings {
    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
