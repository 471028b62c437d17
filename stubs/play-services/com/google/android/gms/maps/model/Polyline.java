/* Stand-in for Google Play services (stubs/): a line on the map, there until removed. */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {

    private final List<Polyline> mOnMap;
    private final List<LatLng> mPoints;

    public Polyline(List<Polyline> onMap, List<LatLng> points) {
        mOnMap = onMap;
        mPoints = points;
    }

    /**
     * Gives the list shared with its options, not a copy.
     */
    public List<LatLng> getPoints() {
        return mPoints;
    }

    public void remove() {
        mOnMap.remove(this);
    }
}
