/*
 * Shows bike stations as markers on a Google map and keeps them in step with station data from the
 * station manager, with a follow-my-location mode, address search, a bike-lane overlay and an
 * error banner. onCreateView registers for station updates and settings events and asks the
 * activity for location permission; once it is granted, the map is fetched asynchronously and
 * setupMap configures and centers it. onResume asks the manager for a refresh, and
 * onStationsUpdated hands the resulting list to reloadMapPins, which only draws after the
 * centering callback has set mCentered. Markers live in a SparseArray keyed by station id and
 * switch to a far mode when the zoom drops below 14. Map type, bike-line and electric-station
 * settings arrive as bus events through the @Subscribe methods while the view exists.
 */
package com.quatetra.ekbicing.ui.bicimap;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatetra.base.fragment.EkBaseFragment;
import com.quatetra.ekbicing.R;
import com.quatetra.ekbicing.managers.BiciStationManager;
import com.quatetra.ekbicing.managers.CitiesManager;
import com.quatetra.ekbicing.managers.LocationManager;
import com.quatetra.ekbicing.managers.LogManager;
import com.quatetra.ekbicing.managers.SettingsManager;
import com.quatetra.ekbicing.managers.TrackerManager;
import com.quatetra.ekbicing.managers.events.BikeLinesEvent;
import com.quatetra.ekbicing.managers.events.MapTypeEvent;
import com.quatetra.ekbicing.managers.events.ShowElectricsEvent;
import com.quatetra.ekbicing.managers.trackers.Trackings;
import com.quatetra.ekbicing.model.BikeStation;
import com.quatetra.ekbicing.ui.MainActivity;
import com.quatetra.ekbicing.ui.base.BcActivity;
import com.quatetra.ekbicing.ui.bicimap.search.AddressSearchAdapter;
import com.quatetra.ekbicing.ui.bicimap.search.SearchItem;
import com.quatetra.ekbicing.utils.MapUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.kml.KmlLayer;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The fragment itself is the listener for button clicks, marker taps, location fixes, camera
 * moves, station updates and search picks, so all of these callbacks share its fields.
 */
public class StationsMapFragment extends EkBaseFragment implements View.OnClickListener, GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMyLocationChangeListener, GoogleMap.OnCameraChangeListener, BiciStationManager.UpdatesListener, AddressSearchAdapter.OnAddressClickListener {

    private static final String TAG = "StationsMapFragment";

    /**
     * Zoom used by every centerMap call; at 15 it is not below the far-mode threshold, so a
     * centered map shows close markers.
     */
    private static final float MAP_INITIAL_ZOOM = 15;
    /**
     * Markers use far mode only below this zoom: 13.5 switches them to far, while exactly 14 keeps
     * them close.
     */
    private static final float MAP_FAR_MODE_THRESHOLD = 14;
    /**
     * Starting zoom on the default city before any centering; at 14 it is not below the threshold,
     * so far mode stays off.
     */
    private static final float INITIAL_STATE_ZOOM = 14.f;
    private static final LatLng DEFAULT_LATLNG = CitiesManager.defaultLatLng();

    private static final int MAP_CENTERING_ANIMATION_MS = 300;

    /**
     * Last list from the manager; null until the first update, which blocks both zoom-mode changes
     * and pin reloads.
     */
    private List<BikeStation> mStationsData;
    /**
     * Only stations that are not hidden get an entry here.
     */
    private SparseArray<StationMarker> mMarkersById = new SparseArray<>();

    private GoogleMap mMap;
    private SupportMapFragment mMapFragment;

    private View mRoot;
    private FloatingActionButton mFollowBtn;
    private com.github.clans.fab.FloatingActionButton mRefreshButton;
    private View mLocationContainer;
    private TextView mLocationText;

    private Context mCtx;
    /**
     * Toggled by the follow button; while true, every fix and every camera change pulls the map
     * back to the user.
     */
    private boolean mAutoCenter;
    /**
     * Set true once a centering finishes or is cancelled, and reset to false in each onCreateView,
     * so pins wait for the new map to be centered.
     */
    private boolean mCentered;
    /**
     * Kept so that a recreated view shows the same progress state in setupViews.
     */
    private boolean mLoading;

