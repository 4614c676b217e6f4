/*
 * Keeps the station list the app shows. It holds a raw list from the network or local cache, plus
 * a processed copy with electric stations hidden per settings and sorted by distance from an
 * optional center. At construction a background task loads the cache, which fills the raw list
 * only if no network result has arrived. refreshStations fetches from the API, stores the result
 * to the cache, replaces the raw list and runs filterStations. filterStations reprocesses in the
 * background and notifies listeners on the UI thread. A failed fetch records the error and
 * notifies listeners at once.
 */
package com.quatetra.ekbicing.managers;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import com.quatetra.base.async.EkBasicTask;
import com.quatetra.base.utils.StringUtils;
import com.quatetra.ekbicing.EkBicingApplication;
import com.quatetra.ekbicing.api.ApiManager;
import com.quatetra.ekbicing.api.bike.BikeApi;
import com.quatetra.ekbicing.model.BikeStation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BiciStationManager {

    /**
     * Null until the cache load or a refresh supplies stations; processStations does nothing while
     * it is null.
     */
    private List<BikeStation> mRawStations;
    private Location mLocationToCenter;
    private Context mAppContext;
    /**
     * Final and used as the lock for every read and write, so it is cleared and refilled in place
     * rather than replaced.
     */
    private final List<BikeStation> mProcessedStations = new ArrayList<>();
    private final Set<UpdatesListener> mUpdatesListeners = new HashSet<>();
    private BikeApi.BikeApiError mLastRefreshError;
    /**
     * Stops a second request from starting while one is running; both callbacks clear it.
     */
    private boolean mRefreshing = false;

    /**
     * The single instance is held by the application object; the cast requires the activity's
     * application to be an EkBicingApplication.
     */
    public static BiciStationManager getInstance(Activity activity) {
        return ((EkBicingApplication) activity.getApplication()).getBiciStationManager();
    }

    public BiciStationManager(Context appContext) {
        mAppContext = appContext;
        loadStationsCache();
    }

    public void addUpdateListener(UpdatesListener listener) {
        synchronized (mUpdatesListeners) {
            mUpdatesListeners.add(listener);
        }
    }

    public void removeUpdateListener(UpdatesListener listener) {
        synchronized (mUpdatesListeners) {
            mUpdatesListeners.remove(listener);
        }
    }

    public void clearListeners() {
        synchronized (mUpdatesListeners) {
            mUpdatesListeners.clear();
        }
    }

    /**
     * Holding the set's lock during callbacks makes adds and removes from other threads wait until
     * every listener has run.
     */
    private void notifyUpdateListeners() {
        synchronized (mUpdatesListeners) {
            for (UpdatesListener listener : mUpdatesListeners) {
                listener.onStationsUpdated();
            }
        }
    }

    public interface UpdatesListener {

        void onStationsUpdated();

    }

    /**
     * Only affects the next processStations run; call filterStations afterwards to re-sort.
     */
    public void setLocationToCenter(Location locationToCenter) {
        mLocationToCenter = locationToCenter;
    }

    private void loadStationsCache() {
        new EkBasicTask<>(new EkBasicTask.BgRun<Void, Void>() {
            @Override
            public Void run(Void value) {
                final List<BikeStation> stations = loadCachedStations();
                // Checked and set under the lock that a network result is set under
                synchronized (BiciStationManager.this) {
                    // The mRawStations == null check lets a network result that arrived first win
                    // over the older cache. This path does not notify listeners.
                    if (stations != null && mRawStations == null) {
                        setStations(stations);
                        processStations();
                    }
                }
                return null;
            }
        }, null).execute();
    }

    public void filterStations() {
        // Clears any previous error, so hadError reports false as soon as filtering starts.
        mLastRefreshError = null;
        new EkBasicTask<>(new EkBasicTask.BgRun<Void, Void>() {
            @Override
            public Void run(Void value) {
                processStations();
                return null;
            }
        }, new EkBasicTask.UiRun<Void>() {
            @Override
            public void run(Void value) {
                notifyUpdateListeners();
            }
        }).execute();
    }

    public List<BikeStation> searchStations(String query) {
        List<BikeStation> result = new ArrayList<>();
        // A copy taken under the lock, since a refresh may swap the list meanwhile
        for (BikeStation station : getStations()) {
            // Hidden stations never match, which includes electric ones when the setting is off. A
            // visible station matches on an exact id, so "42" matches station 42 but not 420, or
            // when StringUtils.search accepts the query against the full address.
            if (!station.isHidden()) {
                if (String.valueOf(station.getStationId()).equals(query)) {
                    result.add(station);
                } else if (StringUtils.search(station.getFullAddress(), query)) {
                    result.add(station);
                }
            }
        }
        return result;
    }

    public void refreshStations() {
        if (!mRefreshing) {
            mRefreshing = true;
            mLastRefreshError = null;
            ApiManager.getBike().getStations(new BikeApi.BikeCallback() {
                @Override
                public void onSuccess(List<BikeStation> stations) {
                    // Writes to the cache before swapping the list; filterStations then
                    // reprocesses and notifies listeners.
                    storeStationsToCache(stations);
                    setStations(stations);
                    mRefreshing = false;
                    mLastRefreshError = null;
                    filterStations();
                }

                @Override
                public void onFailure(final BikeApi.BikeApiError error) {
                    mRefreshing = false;
                    mLastRefreshError = error;
                    notifyUpdateListeners();
                }
            });
        }
    }

    /**
     * Returns a copy taken under the lock, so callers can change it without touching
     * mProcessedStations.
     */
    public List<BikeStation> getStations() {
        synchronized (mProcessedStations) {
            List<BikeStation> result = new ArrayList<>(mProcessedStations.size());
            result.addAll(mProcessedStations);
            return result;
        }
    }

    public boolean hadError() {
        return mLastRefreshError != null;
    }

    /**
     * Synchronized on the manager, the same lock loadStationsCache takes, so the cache's null
     * check and set cannot interleave with a network result. A null list is ignored and the
     * previous stations are kept.
     */
    synchronized private void setStations(List<BikeStation> allStations) {
        if (allStations != null) {
            mRawStations = allStations;
        }
    }

    private void processStations() {
        if (mRawStations != null) {
            List<BikeStation> stations = new ArrayList<>();
            // Rewrites the hidden flag on the shared station objects on every run. For example,
            // with electrics shown, every station becomes visible again.
            if (SettingsManager.get().getShowElectrics()) {
                for (BikeStation station : mRawStations) {
                    station.setHidden(false);
                    stations.add(station);
                }
            } else {
                for (BikeStation station : mRawStations) {
                    station.setHidden(station.isElectric());
                    stations.add(station);
                }
            }
            // Without a center the feed order is kept. An IllegalArgumentException from the sort
            // is logged, and the list is used in whatever order the sort left it.
            if (mLocationToCenter != null) {
                try {
                    Collections.sort(stations, new Comparator<BikeStation>() {
                        @Override
                        public int compare(BikeStation biciStation, BikeStation other) {
                            Float distance1 = biciStation.distanceTo(mLocationToCenter);
                            Float distance2 = other.distanceTo(mLocationToCenter);
                            return distance1.compareTo(distance2);
                        }
                    });
                } catch (IllegalArgumentException e) {
                    LogManager.logException(e);
                }
            }
            // Swaps the contents in one locked step, so getStations never sees a half-filled list.
            synchronized (mProcessedStations) {
                mProcessedStations.clear();
                mProcessedStations.addAll(stations);
            }
        }
    }

    /**
     * Both cache calls are synchronous and run on the caller's thread; loadStationsCache calls
     * this one from a background task.
     */
    private List<BikeStation> loadCachedStations() {
        BikeApi cache = ApiManager.getBikeCache(mAppContext);
        return cache.getStationsSync();
    }

    private void storeStationsToCache(List<BikeStation> stations) {
        BikeApi cache = ApiManager.getBikeCache(mAppContext);
        cache.storeStationsSync(stations);
    }

}
