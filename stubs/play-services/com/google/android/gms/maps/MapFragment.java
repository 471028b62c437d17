/* Stand-in for Google Play services (stubs/): the map's fragment, a plain area holding one map. */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

    private final GoogleMap mMap = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A flat coloured view stands where the library renders the map.
        View view = new View(getActivity());
        view.setBackgroundColor(Color.rgb(200, 225, 200));
        return view;
    }

    public GoogleMap getMap() {
        return mMap;
    }
}
