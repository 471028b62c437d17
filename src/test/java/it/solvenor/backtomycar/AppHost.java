/*
 * Runs the whole app inside a Robolectric test. launch resets every piece of static state and the
 * Play services classes, then builds the activity and turns the recorded startService intents into
 * one running WearableAPIService, kept in the service field. fix, watchSends and settle are the
 * events the other test classes replay, and each one drains the main looper so its effects are
 * visible on return. The run test reads the list of steps and prints what the watch and the screen
 * show after each one.
 */
package it.solvenor.backtomycar;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import directions.DirectionsServer;

import java.io.IOException;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The app's start. Robolectric is the app's host here; this class does the host's part: it
 * launches AndroidHomeActivity as the launcher would, creates and starts the services the app
 * asks for as Android would, and hands the app the phone's GPS fixes and the watch's messages
 * through the Play services stand-in. The directions stand-in runs beside it on a loopback port.
 * Run it with: mvn test -Dtest=AppHost -Dsteps="LAT,LON PATH ..." (see README.md). The tests use
 * the same steps.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    /**
     * One DirectionsServer for the whole JVM, created by the first launch and reused by later
     * launches and test classes.
     */
    private static DirectionsServer directions;
    /**
     * The single service built from the app's start requests; null until the first request
     * arrives, and reset by every launch.
     */
    static ServiceController<WearableAPIService> service;

    /** Launches the home screen on a phone with no fix yet, and starts the service it asks for. */
    static void launch() throws IOException {
        if (directions == null) {
            directions = new DirectionsServer();
        }
        // Set before anything can send a request, since GoogleDirection reads this property on
        // each request.
        System.setProperty("directions.url", directions.url());
        // Background work runs at once; its results still come back through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Clears what earlier tests left in the shared Play services classes: location requests,
        // watch messages, stored data items and the missing-services switch.
        LocationServices.FusedLocationApi.reset();
        Wearable.MessageApi.reset();
        Wearable.DataApi.items.clear();
        GoogleApiClient.playServicesMissing = false;
        // A new process starts with the app's static state as declared.
        AndroidHomeActivity.PRO_VERSION = false;
        AndroidHomeActivity.wearableSave = false;
        AndroidHomeActivity.mCarLocationH = AndroidHomeActivity.locationShared = null;
        AndroidHomeActivity.idMCarLocationH = -1;
        AndroidHomeActivity.mOldPoly = null;
        // Dropping the old controller lets startRequestedServices build a fresh service for this
        // launch.
        service = null;
        // The activity's onCreate records a startService intent, which the next call consumes.
        Robolectric.buildActivity(AndroidHomeActivity.class).setup();
        startRequestedServices();
    }

    /** Creates and starts WearableAPIService when the app asked for it, as Android would. */
    static void startRequestedServices() {
        Application app = RuntimeEnvironment.getApplication();
        // Drains every queued start intent and turns each one into a startCommand, as repeated
        // startService calls do on a device.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            // Only the first intent builds and creates the service; later intents reach the same
            // instance, as Android keeps one instance per service.
            if (service == null) {
                service = Robolectric.buildService(WearableAPIService.class, intent).create();
                ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
                running.service = intent.getComponent();
                // Registers the service as running with ActivityManager so that a query of running
                // services reports it; WearableWakerTest relies on this to see that no new start
                // is requested.
                shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
            }
            // Every start is delivered with flags 0 and startId 1.
            service.startCommand(0, 1);
        }
        // Runs the main-looper work that creating and starting the service queued.
        settle();
    }

    /** A GPS fix of the phone, recent and a few metres accurate, to the fused provider and the map. */
    static Location fix(double lat, double lon) {
        Location fix = new Location("gps");
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // The accuracy and the current time are what make this fix recent and precise;
        // WearableAPIServiceTest builds a 100-metre fix to get one that is not taken.
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // The map and the fused provider receive the same object, so tests can compare it with
        // assertSame.
        AndroidHomeActivity.mMapFragment.getMap().setMyLocation(fix);
        LocationServices.FusedLocationApi.giveFix(fix);
        settle();
        return fix;
    }

    /** The watch sends a path: Play services hands it to the app's listeners and to WearableWaker. */
    static void watchSends(String path) {
        Wearable.MessageApi.sendFromWatch(path);
        // A newly created WearableWaker gets the same message, and may ask for the service to
        // start; startRequestedServices then carries out that request.
        Robolectric.buildService(WearableWaker.class).create().get().onMessageReceived(new MessageEvent(path, "watch"));
        startRequestedServices();
    }

    static void settle() {
        // Runs everything queued on the main looper, including AsyncTask results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws IOException {
        launch();
        int seen = 0;
        // launch is put first so the first block shows the state right after startup; an empty
        // steps property gives only that block. For example, -Dsteps="45.5,9.2 P" gives three
        // blocks: launch, a fix at 45.5,9.2, and the watch sending P.
        for (String step : ("launch " + System.getProperty("steps", "")).trim().split("\\s+")) {
            String[] latLon = step.split(",");
            // A step with exactly one comma is read as a fix, and any other step except launch as
            // a path, so a path containing one comma would be taken as coordinates.
            if (latLon.length == 2) {
                fix(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]));
            } else if (!step.equals("launch")) {
                watchSends(step);
            }
            DataMap address = Wearable.DataApi.items.get(WearableAPIService.LOCATION_SAVED);
            // Prints only the messages the watch received during this step, by slicing the list
            // from the count saved after the previous step.
            System.out.println("== " + step
                    + "\nwatch received: " + Wearable.MessageApi.receivedByWatch.subList(seen, Wearable.MessageApi.receivedByWatch.size())
                    + "\nwatch address:  " + (address == null ? "" : address.getString(WearableAPIService.LOCATION_SAVED))
                    + "\nstatus:         " + AndroidHomeActivity.mStatusTextView.getText()
                    + "\ndirections:     " + AndroidHomeActivity.mDirectionsTextView.getText()
                    + "\ndistance:       " + AndroidHomeActivity.mDistanceTextView.getText());
            seen = Wearable.MessageApi.receivedByWatch.size();
        }
    }
}
