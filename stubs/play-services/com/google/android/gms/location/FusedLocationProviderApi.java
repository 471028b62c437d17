/*
 * Stand-in for Google Play services (stubs/): the fused location provider. The run gives the
 * phone its fixes; each becomes the last location and reaches every listener on its looper.
 */
package com.google.android.gms.location;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.LinkedHashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<LocationListener, Looper> mListeners = new LinkedHashMap<>();
    private Location mLastLocation = null;

    /**
     * Client and request are ignored, and nothing is returned. Fixes arrive only when the run
     * calls giveFix, not at the interval the library would use.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener, Looper looper) {
        mListeners.put(listener, looper);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        mListeners.remove(listener);
    }

    public Location getLastLocation(GoogleApiClient client) {
        return mLastLocation;
    }

    /** Whether the listener still asks for updates, so keeps the GPS on. */
    public boolean isRequested(LocationListener listener) {
        return mListeners.containsKey(listener);
    }

    /** The run gives the phone a fix. */
    public void giveFix(Location fix) {
        mLastLocation = fix;
        for (Map.Entry<LocationListener, Looper> listener : mListeners.entrySet()) {
            new Handler(listener.getValue()).post(() -> listener.getKey().onLocationChanged(fix));
        }
    }

    /** Forgets the fix and the listeners, for a new run. */
    public void reset() {
        mLastLocation = null;
        mListeners.clear();
    }
}
