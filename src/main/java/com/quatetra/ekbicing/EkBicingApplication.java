/*
 * Sets up app-wide services when the process starts: crash reporting, the REST client, location,
 * settings and the station manager. The station manager is built immediately, while the tracker
 * manager waits until it is first requested; both are then held and reused.
 */
package com.quatetra.ekbicing;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.quatetra.ekbicing.api.bike.RestClient;
import com.quatetra.ekbicing.managers.BiciStationManager;
import com.quatetra.ekbicing.managers.LocationManager;
import com.quatetra.ekbicing.managers.LogManager;
import com.quatetra.ekbicing.managers.SettingsManager;
import com.quatetra.ekbicing.managers.TrackerManager;
import com.quatetra.ekbicing.ui.bicimap.StationMarker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.MapsInitializer;

import io.fabric.sdk.android.Fabric;

public class EkBicingApplication extends Application {

  private BiciStationManager mBiciStationManager;
  private TrackerManager mTrackerManager;


  @Override public void onCreate() {
    super.onCreate();

    // Crash reporting starts first, so failures in the later setup get reported. RestClient.init
    // then runs so that getBicing and getBizi find an instance instead of falling back to the
    // active activity.
    Fabric.with(this, new Crashlytics());

    /**
     * Initialize API Client.
     */
    RestClient.init(getApplicationContext());

    /**
     * Initialize Location Manager
     */
    LocationManager.init(getApplicationContext());

    /**
     * Initialize settings
     */
    new SettingsManager(getApplicationContext());

    /**
     * Initialize station manager
     */
    getBiciStationManager();
  }

  /**
   * Returns true only when the Maps SDK reports SUCCESS and the marker setup completes. Any other
   * result code, or any exception, which is logged, gives false.
   */
  public boolean initMarkers() {
    try {
      if (MapsInitializer.initialize(getApplicationContext()) == ConnectionResult.SUCCESS) {
        StationMarker.setupStatic(getApplicationContext());
        return true;
      }
    } catch (Exception e) {
      /**
       * Any failure while initializing the maps is logged and reported as not initialized.
       */
      LogManager.logException(e);
    }
    return false;
  }

  public BiciStationManager getBiciStationManager() {
    if (mBiciStationManager == null) {
      mBiciStationManager = new BiciStationManager(getApplicationContext());
    }
    return mBiciStationManager;
  }

  public TrackerManager getTrackerManager() {
    if (mTrackerManager == null) {
      mTrackerManager = new TrackerManager(getApplicationContext());
    }
    return mTrackerManager;
  }
}