    private Marker mSearchMarker;
    private AutoCompleteTextView mSearchText;

    /**
     * Last target passed to centerMap; setupMap returns to it when a new map is created.
     */
    private Location mLastCenterLocation;
    /**
     * Latest fix reported by the map; null until the first one.
     */
    private Location mLocation;

    private View mWarningContainer;
    private TextView mWarningText;
    private ValueAnimator mWarningAnimator;

    /**
     * Non-null while a lookup is pending, which makes refreshCurrentAddress skip new lookups.
     */
    private MapUtils.GetAddressTask mGetAddressTask;

    private KmlLayer mKmlLayer;
    /**
     * Last type from a MapTypeEvent, applied to each new map in setupMap.
     */
    private int mMapType = GoogleMap.MAP_TYPE_NONE;
    /**
     * Current marker mode, compared in updatePoiMode so markers are only touched when the mode
     * flips.
     */
    private boolean mFarPoiMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps markers, stations and the last center across configuration
        // changes. That is why onCreateView rebinds views, while setupMap attaches the existing
        // markers to the new map.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Taken from each new activity, since the retained instance outlives the first one
        mCtx = getActivity();

        mRoot = inflater.inflate(R.layout.fragment_map, container, false);
        // Both registrations are undone in onDestroyView, so they last as long as one view.
        BiciStationManager.getInstance(getActivity()).addUpdateListener(this);
        SettingsManager.get().register(this);

        setupViews();
        // A new view means a new map, so pins must wait until it is centered again.
        mCentered = false;
        setupLocationAndMap();

