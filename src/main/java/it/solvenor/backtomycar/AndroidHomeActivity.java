/*
 * Shows the home screen and publishes its map fragment and three text views through static fields,
 * so WearableAPIService and the tests can reach them without a reference to the activity. onCreate
 * fills those fields from the layout before it asks for the service to start. The appIsWorking
 * flag is true from the end of onCreate until onDestroy.
 */
package it.solvenor.backtomycar;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Polyline;

import it.solvenor.backtomycar.database.Position;

/**
 * The home screen: the map with the status, directions and distance texts. Its static state is
 * shared with WearableAPIService, which the screen starts.
 */
public class AndroidHomeActivity extends Activity {

    // No purchase code is held here, so the app is never pro on its own.
    public static boolean PRO_VERSION = false;
    /**
     * Set true as the last step of onCreate and back to false as the first step of onDestroy.
     */
    public static boolean appIsWorking = false;
    public static boolean wearableSave = false;
    public static Location mCarLocationH = null, locationShared = null;
    // -1 marks that no map car id is known.
    public static int idMCarLocationH = -1;
    public static Position startPositionMarker;
    public static MapFragment mMapFragment;
    public static Polyline mOldPoly;
    public static TextView mStatusTextView, mDirectionsTextView, mDistanceTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The map and text views are assigned before startService, so they are already set when
        // the start request is made.
        mMapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mStatusTextView = findViewById(R.id.status);
        mDirectionsTextView = findViewById(R.id.directions);
        mDistanceTextView = findViewById(R.id.distance);
        startService(new Intent(this, WearableAPIService.class));
        appIsWorking = true;
    }

    @Override
    protected void onDestroy() {
        // Cleared before the superclass call, so the flag is already false while the activity is
        // torn down.
        appIsWorking = false;
        super.onDestroy();
    }
}
