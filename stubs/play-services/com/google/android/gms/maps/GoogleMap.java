/*
 * Stand-in for Google Play services (stubs/): the map. It draws nothing; it keeps the phone's
 * location on the map, set by the run, and the polylines added to it, for the run to see.
 */
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    private final List<Polyline> mPolylines = new ArrayList<>();
    private Location mMyLocation = null;

    public Location getMyLocation() {
        return mMyLocation;
    }

    /** The run moves the phone's location on the map. */
    public void setMyLocation(Location location) {
        mMyLocation = location;
    }

    public void clear() {
        mPolylines.clear();
    }

    public Polyline addPolyline(PolylineOptions options) {
        // Shares the options' point list, so points added to the options later change this line;
        // the library copies them.
        Polyline polyline = new Polyline(mPolylines, options.getPoints());
        mPolylines.add(polyline);
        return polyline;
    }

    /** The polylines on the map now. */
    public List<Polyline> getPolylines() {
        return mPolylines;
    }
}
