/*
 * Maintains two Google Maps markers for one bike station. The far marker uses a small shared icon,
 * and the close marker uses a per-station bitmap, title and snippet; far mode decides which one is
 * visible. Shared icons must be prepared once through setupStatic before any instance draws. New
 * station data is compared with the previous data, and only a real change starts a background task
 * that renders the close icon. Its UI step then rebuilds the close marker and, when needed, the
 * far marker. The map is held weakly, every rebuild is skipped while it is gone, and updateMap
 * redraws both markers on another map.
 */
package com.quatetra.ekbicing.ui.bicimap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.quatetra.base.async.EkBasicTask;
import com.quatetra.ekbicing.R;
import com.quatetra.ekbicing.model.BikeStation;
import com.quatetra.ekbicing.utils.MapUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.ref.WeakReference;

public class StationMarker {

    private static final String TAG = "StationMarker";

    /**
     * Icons shared by every instance. All stay null until setupStatic runs; the two Bitmap fields
     * are the base images handed to the MapUtils renderers.
     */
    private static BitmapDescriptor FAR_ENABLED_POI;

    private static BitmapDescriptor FAR_ENABLED_ELECTRIC_POI;

    private static BitmapDescriptor FAR_DISABLED_POI;

    private static Bitmap BASE_ENABLED_POI;

    private static Bitmap BASE_ENABLED_ELECTRIC_POI;

    /**
     * Close-marker icon for a closed station, which gets no per-station rendering.
     */
    private static BitmapDescriptor DISABLED_POI;

    private final Context mContext;

    /**
     * Close icon for an open station, replaced after each background render; null until the first
     * render completes.
     */
    private BitmapDescriptor mEnabledClosePoi = null;

    private BikeStation mStation;

    /**
     * Held weakly so a marker does not keep a discarded map alive; each rebuild checks for null
     * and skips.
     */
    private WeakReference<GoogleMap> mMapRef;

    private Marker mFarMarker;

    private Marker mCloseMarker;

    /**
     * True shows the far marker and hides the close one; false does the reverse.
     */
    private boolean mFarMode = true;

    /**
     * Set while the close icon shows the unknown-value rendering; it forces the next updateStation
     * to re-render even if the counts are unchanged.
     */
    private boolean mUnknownMode = false;

    /**
     * Runs off the UI thread. It picks the electric or plain base and builds the close icon from
     * that base and the station.
     */
    private EkBasicTask.BgRun<BikeStation, Bitmap> mBgRunCloseStation =
            new EkBasicTask.BgRun<BikeStation, Bitmap>() {
                @Override public Bitmap run(BikeStation value) {

                    Bitmap base = value.isElectric() ? BASE_ENABLED_ELECTRIC_POI : BASE_ENABLED_POI;

                    return MapUtils.createMapPoiFromBiciStation(mContext, base, value);
                }
            };

    /**
     * Same choice of base, but the icon is built without the station's values.
     */
    private EkBasicTask.BgRun<BikeStation, Bitmap> mBgRunCloseUnknown =
            new EkBasicTask.BgRun<BikeStation, Bitmap>() {
                @Override public Bitmap run(BikeStation value) {

                    Bitmap base = value.isElectric() ? BASE_ENABLED_ELECTRIC_POI : BASE_ENABLED_POI;

                    return MapUtils.createMapPoiForUnknown(mContext, base);
                }
            };

    /**
     * Must run before any marker is created or rendered, since the renderers and marker builders
     * read these statics.
     */
    public static void setupStatic(Context ctx){
        FAR_ENABLED_POI = MapUtils.descriptorFromShapeDrawable(ctx, R.drawable.shape_map_far_icon);

        FAR_ENABLED_ELECTRIC_POI =
                MapUtils.descriptorFromShapeDrawable(ctx, R.drawable.shape_map_far_electric_icon);

        FAR_DISABLED_POI =
                MapUtils.descriptorFromShapeDrawable(ctx, R.drawable.shape_map_far_icon_disabled);

        BASE_ENABLED_POI = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.poi_base_ico);

        BASE_ENABLED_ELECTRIC_POI =
                BitmapFactory.decodeResource(ctx.getResources(), R.drawable.poi_electric_base_ico);

