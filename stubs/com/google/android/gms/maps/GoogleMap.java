// Stand-in for the Google Maps renderer of Google Play services (not on these machines). It keeps
// the camera, map type, markers, polylines and listeners, and shows them in a plain map view: a
// background colour per map type, and child views placed by a flat projection around the camera.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

public class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    /** Background per map type, in the order of the constants above. */
    private static final int[] MAP_TYPE_COLORS = {0xFFFFFFFF, 0xFFEDE8DC, 0xFF2F4F2F, 0xFFCFE3C0, 0xFF44505E};

    private static final float WORLD_SIZE_DP = 256;

    final MapView mView;
    private final UiSettings mUiSettings = new UiSettings();
    private LatLng mTarget = new LatLng(0, 0);
    private float mZoom = 2;
    private int mMapType = MAP_TYPE_NORMAL;

    private OnMarkerClickListener mMarkerClickListener;
    private OnMyLocationChangeListener mMyLocationChangeListener;
    private OnCameraChangeListener mCameraChangeListener;
    private OnMapClickListener mMapClickListener;

    private final LocationListener mMyLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (mMyLocationChangeListener != null) {
                mMyLocationChangeListener.onMyLocationChange(location);
            }
        }
    };

    private final View.OnClickListener mMarkerTap = new View.OnClickListener() {
        @Override
        public void onClick(View icon) {
            Marker marker = (Marker) icon.getTag();
            // When no listener takes the tap, this only opens the info window; the real map by
            // default also moves the camera onto the marker.
            if (mMarkerClickListener == null || !mMarkerClickListener.onMarkerClick(marker)) {
                marker.showInfoWindow();
            }
        }
    };

    GoogleMap(Context context) {
        mView = new MapView(context);
        setMapType(mMapType);
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMapType(int mapType) {
        mMapType = mapType;
        mView.setBackgroundColor(MAP_TYPE_COLORS[mapType]);
    }

    public int getMapType() {
        return mMapType;
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(mTarget, mZoom);
    }

    /** Passes each fix of the system gps provider to the OnMyLocationChangeListener. */
    public void setMyLocationEnabled(boolean enabled) {
        // Only GPS provider positions reach the listener and no location dot is drawn, unlike the
        // real map's own location layer.
        LocationManager locationManager =
                (LocationManager) mView.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (enabled) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
                    mMyLocationListener, Looper.getMainLooper());
        } else {
            locationManager.removeUpdates(mMyLocationListener);
        }
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update);
    }

    /** Moves the camera once the duration has passed, then calls onFinish. */
    public void animateCamera(final CameraUpdate update, int durationMs, final CancelableCallback callback) {
        // The camera jumps in one step after the delay and onCancel is never called; the real map
        // moves gradually and calls onCancel when another move interrupts it.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                setCamera(update);
                if (callback != null) {
                    callback.onFinish();
                }
            }
        }, durationMs);
    }

    private void setCamera(CameraUpdate update) {
        if (!update.mTarget.equals(mTarget) || update.mZoom != mZoom) {
            mTarget = update.mTarget;
            mZoom = update.mZoom;
            mView.requestLayout();
            mView.invalidate();
            if (mCameraChangeListener != null) {
                mCameraChangeListener.onCameraChange(getCameraPosition());
            }
        }
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(mView, options, mMarkerTap);
    }

    public Polyline addPolyline(PolylineOptions options) {
        PolylineView view = new PolylineView(mView.getContext());
        Polyline polyline = new Polyline(options, view);
        mView.addView(view, 0);
        return polyline;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        mMyLocationChangeListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    /**
     * Latitude maps linearly here, while the real map uses Web Mercator, so vertical placement
     * drifts from it away from the camera target.
     */
    private float pixelsPerDegree() {
        return WORLD_SIZE_DP * mView.getResources().getDisplayMetrics().density
                * (float) Math.pow(2, mZoom) / 360f;
    }

    private float screenX(LatLng point) {
        return mView.getWidth() / 2f + (float) (point.longitude - mTarget.longitude) * pixelsPerDegree();
    }

    private float screenY(LatLng point) {
        return mView.getHeight() / 2f - (float) (point.latitude - mTarget.latitude) * pixelsPerDegree();
    }

    /** The plain map view: markers are anchored at their bottom centre, polylines fill it. */
    final class MapView extends FrameLayout {

        MapView(Context context) {
            super(context);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getTag() instanceof Marker) {
                    LatLng position = ((Marker) child.getTag()).getPosition();
                    int x = Math.round(screenX(position));
                    int y = Math.round(screenY(position));
                    int halfWidth = child.getMeasuredWidth() / 2;
                    child.layout(x - halfWidth, y - child.getMeasuredHeight(), x + halfWidth, y);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Every touch is consumed, and any ACTION_UP counts as a click, even after a drag; the
            // real map pans and zooms with gestures.
            if (event.getAction() == MotionEvent.ACTION_UP && mMapClickListener != null) {
                float ppd = pixelsPerDegree();
                mMapClickListener.onMapClick(new LatLng(
                        mTarget.latitude - (event.getY() - getHeight() / 2f) / ppd,
                        mTarget.longitude + (event.getX() - getWidth() / 2f) / ppd));
            }
            return true;
        }
    }

    /** Draws its polyline's points joined, as the renderer's default black line. */
    private final class PolylineView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        PolylineView(Context context) {
            super(context);
            mPaint.setColor(Color.BLACK);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(10);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Path path = new Path();
            boolean first = true;
            for (LatLng point : ((Polyline) getTag()).getPoints()) {
                if (first) {
                    path.moveTo(screenX(point), screenY(point));
                    first = false;
                } else {
                    path.lineTo(screenX(point), screenY(point));
                }
            }
            canvas.drawPath(path, mPaint);
        }
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}
