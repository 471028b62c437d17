/*
 * Runs as a started and bound Android service that links the phone app to a paired wearable
 * through one GoogleApiClient carrying the Wearable and fused location APIs. It receives wearable
 * messages by path, acts on them, and replies with its own path messages that have empty payloads.
 * The car position lives in mCarLocation. It is loaded at creation from the last database row,
 * replaced by storeCarLocation, and reverse-geocoded by GetAddressTask, whose text is synced to
 * the Data API under LOCATION_SAVED. Location updates serve two modes, saving the next accurate
 * fix (mAutoStoreLocation) and re-requesting walking directions (mRouting), and they stop once
 * neither flag is set. Much of the UI state is read and written through static fields of
 * AndroidHomeActivity, so message handling depends on that activity having filled them in.
 */
package it.solvenor.backtomycar;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import it.solvenor.backtomycar.database.Database;
import it.solvenor.backtomycar.database.Position;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;

/**
 * The same instance is registered as the fused location listener and the wearable message
 * listener, so every callback runs against the shared fields below.
 */
public class WearableAPIService extends Service implements LocationListener, MessageApi.MessageListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Path strings for wearable messages. Incoming paths are matched with equals in
     * onMessageReceived, and outgoing ones are passed to sendMessageToWearable.
     */
    public static final String PRO_REQUEST                  = "/it.solvenor.backtomycar/pro_request";
    public static final String OPEN_REQUEST                 = "/it.solvenor.backtomycar/open_app";
    public static final String FIND_REQUEST                 = "/it.solvenor.backtomycar/find_my_car";
    public static final String SAVE_REQUEST                 = "/it.solvenor.backtomycar/save_location";
    public static final String CLEAR_REQUEST                = "/it.solvenor.backtomycar/clear";
    public static final String CAR_REACHED                  = "/it.solvenor.backtomycar/data_cleared";
    public static final String LOCATION_SAVED               = "/it.solvenor.backtomycar/location_saved";
    public static final String LOCATION_DISABLED            = "/it.solvenor.backtomycar/location_not_enabled";
    /**
     * Sent with two "~"-separated fields appended: the next direction type, then the next step's
     * HTML text.
     */
    public static final String NEW_DIRECTION                =      "/it.solvenor.backtomycar/new_direction";
    public static final String DATA_CLEARED                 = "/it.solvenor.backtomycar/data_cleared";
    /**
     * IS_PRO and NO_PRO are the two possible answers to PRO_REQUEST.
     */
    public static final String IS_PRO                       =       "/it.solvenor.backtomycar/is_pro";
    public static final String NO_PRO                       =       "/it.solvenor.backtomycar/no_pro";
    /**
     * Sent once, from onConnected, after the message listener is registered.
     */
    public static final String READY_SIR                    =       "/it.solvenor.backtomycar/ready_sir";
    public static final String OPEN_SITE                    =       "/it.solvenor.backtomycar/open_site";
    public static final String OPEN_FB                      =       "/it.solvenor.backtomycar/open_fb";
    public static final String OPEN_TW                      =       "/it.solvenor.backtomycar/open_tw";
    public static final String OPEN_GPLUS                   =       "/it.solvenor.backtomycar/open_gplus";

    /**
     * Matched as an incoming message path. Unlike the other paths it has no leading slash.
     */
    private static final String STOP_NOTIFICATION           = "STOP_NAVIGATION";


    private static final String TAG = WearableAPIService.class.getSimpleName();
    /**
     * Built and connected in onCreate and disconnected in onDestroy. Every Wearable and location
     * call in this class goes through it.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * mMapLocation is supplied by callers through setMapLocation and serves as the fallback fix in
     * onLocationChanged. mCarLocation is the saved car position and is null when there is none.
     */
    private Location mMapLocation = null, mCarLocation = null;
    /**
     * Set by waitAndStorePosition so the next accurate fix is saved. Cleared by storeCarLocation
     * and clearData.
     */
    private Boolean mAutoStoreLocation = false;
    /**
     * The most recent geocoding task, kept so clearData can cancel it.
     */
    private GetAddressTask mAddressTask = null;
    /**
     * While true, location updates keep requesting directions and changed next steps are messaged
     * to the wearable. While false, the next location update removes the updates.
     */
    private Boolean mRouting = false;
    private GoogleDirection mDirections;
    private OnDirectionsReceivedListener mDirectionListener;
    private OnPositionStoredListener mCarStoredListener;
    /**
     * Set to the document of each directions response.
     */
    private Document mDoc;
    private final IBinder mBinder = new LocalBinder();
    /**
     * HTML of the last next-step instruction, compared against each new response to decide whether
     * to message the wearable. clearData resets it.
     */
    private String mLastDirection = "";

    //POSITION_REQUEST
    LocationRequest mLocationRequest;

    /**
     * Delivers fixes to onLocationChanged on the main looper. Each caller here first checks that
     * the client is connected.
     */
    protected void startLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this, getMainLooper());
    }

    /**
     * Only one listener is held at a time. getRoute installs the one that draws on the map.
     */
    public interface OnDirectionsReceivedListener {
        public void onDirectionReceived(String status, Document doc, GoogleDirection gd);
    }

    /**
     * Called after geocoding, with null arguments only in a branch GetAddressTask never reaches.
     */
    public interface OnPositionStoredListener {
        /**
         * It receives mCarLocation as it is when geocoding finishes, which differs from the
         * geocoded location if storeCarLocation has run again in the meantime.
         */
        public void onCarLocationStored(Location location, String address);
    }

    /* ON CONNECTED WEARABLE API */
    @Override
    public void onConnected(Bundle bundle) {
        // Messages are delivered to onMessageReceived only from this point on, because the
        // listener is added only after the connection succeeds.
        Log.i("WearebleAPIService", "OnConnected");
        Wearable.MessageApi.addListener(mGoogleApiClient, this);
        sendMessageToWearable(READY_SIR);
    }

    /**
     * Suspension and failure are ignored. Later calls that check isConnected simply see false.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
    /* END ON CONNECTED WEARABLE API */

    public void setDirectionsListener(OnDirectionsReceivedListener listener){
        // Replaces any earlier listener. getRoute calls this on every invocation.
        mDirectionListener = listener;
    }

    public void setOnCarStoredListener(OnPositionStoredListener listener) {
        mCarStoredListener = listener;
    }

    /**
     * Read as a fallback in onLocationChanged, and used only if it is under 15 s old and under 15
     * m accuracy.
     */
    public void setMapLocation(Location location) {
        mMapLocation = location;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("DEBUG", "started sticky!");
        // If the system kills the service, START_STICKY has it recreated, and onCreate then
        // reloads the car position from the database.
        return START_STICKY;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("DEBUG", "WearableAPIService.onCreate");
        // The request object exists before the client connects, so isLocationServiceEnabled is
        // true from here on.
        createLocationRequest();
        // addApiIfAvailable lets the client connect even where the Wearable API is absent, while
        // the location API is added unconditionally.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApiIfAvailable(Wearable.API)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        mGoogleApiClient.connect();
        mDirections = new GoogleDirection(this);
        mDirections.setLogging(true);
        // Every directions response, whether requested by getDirections, getRoute or
        // getRouteToCarForWear, arrives here first and is then forwarded to mDirectionListener.
        mDirections.setOnDirectionResponseListener(new GoogleDirection.OnDirectionResponseListener() {
            @Override
            public void onResponse(String status, Document doc, GoogleDirection gd) {
                mDoc = doc;

                if(mDirectionListener != null)
                    mDirectionListener.onDirectionReceived(status, doc, gd);

                // The wearable is messaged only while routing and only when the next step's HTML
                // changes. The message reads NEW_DIRECTION, then "~", the direction type, "~" and
                // the HTML text.
                if(!mLastDirection.equals(gd.getNextHTMLDirection(doc)) && mRouting) //if route is different send a new notification
                    sendMessageToWearable(NEW_DIRECTION+"~"+gd.getNextDirectionType(doc)+"~"+gd.getNextHTMLDirection(doc));

                // Updated even when not routing, so right after startRouting a step that matches
                // the previous response is not re-sent.
                mLastDirection = gd.getNextHTMLDirection(doc);

                /*
                 * after a route response keep receiving location updates
                 * so that the route can be refreshed
                 * */
                if(mGoogleApiClient.isConnected()) {
                    // A request with the same listener replaces the earlier one, so repeating this
                    // after every response does not stack subscriptions. Once routing stops, the
                    // next update in onLocationChanged removes them.
                    startLocationUpdates();
                }

            }
        });

        /*Database*/
        Database db = new Database(this);
        // This list is replaced by selectLastPosition below.
        ArrayList<Position> pos = new ArrayList<Position>();

        /*
         * when the service is created it reads the last
         * saved position and uses it as car location
		 * */
        double lat = 0, lon = 0;

        // The code treats a null result as no saved rows, and treats a non-null result as having
        // at least one row, since get(0) is read without a size check.
        pos = db.selectLastPosition();
        if(pos != null){
            Log.i("LastLocation", pos.get(0).toString());
            lat = pos.get(0).getLat();
            lon = pos.get(0).getLon();
        }

        // A latitude or longitude of exactly 0 is treated as no saved car, so a row where either
        // is 0 leaves mCarLocation null.
        if(lat != 0 && lon != 0){
            // Only the coordinates are set, so this Location keeps its default time and accuracy.
            mCarLocation = new Location("gps");
            mCarLocation.setLatitude(lat);
            mCarLocation.setLongitude(lon);
        }

        Log.d(TAG, "service was created.");
    }

    /**
     * Asks for high-accuracy fixes every 500 ms and accepts them as often as every 250 ms, which
     * is at most four per second.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(500);
        mLocationRequest.setFastestInterval(250);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    protected void stopLocationUpdates() {
        // Removal needs a connected client. When the client is disconnected the method does
        // nothing.
        if(mGoogleApiClient.isConnected())
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient, this);
    }

    /**
     * Hands a bound client the running service.
     */
    public class LocalBinder extends Binder {
        /**
         * Returns this service instance, so a bound client in the same process calls its public
         * methods directly.
         */
        public WearableAPIService getService() {
            return WearableAPIService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        // Every bind receives the same binder object.
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Updates are removed before disconnecting, because stopLocationUpdates does nothing once
        // the client is no longer connected.
        stopLocationUpdates();
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning the Service default (false) means onRebind is not called for later binds.
        Log.d(TAG, "onUnbind");
        // All clients have unbound with unbindService()
        return super.onUnbind(intent);
    }

    /**
     * Called by Activity or Service to clear stored address
     */
    public void clearData(boolean notify) {
        if (mAddressTask != null) {
            // Cancelling the task keeps its onPostExecute from running, so an address still being
            // geocoded is not synced after the clear.
            mAddressTask.cancel(true);
        }
        // With both flags false, the next location update removes the updates in
        // onLocationChanged.
        mAutoStoreLocation = false;
        mRouting = false;
        mCarLocation = null;
        mLastDirection = "";
		/*
		 * Clear all data from wearable data API which is
		 * keeping address in sync if it was requested already
		 * */
        Wearable.DataApi.deleteDataItems(mGoogleApiClient, new Uri.Builder().scheme("wear").path(LOCATION_SAVED).build()).setResultCallback(new ResultCallback<DataApi.DeleteDataItemsResult>() {
            // The delete result is only logged. Failures are not retried.
            @Override
            public void onResult(DataApi.DeleteDataItemsResult result) {
                Log.d(TAG, "data cleared from wearable data api");
            }
        });
        // SAVE_REQUEST and deleteFromWear both pass false. deleteFromWear then sends DATA_CLEARED
        // itself, so the wearable gets it once.
        if(notify)
            sendMessageToWearable(DATA_CLEARED);
    }

    /**
     * Only sets the flag. Directions are requested by getDirections, getRoute or
     * getRouteToCarForWear.
     */
    public void startRouting() {
        mRouting = true;
    }

    public void stopRouting() {
        mRouting = false;
    }

    /**
     * Returns the routing flag as its boxed Boolean.
     */
    public Boolean getmRouting() {
        return mRouting;
    }

    public void storeCarLocation(Location location) {
        // Clearing the auto-store flag first means a save made here also ends a pending
        // waitAndStorePosition.
        mAutoStoreLocation = false;
        mCarLocation = location;
        // Starts a new task on each call. The earlier task's reference is dropped without being
        // cancelled.
        mAddressTask = new GetAddressTask(this); //catch address
        mAddressTask.execute(mCarLocation);

        /* LOCATION_SAVED*/
        if(AndroidHomeActivity.wearableSave)
            sendMessageToWearable(LOCATION_SAVED);

        // Because sendMessageToWearable sets wearableSave to false, LOCATION_SAVED goes out once
        // per SAVE_REQUEST. Any other message sent while a save is pending also clears the flag,
        // and then no LOCATION_SAVED follows.
        Log.d(TAG, "Location stored!");
    }

    public void waitAndStorePosition() {
        // The save happens later, in onLocationChanged, once a fix passes the 15 s and 15 m check.
        // Without a connection the wearable is told LOCATION_DISABLED instead.
        if(mGoogleApiClient.isConnected()) {
            mAutoStoreLocation = true;
            startLocationUpdates();
        } else {
            sendMessageToWearable(LOCATION_DISABLED);
        }
    }

    private void getRouteToCarForWear() {
        // mLocationRequest is set in onCreate, so in practice this checks whether a car position
        // exists.
        if(mLocationRequest != null && mCarLocation != null){
            // Routing is flagged before the fix check, so the flag stays true even when no request
            // is made.
            startRouting();
            Location myLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if(myLocation == null) return; // no fix yet

            LatLng myCoordinate = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            LatLng carCoordinate = new LatLng(mCarLocation.getLatitude(), mCarLocation.getLongitude());

            // The walking route is answered asynchronously through the listener set in onCreate.
            mDirections.request(myCoordinate, carCoordinate, "walking");

        }
    }

    public Location getCarLocation() {
        return mCarLocation;
    }

    public boolean isLocationServiceEnabled() {
        // True once onCreate has run. It does not query the device's location settings.
        return mLocationRequest != null;
    }


    public Location getLastKnownLocation() {
        // Can return null when no fix is known, which getRouteToCarForWear checks.
        return LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
    }

    /**
     * reverse geocoding address to human readable string
     *
     */
    private class GetAddressTask extends AsyncTask<Location, Void, String> {
        /**
         * The service context, used to build the Geocoder.
         */
        Context mContext;

        public GetAddressTask(Context context) {
            super();
            mContext = context;
        }

        /**
         * Get a Geocoder instance, get the latitude and longitude
         * look up the address, and return it
         *
         * @return A string containing the address of the location,
         * or an error message if no address can be found
         * @params params One or more Location objects
         */
        @Override
        protected String doInBackground(Location... params) {
            Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
            Location loc = params[0];
            List<Address> addresses = null;
            try {
                // Asks for at most one result. For example, a first line "Via Roma 1", locality
                // "Milano" and country "Italia" become "Via Roma 1, Milano, Italia", and a null
                // locality or country prints as "null".
                addresses = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
            } catch (IOException e1) {
                Log.e("LocationSampleActivity", "IO Exception in getFromLocation()");
                e1.printStackTrace();
                // Errors return the localized error text rather than null, so that text is synced
                // and passed to the listener as if it were an address.
                return getResources().getString(R.string.RESOLVE_ADDRESS_ERROR);
            } catch (IllegalArgumentException e2) {
                e2.printStackTrace();
                return getResources().getString(R.string.RESOLVE_ADDRESS_ERROR);
            }
            // If the reverse geocode returned an address
            if (addresses != null && addresses.size() > 0) {
                // Get the first address
                Address address = addresses.get(0);
            /*
             * Format the first line of address (if available),
             * city, and country name.
             */
                String addressText = String.format("%s, %s, %s",
                        // If there's a street address, add it
                        address.getMaxAddressLineIndex() >= 0 ?
                                address.getAddressLine(0) : "",
                        // Locality is usually a city
                        address.getLocality(),
                        // The country of the address
                        address.getCountryName());
                // Return the text
                return addressText;
            } else {
                // Covers a null or empty geocoder result in the same way as an exception.
                return getResources().getString(R.string.RESOLVE_ADDRESS_ERROR);
            }
        }


    /**
     * A method that's called once doInBackground() completes. Syncs the address
     * to the wearable and notifies the listener. This method runs on the UI thread.
     */
        @Override
        protected void onPostExecute(String address) {
            // Runs on the UI thread, and only if the task was not cancelled.
            if(address!= null) {
				/* DataApi Wearable Data Api */
                PutDataMapRequest putDataMapReq = PutDataMapRequest.create(LOCATION_SAVED);
                // The address is stored under the key LOCATION_SAVED in the data item at the same
                // path.
                putDataMapReq.getDataMap().putString(LOCATION_SAVED, address);
                // The timestamp makes each put differ, so saving at the same address again still
                // changes the data item.
                putDataMapReq.getDataMap().putString("time", new Date().toString());
                PutDataRequest putDataReq = putDataMapReq.asPutDataRequest();
                PendingResult<DataApi.DataItemResult> pendingResult = Wearable.DataApi
                        .putDataItem(mGoogleApiClient, putDataReq);
                pendingResult.setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                    @Override
                    public void onResult(DataApi.DataItemResult dataItemResult) {
                        // Only logged. A failed put is not retried.
                        Log.d(TAG, "new address successfully synced!");
                    }
                });

                if(mCarStoredListener != null) {
                    // The current mCarLocation is passed, not the location that was geocoded.
                    mCarStoredListener.onCarLocationStored(mCarLocation, address);
                }
            }
            else {
                if(mCarStoredListener != null) {
                    mCarStoredListener.onCarLocationStored(null, null);
                }
            }
        }
    }

    //parte di comunicazione vera
    private void sendMessageToWearable(String theMessage){
        // Sending is asynchronous: connected nodes are fetched first, then the path goes to each
        // one with an empty payload. With zero nodes nothing is sent.
        Log.i("WearebleAPIService", "sendMessageToWearable");
        Log.i("sendMessageToWearable", theMessage);
        Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
            @Override
            public void onResult(NodeApi.GetConnectedNodesResult result) {
                // Each connected node gets its own send with its own result callback.
                for (Node node : result.getNodes()) {
                    Log.i("nodo: ", node.toString());
                    Wearable.MessageApi.sendMessage(mGoogleApiClient, node.getId(), theMessage, new byte[0]).setResultCallback(
                            new ResultCallback<MessageApi.SendMessageResult>() {
                                @Override
                                public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                                    Log.i("onResult", sendMessageResult.toString());
                                    // A failed send is only logged.
                                    if (!sendMessageResult.getStatus().isSuccess()) {
                                        Log.e(TAG, "Failed to send message with status code: "
                                                + sendMessageResult.getStatus().getStatusCode());
                                    }
                                }
                            }
                    );
                }
            }
        });
        // Runs at once on every call, before any send completes, and whether or not a node was
        // reached.
        AndroidHomeActivity.wearableSave = false;
    }


    /**
     * called by the fused location provider whenever the location changes
     */
    @Override
    public void onLocationChanged(Location location) {
        // Any fix that passes neither freshness check below is ignored, and updates continue.
        Log.d(TAG, "accuracy " + location.getAccuracy());
        // Neither a save nor a route waits for a fix any more, so the GPS is released.
        if (!mAutoStoreLocation && !mRouting) {
            stopLocationUpdates();
            return;
        }
		/* if location received from location listener is not enough accurate the map location is used
		 * if giving better accuracy */
        Location pl = mMapLocation;

        /*if location received is less than 15 sec old and under 15 meter accuracy, use it*/
        if ((System.currentTimeMillis() - location.getTime()) < 15000 && location.getAccuracy() < 15) {
            // A fix is used when it is under 15000 ms old and its accuracy is under 15 m. For
            // example, a 10 s old, 12 m fix is used, while a 20 m fix falls through to the map
            // location. Saving takes priority over routing.
            if (mAutoStoreLocation) {
                storeCarLocation(location); //STORE CAR LOCATION
            } else if (mRouting) {
                //update route
                LatLng myCoordinate = new LatLng(getLastKnownLocation().getLatitude(), getLastKnownLocation().getLongitude());
                // The route starts from getLastKnownLocation, not from the fix just received.
                // mCarLocation is expected to be non-null while routing.
                LatLng carCoordinate = new LatLng(mCarLocation.getLatitude(), mCarLocation.getLongitude());
                getDirections(myCoordinate, carCoordinate);
                Log.i("walking: ", myCoordinate.toString());
            }
        } else if (pl != null && (System.currentTimeMillis() - pl.getTime()) < 15000 && pl.getAccuracy() < 15) {
            //if there is a map location update
            if (mAutoStoreLocation) {
                // For routing, this branch calls getRouteToCarForWear, which starts from the fused
                // last location rather than from pl.
                storeCarLocation(pl); //STORE CAR LOCATION
            } else if (mRouting) {
                //update route
                getRouteToCarForWear();
            }
        }
    }

    /*Calculate route*/
    public void getDirections(LatLng myCoordinate, LatLng carCoordinate) {
        Log.i("getDirections", myCoordinate.toString());
        // Always uses walking mode. The response comes back through the listener set in onCreate.
        mDirections.request(myCoordinate, carCoordinate, "walking");
    }//get directions

    //parte riscontro messaggio
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        Log.i("MESSAGE FROM: ", messageEvent.getSourceNodeId());
        Log.d(TAG, "message received! "+messageEvent.getPath());

        // PRO_REQUEST is answered before the appIsWorking check. When the app is not working, the
        // same message also opens the home activity below.
        if(messageEvent.getPath().equals(PRO_REQUEST)){
            Log.i("Mobile, proReq", "received");
            if(AndroidHomeActivity.PRO_VERSION){
                sendMessageToWearable(IS_PRO);
            }else{
                sendMessageToWearable(NO_PRO);
            }
        }

        if(AndroidHomeActivity.appIsWorking){
            if(messageEvent.getPath().equals(OPEN_REQUEST)){
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service
                // context, not an activity.
                Intent startIntent = new Intent(this, AndroidHomeActivity.class);
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startIntent);
            }else if(messageEvent.getPath().equals(SAVE_REQUEST)) {
                // The flag is set before clearData(false), which sends nothing, so it survives
                // until storeCarLocation sends LOCATION_SAVED.
                AndroidHomeActivity.wearableSave = true;
                clearData(false);

                Location cl = null;

                // The car location on the map is preferred, then the fused last location.
                if(AndroidHomeActivity.mCarLocationH!=null){cl = AndroidHomeActivity.mCarLocationH;} // On map car
                else {
                    cl = getLastKnownLocation(); // last know not on map
                }
                // The map's own location is the second candidate. The static map fragment must
                // already exist.
                Location pl = AndroidHomeActivity.mMapFragment.getMap().getMyLocation();

                //database
                Database db = new Database(this);

                // These thresholds are looser than those in onLocationChanged, at 60 s and 50 m.
                // For example, a 45 s old, 30 m fix is stored here. The stored position is also
                // inserted as a database row, and the newest row's id is read back as the car
                // marker.
                if(cl != null && (System.currentTimeMillis()-cl.getTime())<1000*60 && cl.getAccuracy()<50){
                    storeCarLocation(cl);
                    Tool tool = new Tool();
                    db.insertPosition(tool.getDataOraFormat(new Date()), cl.getLatitude(), cl.getLongitude(), tool.geo(this, cl.getLatitude(), cl.getLongitude()),"", "", "", "", "");
                    AndroidHomeActivity.idMCarLocationH = db.selectLastPosition().get(0).getId();
                    AndroidHomeActivity.startPositionMarker = db.selectPositionById(AndroidHomeActivity.idMCarLocationH);
                }else if(pl != null && (System.currentTimeMillis()-pl.getTime())<1000*60 && pl.getAccuracy()<50){
                    storeCarLocation(pl);
                    Tool tool = new Tool();
                    db.insertPosition(tool.getDataOraFormat(new Date()), pl.getLatitude(), pl.getLongitude(), tool.geo(this, pl.getLatitude(), pl.getLongitude()), "", "", "", "", "");
                    AndroidHomeActivity.idMCarLocationH = db.selectLastPosition().get(0).getId();
                    AndroidHomeActivity.startPositionMarker = db.selectPositionById(AndroidHomeActivity.idMCarLocationH);
                }else{
                    // With neither candidate fresh enough, the save waits for updates and the
                    // status text shows the waiting message.
                    waitAndStorePosition();
                    AndroidHomeActivity.mStatusTextView.setText(getResources().getString(R.string.WAITING_GPS));
                }
            }else if(messageEvent.getPath().equals(FIND_REQUEST)){
                // getRoute draws on the map starting from the map's location, and
                // getRouteToCarForWear then requests again starting from the fused location. Both
                // responses reach the same listener.
                getRoute();
                getRouteToCarForWear();
            }else if(messageEvent.getPath().equals(CLEAR_REQUEST)){
                Location cl = getCarLocation();
                // All three branches call deleteFromWear. Nothing happens only when there is no
                // shared location, no car on the map and no car in this service.
                if(AndroidHomeActivity.locationShared != null){ deleteFromWear(); } // se presente l'auto condivisa
                else if(AndroidHomeActivity.mCarLocationH != null){ deleteFromWear(); } // se l'auto e' presente sulla mappa
                else{ if (cl != null) { deleteFromWear(); } } // se l'auto e' ha avuto anche un salvataggio posizione
            }else if(messageEvent.getPath().equals(STOP_NOTIFICATION)){
                // Acts only when a route polyline exists, and then removes it, stops routing and
                // resets both text views.
                if(AndroidHomeActivity.mOldPoly != null){  // Nel caso di navigazione attiva
                    AndroidHomeActivity.mOldPoly.remove(); // rimuova la polyLine
                    stopRouting();
                    AndroidHomeActivity.mDirectionsTextView.setText(getResources().getString(R.string.ROUTE_PLACEHOLDER));
                    AndroidHomeActivity.mDistanceTextView.setText("");
                }
            }else if(messageEvent.getPath().equals(OPEN_FB)){
                // Opens an external page in a viewer. As above, FLAG_ACTIVITY_NEW_TASK is needed
                // when starting from a service.
                Intent startIntent = new Intent(Intent.ACTION_VIEW);
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startIntent.setData(Uri.parse("https://www.facebook.com/exampleapp"));
                startActivity(startIntent);
            }
            else if(messageEvent.getPath().equals(OPEN_TW)){
                Intent startIntent = new Intent(Intent.ACTION_VIEW);
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startIntent.setData(Uri.parse("https://twitter.com/exampleapp"));
                startActivity(startIntent);
            }
            else if(messageEvent.getPath().equals(OPEN_GPLUS)){
                Intent startIntent = new Intent(Intent.ACTION_VIEW);
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startIntent.setData(Uri.parse("https://plus.google.com/+ExampleApp"));
                startActivity(startIntent);
            }
            else if(messageEvent.getPath().equals(OPEN_SITE)){
                Intent startIntent = new Intent(Intent.ACTION_VIEW);
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startIntent.setData(Uri.parse("http://www.exampleapp.example/"));
                startActivity(startIntent);
            }
        }else{
            // Any message other than PRO_REQUEST opens the home activity when the app is not
            // working.
            Intent startIntent = new Intent(this, AndroidHomeActivity.class);
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startIntent);
        }
    }

    // Cancella dalla mappa e dal database la posizione dell'auto
    public void deleteFromWear(){
        //nuova istanza del database
        Database database = new Database(this);

        // Does nothing when selectAllPositions returns null.
        if (database.selectAllPositions()!=null) { // se ci sono positions
            // Removes every marker and shape from the map, not just the car marker.
            AndroidHomeActivity.mMapFragment.getMap().clear(); // Cancella tutti i posizionatori presenti
            clearData(false); // Cancella tutti i dati
            AndroidHomeActivity.mStatusTextView.setText(getResources().getString(R.string.DATA_CLEARED)); // Testo a video
            Database db = new Database(getApplicationContext()); // Apro il database
            // -1 marks no saved car id. Both the location and the id must be set for the marked
            // row to be deleted.
            if(AndroidHomeActivity.mCarLocationH!=null && AndroidHomeActivity.idMCarLocationH != -1){ // Se la posizione dell'auto è stata salvata
                db.deletePositionById(AndroidHomeActivity.idMCarLocationH); // Elimina quella posizione dal database
                AndroidHomeActivity.mCarLocationH = null; // Annulla la posizione
                AndroidHomeActivity.idMCarLocationH = -1;
            } else{ // Altrimenti
                // Otherwise the newest row is deleted, on the assumption that it is the car.
                int id = db.selectLastPosition().get(0).getId(); // seleziono l'id dell'ultima posizione salvata
                db.deletePositionById(id); // e distruggo quella posizione dal database
            }

            // Sent here rather than by clearData, which was called with false above.
            sendMessageToWearable(DATA_CLEARED); // POPUP a video

        }// Se ci sono posizioni
    }// Fine deleteFromWear

    // CALCOLA LA ROTTA DAL PUNTO MAPPA ALLA MACCHINA
    public void getRoute() {

        Location carLocation = getCarLocation();

        // Needs both the map's own location and a car position. Without either, nothing happens
        // and mRouting is unchanged.
        if (AndroidHomeActivity.mMapFragment.getMap().getMyLocation() != null && carLocation != null) {
            LatLng pointA = new LatLng(AndroidHomeActivity.mMapFragment.getMap().getMyLocation().getLatitude(), AndroidHomeActivity.mMapFragment.getMap().getMyLocation().getLongitude());
            LatLng pointB = new LatLng(carLocation.getLatitude(), carLocation.getLongitude());

            // Routing is flagged before the listener and the request, so the onCreate listener
            // already treats the first response as routing.
            startRouting();

            /*Parte che contiene la navigazione vera e propria*/
            setDirectionsListener(new OnDirectionsReceivedListener() {
                @Override
                public void onDirectionReceived(String status, Document doc, GoogleDirection gd) {
                    // Each response replaces the previous polyline with a new red line of width 3.
                    GoogleMap mMap = AndroidHomeActivity.mMapFragment.getMap();
                    // remove polyline of possible previous requests
                    if (AndroidHomeActivity.mOldPoly != null) {
                        AndroidHomeActivity.mOldPoly.remove();
                    }
                    AndroidHomeActivity.mOldPoly = mMap.addPolyline(gd.getPolyline(doc, 3, Color.RED));
                    //Check if the distance is less then 20 metres
                    if (gd.getTotalDistanceValue(doc) != 0 && gd.getTotalDistanceValue(doc) >= 20) {
                        // The distance arrives in metres and is shown in km with two decimals, so
                        // 1234 becomes "1.23 Km" (the separator follows the default locale). A
                        // distance of 0 or under 20 m stops routing, and the next location update
                        // then releases the GPS.
                        AndroidHomeActivity.mDistanceTextView.setText(String.format("%.2f Km", ((float) gd.getTotalDistanceValue(doc)) / 1000));
                        AndroidHomeActivity.mDirectionsTextView.setText(Html.fromHtml(gd.getNextHTMLDirection(doc)));
                    } else {
                        //car reached, stop routing
                        stopRouting();
                    }
                }
            });

            /*Parte a cui passa i valori dell'intent punto punto*/
            getDirections(pointA, pointB);

        }// Se esiste una posizione salvata
    }// Fine get route
}// Fine classe
