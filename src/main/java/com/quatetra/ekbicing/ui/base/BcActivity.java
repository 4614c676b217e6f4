/*
 * Base activity that makes startup depend on fine location permission. Each creation path first
 * asks LocationManager to check the required services and finishes the activity if they are
 * missing. Otherwise it proceeds when permission is already held, shows an explanation dialog, or
 * requests permission. The request result either enables location or shows a dialog whose kind
 * depends on how fast the refusal came back. Enabling connects LocationManager and notifies a
 * listener, which is called whether it was registered before or after the grant.
 */
package com.quatetra.ekbicing.ui.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.quatetra.base.activity.EkActivity;
import com.quatetra.ekbicing.EkBicingApplication;
import com.quatetra.ekbicing.R;
import com.quatetra.ekbicing.managers.LocationManager;

public abstract class BcActivity extends EkActivity {

    /**
     * Request code matched in onRequestPermissionsResult so that only this activity's own location
     * request is handled there.
     */
    private static int FINE_LOCATION_PERMISSION_REQ_ID = 10;

    /**
     * Refusals faster than this count as answered without the user. For example, a refusal 120 ms
     * after the request passes true to showLocationDialog, and one after 2000 ms passes false.
     */
    private static long USER_RESPONSE_THRESHOLD_MS = 500;

    /**
     * Set just before each permission request; the result handler subtracts it from the current
     * time.
     */
    private long mRequestPermissionTime;

    /**
     * Becomes true on the first grant and is never reset here, so listeners registered later are
     * notified immediately.
     */
    private boolean mLocationPermission = false;

    private LocationPermissionListener mLocationPermissionListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        onCreate();
    }

    /**
     * Runs after super.onCreate in both overloads. The branches exclude each other, and only the
     * last one starts a request, whose answer arrives through onRequestPermissionsResult.
     */
    private void onCreate(){
        if(!LocationManager.get().checkServices((EkBicingApplication) getApplication())){
            //Exit if the required services are not available
            finish();
        } else if (hasLocationPermission()){
            onLocationPermissionEnabled();
        } else if(ActivityCompat.shouldShowRequestPermissionRationale(
                this, Manifest.permission.ACCESS_FINE_LOCATION)){

            // The user refused before, so the explanation comes first; false selects the dialog
            // whose OK asks again and whose Close exits.
            showLocationDialog(false);
        } else {
            requestLocationPermission();
        }
    }

    private boolean hasLocationPermission(){
        return ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestLocationPermission(){
        // Stored before the system call so the result handler can measure how long the answer
        // took.
        mRequestPermissionTime = System.currentTimeMillis();
        ActivityCompat.requestPermissions(this,
                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                FINE_LOCATION_PERMISSION_REQ_ID);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(requestCode == FINE_LOCATION_PERMISSION_REQ_ID){
            // Only the first entry is checked because exactly one permission is requested. An
            // interrupted request hands on empty arrays, taken as a refusal.
            if(grantResults.length > 0 && permissions[0].equals(android.Manifest.permission.ACCESS_FINE_LOCATION) &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED){
                onLocationPermissionEnabled();
            } else {
                // Time from request to refusal picks the dialog: under the threshold the user
                // cannot be asked again, otherwise they are offered another request.
                long diff = System.currentTimeMillis() - mRequestPermissionTime;
                Log.d("FbActivity", "PermissionResult diff: " + diff);
                showLocationDialog(diff < USER_RESPONSE_THRESHOLD_MS);
            }
        }
    }

    /**
     * With probablyAutoCancel the user cannot be asked again, so OK closes the activity unless
     * permission was granted meanwhile, when it goes on as after a grant; otherwise OK asks again
     * and Close exits.
     */
    private void showLocationDialog(boolean probablyAutoCancel) {

        if(probablyAutoCancel){
            showAlert(R.string.location_perm_title, R.string.location_perm_auto_message,
                    R.string.ok, new Runnable() {
                        @Override
                        public void run() {
                            if(!hasLocationPermission()){
                                finish();
                            } else {
                                onLocationPermissionEnabled();
                            }
                        }
                    });
        } else {
            showConfirmDialog(R.string.location_perm_title, R.string.location_perm_user_message,
                    R.string.ok, new Runnable() {
                        @Override
                        public void run() {
                            requestLocationPermission();
                        }
                    }, R.string.close, new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
        }
    }

    /**
     * Common end point for every grant path: from onCreate, from the request result, or from the
     * auto-cancel dialog when permission turned up meanwhile.
     */
    private void onLocationPermissionEnabled(){
        mLocationPermission = true;
        LocationManager.get().connect();
        if(mLocationPermissionListener != null){
            mLocationPermissionListener.onLocationPermissionGranted();
        }
    }

    /**
     * Stores the listener and calls it at once if permission was already granted, so a late
     * registration still hears about it. A listener set before the grant is called later from
     * onLocationPermissionEnabled. The listener must be non-null once permission is held.
     */
    public void setLocationPermissionListener(LocationPermissionListener theLocationPermissionListener){
        mLocationPermissionListener = theLocationPermissionListener;
        if(mLocationPermission){
            mLocationPermissionListener.onLocationPermissionGranted();
        }
    }

    /**
     * Callback for code that needs location only after permission is confirmed.
     */
    public interface LocationPermissionListener{

        void onLocationPermissionGranted();
    }
}
