// Stand-in for the Google Maps renderer of Google Play services (not on these machines): a
// polyline is drawn by a child view of the map view.
package com.google.android.gms.maps.model;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final List<LatLng> mPoints;
    private final View mView;

    /**
     * @param view The map view's child that draws this polyline
     */
    public Polyline(PolylineOptions options, View view) {
        mPoints = new ArrayList<>(options.mPoints);
        mView = view;
        mView.setTag(this);
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }

    public void remove() {
        if (mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
    }
}
