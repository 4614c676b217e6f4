// Stand-in for the Google Maps renderer of Google Play services (not on these machines): a
// marker is a child view of the map view, its info window above its icon.
package com.google.android.gms.maps.model;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class Marker {

    private static final int DEFAULT_ICON_PX = 24;

    private final LatLng mPosition;
    private final String mTitle;
    private final String mSnippet;
    private final ViewGroup mMapView;
    private final LinearLayout mView;
    private final TextView mInfoWindow;

    /**
     * @param mapView The map view that shows the marker
     * @param onTap   Gets the taps on the icon, whose tag is this marker
     */
    public Marker(ViewGroup mapView, MarkerOptions options, View.OnClickListener onTap) {
        // Marker is made public here and adds itself to the map view, whereas Google Maps markers
        // come only from GoogleMap.addMarker.
        mPosition = options.mPosition;
        mTitle = options.mTitle;
        mSnippet = options.mSnippet;
        mMapView = mapView;

        mView = new LinearLayout(mapView.getContext());
        mView.setOrientation(LinearLayout.VERTICAL);
        mView.setTag(this);

        mInfoWindow = new TextView(mapView.getContext());
        mInfoWindow.setBackgroundColor(Color.WHITE);
        mInfoWindow.setTextColor(Color.BLACK);
        mInfoWindow.setPadding(8, 4, 8, 4);
        mInfoWindow.setText(mSnippet != null ? mTitle + "\n" + mSnippet : mTitle);
        mInfoWindow.setVisibility(View.GONE);
        mView.addView(mInfoWindow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView icon = new ImageView(mapView.getContext());
        if (options.mIcon != null) {
            icon.setImageBitmap(options.mIcon.mBitmap);
        } else {
            // With no icon, the stub draws a red 24-pixel circle, whereas Google Maps shows its
            // default pin image.
            ShapeDrawable pin = new ShapeDrawable(new OvalShape());
            pin.getPaint().setColor(Color.RED);
            pin.setIntrinsicWidth(DEFAULT_ICON_PX);
            pin.setIntrinsicHeight(DEFAULT_ICON_PX);
            icon.setImageDrawable(pin);
        }
        icon.setContentDescription(mTitle);
        icon.setTag(this);
        icon.setOnClickListener(onTap);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconParams.gravity = android.view.Gravity.CENTER_HORIZONTAL;
        mView.addView(icon, iconParams);

        setVisible(options.mVisible);
        mapView.addView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public boolean isVisible() {
        return mView.getVisibility() == View.VISIBLE;
    }

    public void setVisible(boolean visible) {
        mView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Shows this marker's title and snippet, closing any other marker's info window. */
    public void showInfoWindow() {
        if (mTitle != null) {
            for (int i = 0; i < mMapView.getChildCount(); i++) {
                Object other = mMapView.getChildAt(i).getTag();
                if (other instanceof Marker && other != this) {
                    ((Marker) other).mInfoWindow.setVisibility(View.GONE);
                }
            }
            mInfoWindow.setVisibility(View.VISIBLE);
        }
    }

    public boolean isInfoWindowShown() {
        return mInfoWindow.getVisibility() == View.VISIBLE;
    }

    public void remove() {
        mMapView.removeView(mView);
    }
}
