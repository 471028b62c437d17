/*
 * Stand-in for Google Play services (stubs/): how often and how precisely fixes are wanted. The
 * stand-in's fixes come from the run, so it keeps none of these settings.
 */
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