        DISABLED_POI = BitmapDescriptorFactory.fromResource(R.drawable.poi_disable_ico);
    }

    public StationMarker(Context context, GoogleMap map, BikeStation station, boolean farMode){

        // The application context is kept, so background tasks and later string lookups do not
        // hold the caller's context.
        mContext = context.getApplicationContext();

        mFarMode = farMode;

        mMapRef = new WeakReference<>(map);

        // With no previous station this always starts a render, so both markers appear when the
        // task finishes, not when the constructor returns.
        updateStation(station);
    }

    /**
     * Only the close marker has a title and snippet, so the info window opens only when that
     * marker is the visible one.
     */
    public void showInfoWindow() {

        if(mCloseMarker != null && mCloseMarker.isVisible()) {
            mCloseMarker.showInfoWindow();
        }
    }

    private void setupMarkers(){
        updateFarMarker();
        updateCloseMarker();
    }

    public void remove() {
        if(mCloseMarker != null) {
            mCloseMarker.remove();
        }

        if(mFarMarker != null) {
            mFarMarker.remove();
        }
    }

    /**
     * Only toggles the visibility of existing markers without rebuilding them; calling again with
     * the same mode does nothing.
     */
    public void setFarMode(boolean farMode){

        if(mFarMode != farMode){
            mFarMode = farMode;

            if(mFarMarker != null) {
                mFarMarker.setVisible(farMode);
            }

            if(mCloseMarker != null) {
                mCloseMarker.setVisible(!farMode);
            }
        }
    }

    /**
     * The same map returns early. A different map, or null, replaces the reference and rebuilds
     * both markers, removing the old ones first.
     */
    public void updateMap(GoogleMap theMap) {
        if(mMapRef != null) {
            GoogleMap map = mMapRef.get();

            if (map == theMap) {
                return;
            }
        }

        mMapRef = new WeakReference<>(theMap);

        setupMarkers();
    }

    /**
     * Only the same station id may be passed; a different id throws IllegalArgumentException. For
     * example, old station 5 open with 3 bikes and 7 slots, then new station 5 open with 3 and 7,
     * starts no render unless unknown mode is on.
     */
    public void updateStation(BikeStation station){
        if(mStation != null && mStation.getStationId() != station.getStationId()){
            throw new IllegalArgumentException("New station has different id from previous");
        }
        if(mUnknownMode || stationHasChanges(station)) {
            mUnknownMode = false;
            Log.d(TAG, "Updating station: " + station.getStationId());
            // Computed before mStation is replaced, since it compares the old and new open state;
            // it is false on the first update.
            final boolean openChanged = mStation != null && mStation.isOpen() != station.isOpen();
            mStation = station;

            EkBasicTask.BgRun<BikeStation, Bitmap> bgRun = mBgRunCloseStation;

            new EkBasicTask<>(bgRun,
                    new EkBasicTask.UiRun<Bitmap>(){

                @Override
                public void run(Bitmap value) {

                    updateBitmap(value);

                    // The close marker is always rebuilt because its icon and snippet follow the
                    // counts; the far icon depends only on open and electric state.
                    updateCloseMarker();

                    //Add farMarker once, then again only when the station opens or closes
                    if(mFarMarker == null || openChanged) {
                        updateFarMarker();
                    }
                }
            }).execute(station);
        }
    }

    /**
     * Switches the close icon to the unknown-value rendering while keeping the title and snippet
     * from mStation. A station must already be set, because mStation is the task input.
     */
    public void setUnknownValues(){
        mUnknownMode = true;

        new EkBasicTask<>(mBgRunCloseUnknown,
                new EkBasicTask.UiRun<Bitmap>(){

                    @Override
                    public void run(Bitmap value) {

                        updateBitmap(value);

                        updateCloseMarker();
                    }

                }).execute(mStation);
    }

    /**
     * Builds the descriptor from the rendered bitmap and then recycles that bitmap, so callers
     * must not use it after this call.
     */
    private synchronized void updateBitmap(Bitmap newValue){
        mEnabledClosePoi = BitmapDescriptorFactory.fromBitmap(newValue);
        newValue.recycle();
    }

    /**
     * Replaces rather than edits: any old far marker is removed and a new one added. Its icon is
     * chosen by open state first, then by electric state.
     */
    private void updateFarMarker() {
        GoogleMap map = mMapRef.get();

        if(map != null) {
            if (mFarMarker != null) {
                mFarMarker.remove();
            }

            LatLng location = new LatLng(mStation.getLatitude(), mStation.getLongitude());

            mFarMarker = map.addMarker(new MarkerOptions()
                    .position(location)
                    .visible(mFarMode)
                    .icon(mStation.isOpen() ?
                            (mStation.isElectric() ? FAR_ENABLED_ELECTRIC_POI : FAR_ENABLED_POI) :
                            FAR_DISABLED_POI));
        }
    }

    /**
     * Rebuilt the same way. The title is "id: address", for example "42: Main St 1"; the snippet
     * shows bikes and free slots when the station is open, or a disabled text when it is closed.
     */
    private void updateCloseMarker(){
        GoogleMap map = mMapRef.get();

        if(map != null) {
            if (mCloseMarker != null) {
                mCloseMarker.remove();
            }

            LatLng location = new LatLng(mStation.getLatitude(), mStation.getLongitude());

            mCloseMarker = map.addMarker(new MarkerOptions()
                    .position(location)
                    .visible(!mFarMode)
                    .title(String.format("%s: %s", mStation.getStationId(), mStation.getFullAddress()))
                    .snippet(mStation.isOpen() ? mContext.getString(R.string.map_poi_snippet,
                            mStation.getBikes(), mStation.getFreeSlots()) :
                            mContext.getString(R.string.map_poi_disabled))
                    .icon(mStation.isOpen() ? mEnabledClosePoi : DISABLED_POI));
        }
    }

    /**
     * True with no previous station; false when the station stays closed, or stays open with equal
     * bike and free slot counts.
     */
    private boolean stationHasChanges(BikeStation station){

        // Stays true when there is no previous station. For example, old closed and new closed
        // with other counts gives false; old open 3/7 and new open 4/6 gives true; old closed and
        // new open gives true.
        boolean hasChanges = true;

        if(mStation != null){

            if(!mStation.isOpen() && !station.isOpen()){
                //No changes if it was and still is closed
                hasChanges = false;
            } else if(mStation.isOpen() == station.isOpen()
                    && mStation.getBikes() == station.getBikes()
                    && mStation.getFreeSlots() == station.getFreeSlots()){

                hasChanges = false;
            }
        }

        return hasChanges;
    }
}