        return mRoot;
    }

    /**
     * The map is only requested after the activity reports granted location permission; if the
     * activity is not a BcActivity no listener is set and mMap stays null.
     */
    private void setupLocationAndMap() {
        if (getActivity() != null && (getActivity() instanceof BcActivity)) {
            BcActivity bcActivity = (BcActivity) getActivity();
            bcActivity.setLocationPermissionListener(new BcActivity.LocationPermissionListener() {
                @Override
                public void onLocationPermissionGranted() {
                    mMapFragment.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            mMap = googleMap;
                            setupMap();
                        }
                    });
                }
            });
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BiciStationManager.getInstance(getActivity()).removeUpdateListener(this);
        SettingsManager.get().unRegister(this);
    }

    private void setupViews() {
        // The map is a child fragment declared in the inflated layout.
        mMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mRefreshButton = (com.github.clans.fab.FloatingActionButton) mRoot.findViewById(R.id.map_refresh);
        mRoot.findViewById(R.id.map_refresh).setOnClickListener(this);
        // Restores the spinner state of the previous view, since mLoading survives on the retained
        // instance.
        showProgress(mLoading);

        mLocationContainer = mRoot.findViewById(R.id.location_container);
        mLocationText = (TextView) mRoot.findViewById(R.id.location_text);
        // With location disabled the address row starts hidden; onMapFollowBtn shows it again only
        // while following.
        if (!LocationManager.isLocationEnabled()) {
            mLocationContainer.setVisibility(View.GONE);
        }

        mFollowBtn = (FloatingActionButton) mRoot.findViewById(R.id.map_follow);
        mFollowBtn.setOnClickListener(this);

        mRoot.findViewById(R.id.map_menu_btn).setOnClickListener(this);

        mSearchText = (AutoCompleteTextView) mRoot.findViewById(R.id.map_search_text);
        // Picks from the search suggestions come back to onAddressClickListener.
        AddressSearchAdapter searchAdapter = new AddressSearchAdapter(mCtx, R.layout.item_search_result);
        searchAdapter.setup(mSearchText);
        searchAdapter.setAddressClickListener(this);

        mWarningContainer = mRoot.findViewById(R.id.warning_msg_container);
        mWarningText = (TextView) mRoot.findViewById(R.id.warning_msg_text);
    }

    /**
     * Slides the banner by animating its bottom margin: showing runs the margin to 0, hiding runs
     * it to minus the banner height, e.g. a 48px banner ends at -48. A running animation is
     * cancelled first so two animators never fight over the margin. The text is set even when
     * hiding.
     */
    private void showWarningMsg(String text, boolean show) {
        if (mWarningAnimator != null) {
            mWarningAnimator.cancel();
        }
        mWarningText.setText(text);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWarningContainer.getLayoutParams();
        if (show) {
            mWarningAnimator = ValueAnimator.ofInt(params.bottomMargin, 0);
        } else {
            mWarningAnimator = ValueAnimator.ofInt(params.bottomMargin, -mWarningContainer.getHeight());
        }
        mWarningAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame writes the margin and then asks for a new layout, without which the
                // change would not be drawn.
                params.bottomMargin = (Integer) valueAnimator.getAnimatedValue();
                mWarningContainer.requestLayout();
            }
        });
        mWarningAnimator.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume triggers a refresh; the result arrives in onStationsUpdated.
        reloadStationsData();
    }

    /**
     * Runs once for each new map instance and sets it up with the state held by the retained
     * fragment.
     */
    private void setupMap() {
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.setMapType(mMapType);
        // A layer parsed for a previous map is parsed again for this one
        mKmlLayer = null;
        try {
            // A SecurityException here is logged and setup goes on without the location layer.
            mMap.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            LogManager.logException(e);
        }
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(DEFAULT_LATLNG, INITIAL_STATE_ZOOM));
        mMap.setOnMyLocationChangeListener(this);
        mMap.setOnCameraChangeListener(this);
        mMap.setOnMarkerClickListener(this);
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                hideKeyboardAndLooseFocus();
            }
        });
        // Markers kept from an earlier map are moved onto this one before any new pins are drawn.
        updateMapOnPins();
        // A previous center is reused without animation and draws pins at once; with location
        // disabled the default city is used; otherwise reloadMapPinsSafe does nothing while
        // mCentered is false, and the first fix centers the map and draws pins.
        if (mLastCenterLocation != null) {
            centerMap(mLastCenterLocation, false, true);
        } else if (!LocationManager.isLocationEnabled()) {
            Location loc = new Location("default");
            loc.setLatitude(DEFAULT_LATLNG.latitude);
            loc.setLongitude(DEFAULT_LATLNG.longitude);
            centerMap(loc, false, true);
        } else {
            reloadMapPinsSafe();
        }
    }

    @Override
    public void onMyLocationChange(Location location) {
        // The fix is passed to the manager before any centering.
        mLocation = location;
        BiciStationManager.getInstance(getActivity()).setLocationToCenter(mLocation);
        // Centers on every fix while following, and on the first fix, when the pins are also
        // reloaded because the map is not yet centered.
        if (mAutoCenter || !mCentered) {
            centerMap(location, true);
        }
        refreshCurrentAddress();
    }

    private void refreshCurrentAddress() {
        // Only one lookup runs at a time; a cancelled task is replaced by a new one.
        if (mGetAddressTask == null || mGetAddressTask.isCancelled()) {
            mGetAddressTask = MapUtils.addressesForLocation(mCtx, mLocation, new MapUtils.GeocodeListener() {
                @Override
                public void onAddressesResolved(List<Address> addresses) {
                    mGetAddressTask = null;
                    if (addresses != null && !addresses.isEmpty()) {
                        Address theAddress = addresses.get(0);
                        // Takes the first line of the first address, or an empty string if it has
                        // no lines; a null or empty result leaves the old text in place.
                        String addressLine = theAddress.getMaxAddressLineIndex() >= 0 ? theAddress.getAddressLine(0) : "";
                        mLocationText.setText(addressLine);
                    }
                }
            });
        }
    }

    /**
     * A marker with an empty title, such as a search marker with no address text, is centered and
     * the tap is consumed; returning false for a titled marker lets the map run its default tap
     * behavior.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        boolean handled = true;
        hideKeyboardAndLooseFocus();
        if (TextUtils.isEmpty(marker.getTitle())) {
            Location loc = new Location("local");
            loc.setLatitude(marker.getPosition().latitude);
            loc.setLongitude(marker.getPosition().longitude);
            centerMap(loc, true);
        } else {
            // Clicked an actual station, marker should take care of this
            handled = false;
        }
        return handled;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // While following, each camera change recenters on the user, and the marker mode is not
        // updated in that branch.
        if (mAutoCenter && mLocation != null) {
            centerMap(mLocation, true);
        } else if (mStationsData != null) {
            updatePoiMode(cameraPosition.zoom);
        }
    }

    /**
     * Flips all markers only when the mode really changes: zoom 14.6 to 13.9 turns all of them
     * far, while 13.9 to 13.2 changes nothing.
     */
    private void updatePoiMode(float zoom) {
        boolean newPoiMode;
        if (zoom < MAP_FAR_MODE_THRESHOLD) {
            newPoiMode = true;
        } else {
            newPoiMode = false;
        }
        if (newPoiMode != mFarPoiMode) {
            mFarPoiMode = newPoiMode;
            // Update all pois
            for (int i = 0; i < mMarkersById.size(); i++) {
                mMarkersById.valueAt(i).setFarMode(mFarPoiMode);
            }
        }
    }

    /**
     * Reloads pins only if the map has never been centered.
     */
    private synchronized void centerMap(Location location, boolean animated) {
        centerMap(location, animated, !mCentered);
    }

    private synchronized void centerMap(Location location, boolean animated, boolean reloadPins) {
        // Stored before the camera moves, so a later map can return to this place.
        mLastCenterLocation = location;
        CameraUpdate camUpdate = CameraUpdateFactory.newLatLngZoom(
                new LatLng(location.getLatitude(), location.getLongitude()), MAP_INITIAL_ZOOM);
        // Finish and cancel both mark the map as centered, so an interrupted animation still lets
        // pins be drawn.
        GoogleMap.CancelableCallback mapAnimationCallback = new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                mCentered = true;
                reloadMapPinsSafe();
            }

            @Override
            public void onCancel() {
                mCentered = true;
                reloadMapPinsSafe();
            }
        };
        if (animated) {
            // The callback is attached only when pins must be reloaded; otherwise mCentered is
            // left as it is.
            mMap.animateCamera(camUpdate, MAP_CENTERING_ANIMATION_MS, reloadPins ? mapAnimationCallback : null);
        } else {
            mMap.moveCamera(camUpdate);

            if (reloadPins) {
                // With no animation the callback is run directly, so centering and pin drawing
                // happen in this call.
                mapAnimationCallback.onFinish();
            }
        }
    }

    /**
     * Draws only after centering and only with a non-empty list, so an empty list never clears the
     * markers here.
     */
    private void reloadMapPinsSafe() {
        if (mCentered && mStationsData != null && !mStationsData.isEmpty()) {
            reloadMapPins(mStationsData);
        }
    }

    /**
     * The flag is stored even before the button is bound, so setupViews can apply it later.
     */
    private void showProgress(boolean show) {
        mLoading = show;
        if (mRefreshButton != null) {
            if (show) {
                mRefreshButton.setIndeterminate(true);
            } else {
                mRefreshButton.setIndeterminate(false);
                mRefreshButton.setProgress(0, false);
            }
        }
    }

    /**
     * Attaches each existing marker to the current mMap.
     */
    private void updateMapOnPins() {
        for (int i = 0; i < mMarkersById.size(); i++) {
            StationMarker marker = mMarkersById.get(mMarkersById.keyAt(i));
            marker.updateMap(mMap);
        }
    }

    /**
     * Always stores the list, but paints only after centering; reloadMapPinsSafe later paints the
     * stored list. Per station: no marker and visible creates one in the current mode, a marker
     * and hidden removes it, a marker and visible updates it, and no marker and hidden is skipped.
     */
    private synchronized void reloadMapPins(List<BikeStation> allStations) {
        mStationsData = allStations;
        if (mCentered) {    // Only paint if we are sure we have centered already
            // Bike lanes are added on each paint while the setting is on.
            addCycleways();
            if (mMap != null && !mStationsData.isEmpty()) {
                for (BikeStation station : mStationsData) {
                    StationMarker stMarker = mMarkersById.get(station.getStationId());
                    if (stMarker == null && !station.isHidden()) {
                        // Create a new marker!
                        StationMarker newMarker = new StationMarker(mCtx, mMap, station, mFarPoiMode);
                        mMarkersById.put(station.getStationId(), newMarker);
                    } else if (stMarker != null && station.isHidden()) {
                        // Remove previous station
                        stMarker.remove();
                        mMarkersById.remove(station.getStationId());
                    } else if (stMarker != null) {
                        // Update current station
                        stMarker.updateStation(station);
                    }
                }
            }
        }
    }

    /**
     * Used after a failed refresh so each marker shows unknown values instead of stale ones.
     */
    private void setPoisUnkown() {
        for (int i = 0; i < mMarkersById.size(); i++) {
            StationMarker stMarker = mMarkersById.get(mMarkersById.keyAt(i));
            stMarker.setUnknownValues();
        }
    }

    /**
     * The KML layer is parsed once per map and reused. It is added on every pin reload while the bike
     * lines setting is on. A parse failure leaves the layer null, and the next call tries again.
     */
    private void addCycleways() {
        if (getActivity() != null) {
            if (SettingsManager.get().produceBikeLines().showBikeLines() && mMap != null) {
                if (mKmlLayer == null) {
                    try {
                        mKmlLayer = new KmlLayer(mMap, R.raw.bike_roads, mCtx);
                    } catch (XmlPullParserException | IOException e) {
                        LogManager.logException(e);
                    }
                }
                if (mKmlLayer != null) {
                    try {
                        mKmlLayer.addLayerToMap();
                    } catch (IOException | XmlPullParserException e) {
                        LogManager.logException(e);
                    }
                }
            }
        }
    }

    /**
     * Only removes the layer when the setting is off; the parsed layer is kept, so a later add
     * reuses it.
     */
    private void cleanCycleways() {
        if (!SettingsManager.get().produceBikeLines().showBikeLines() && mMap != null && mKmlLayer != null) {
            mKmlLayer.removeLayerFromMap();
        }
    }

    private void reloadStationsData() {
        if (getActivity() != null) {
            // The spinner stays on until onStationsUpdated turns it off.
            showProgress(true);
            BiciStationManager.getInstance(getActivity()).refreshStations();
        }
    }

    /**
     * Does nothing when there is no fix and location is disabled. forceDisable turns following off
     * without toggling or tracking; the toast still shows in both paths.
     */
    private void onMapFollowBtn(boolean forceDisable) {
        if (mLocation != null || LocationManager.isLocationEnabled()) {
            if (forceDisable) {
                mAutoCenter = false;
            } else {
                mAutoCenter = !mAutoCenter;
                TrackerManager.event(Trackings.Category.Map, Trackings.Action.FollowLocation,
                        mAutoCenter ? Trackings.Label.On : Trackings.Label.Off, null);
            }

            // The address row is visible only while following.
            mLocationContainer.setVisibility(mAutoCenter ? View.VISIBLE : View.GONE);
            // Gray marks following, darkish gray marks not following.
            int followColor = mCtx.getResources().getColor(mAutoCenter ? R.color.gray : R.color.darkish_gray);
            mFollowBtn.setBackgroundTintList(ColorStateList.valueOf(followColor));

            // Turning following on with a known fix recenters at once instead of waiting for the
            // next fix.
            if (mAutoCenter && mLocation != null) {
                centerMap(mLocation, true);
            }

            if (mAutoCenter) {
                refreshCurrentAddress();
            }

            Toast toast = Toast.makeText(mCtx, (mAutoCenter ? R.string.map_following_toast : R.string.map_not_following_toast), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    private void onMapMenuBtn() {
        if (getActivity() != null && (getActivity() instanceof MainActivity)) {
            ((MainActivity) getActivity()).showMenu();
        }
    }

    /**
     * Clears focus from the search box and closes the keyboard; taps on buttons, the map and
     * markers all call it.
     */
    private void hideKeyboardAndLooseFocus() {
        mSearchText.clearFocus();
        InputMethodManager imm = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
    }

    @Subscribe
    public void mapTypeChange(MapTypeEvent event) {
        // Stored even with no map, so setupMap applies it later.
        mMapType = event.getMapType();
        if (mMap != null) {
            mMap.setMapType(mMapType);
        }
    }


    @Override
    public void onClick(View v) {
        hideKeyboardAndLooseFocus();

        switch (v.getId()) {
            case R.id.map_menu_btn:
                onMapMenuBtn();
                break;
            case R.id.map_follow:
                onMapFollowBtn(false);
                break;
            case R.id.map_refresh:
                reloadStationsData();
                TrackerManager.event(Trackings.Category.Map, Trackings.Action.RefreshStations, null, null);
                break;
        }
    }

    @Subscribe
    public void bikeLinesChanged(BikeLinesEvent event) {
        // Adding reuses the cached layer once it has been parsed for this map.
        if (event.showBikeLines()) {
            addCycleways();
        } else {
            cleanCycleways();
        }
    }

    /**
     * The markers are left alone here; only the manager is asked to filter its stations.
     */
    @Subscribe
    public void showElectricsChanged(ShowElectricsEvent event) {
        // We need to reload information
        BiciStationManager.getInstance(getActivity()).filterStations();
    }

    @Override
    public void onStationsUpdated() {
        // The spinner is turned off first, even if the fragment is no longer attached.
        showProgress(false);
        if (getActivity() != null) {
            BiciStationManager manager = BiciStationManager.getInstance(getActivity());
            // The manager's list is painted even after an error, and the markers are then marked
            // unknown.
            reloadMapPins(manager.getStations());
            if (manager.hadError()) {
                // TODO use strings
                showWarningMsg("Not possible to reload stations information right now, please try again.", true);
                setPoisUnkown();
            } else {
                // On success the banner slides out of view.
                showWarningMsg("", false);
            }
        }
    }

    /**
     * Following is stopped first, otherwise the next camera change would pull the map back to the
     * user. Only one search marker exists at a time. For a station result, the info window opens
     * only if that station already has a marker; the markers take the mode of the zoom the map
     * centers at, so that a far one shows its close icon.
     */
    @Override
    public void onAddressClickListener(SearchItem theAddress) {
        onMapFollowBtn(true);
        hideKeyboardAndLooseFocus();
        Location location = new Location("SearchedLocation");
        location.setLatitude(theAddress.getLatitude());
        location.setLongitude(theAddress.getLongitude());
        // This call reloads pins only if the map has never been centered.
        centerMap(location, true);


        if (mSearchMarker != null) {
            mSearchMarker.remove();
            mSearchMarker = null;
        }

        BikeStation searchedStation = theAddress.getStation();
        if (searchedStation != null) {
            // We have a station entry within the address, so show this precise station's info window
            TrackerManager.event(Trackings.Category.Search, Trackings.Action.Search,
                    Trackings.Label.StationAddress, null);
            StationMarker marker = mMarkersById.get(searchedStation.getStationId());
            if (marker != null) {
                // Markers are switched to the mode for zoom 15 before the camera gets there.
                updatePoiMode(MAP_INITIAL_ZOOM);
                marker.showInfoWindow();
            }
        } else {
            TrackerManager.event(Trackings.Category.Search, Trackings.Action.Search,
                    Trackings.Label.StreetAddress, null);
            LatLng markerPosition = new LatLng(theAddress.getLatitude(), theAddress.getLongitude());
            // The marker is titled with the address; an empty title makes onMarkerClick center on
            // it instead of running the map's default tap behavior.
            mSearchMarker = mMap.addMarker(new MarkerOptions().position(markerPosition).title(theAddress.getAddress()));
        }
    }

}
