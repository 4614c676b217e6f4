// Stand-in for android-maps-utils' clustering, which draws only through the real Maps renderer.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
}
