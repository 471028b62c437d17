/*
 * Tests WearableAPIService through AppHost: each test starts from a fresh launch, feeds GPS fixes
 * and watch messages, then checks the messages the watch received, the database rows, the map and
 * the three home-screen texts. The watch list holds every message sent since the last launch in
 * order, and it always starts with READY_SIR.
 */
package it.solvenor.backtomycar;

import static it.solvenor.backtomycar.AppHost.fix;
import static it.solvenor.backtomycar.AppHost.service;
import static it.solvenor.backtomycar.AppHost.settle;
import static it.solvenor.backtomycar.AppHost.watchSends;
import static it.solvenor.backtomycar.WearableAPIService.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import it.solvenor.backtomycar.database.Database;
import it.solvenor.backtomycar.database.Position;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WearableAPIServiceTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final List<String> watch = Wearable.MessageApi.receivedByWatch;
    private GoogleMap map;

    @Before
    public void launch() throws IOException {
        AppHost.launch();
        // Read after launch, because launch creates a new activity and map fragment.
        map = AndroidHomeActivity.mMapFragment.getMap();
    }

    private String text(int id) {
        return app.getString(id);
    }

    private String shown(android.widget.TextView view) {
        return view.getText().toString();
    }

    private Intent openedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Saves the car where the phone is, walks to latitude lat and asks for the way back. */
    private void routeFrom(double lat) {
        // A fix before SAVE_REQUEST lets the save take it at once rather than wait for one.
        fix(45.5, 9.2);
        watchSends(SAVE_REQUEST);
        fix(lat, 9.2);
        watchSends(FIND_REQUEST);
    }

    @Test
    public void serviceGreetsTheWatchAndTakesTheSavedPosition() {
        // Launch alone sends READY_SIR and, with an empty database, leaves the service with no
        // car.
        assertEquals(Arrays.asList(READY_SIR), watch);
        assertNull(service.get().getCarLocation());
        new Database(app).insertPosition("16/12/2026 09:00:00", 45.5, 9.2, "", "", "", "", "", "");
        // A second service created after the insert loads the stored row as its car when it is
        // created.
        Location car = Robolectric.buildService(WearableAPIService.class).create().get().getCarLocation();
        assertEquals(45.5, car.getLatitude(), 0);
        assertEquals(9.2, car.getLongitude(), 0);
    }

    @Test
    public void proRequestAnswersNoProUntilTheAppIsPro() {
        // The answer is decided per message: NO_PRO first, then IS_PRO once the flag is set.
        watchSends(PRO_REQUEST);
        AndroidHomeActivity.PRO_VERSION = true;
        watchSends(PRO_REQUEST);
        assertEquals(Arrays.asList(READY_SIR, NO_PRO, IS_PRO), watch);
    }

    @Test
    public void openRequestOpensTheAppAsAnyMessageDoesWhileItIsNotWorking() {
        watchSends(OPEN_REQUEST);
        assertEquals(AndroidHomeActivity.class.getName(), openedActivity().getComponent().getClassName());
        // With appIsWorking false, a SAVE_REQUEST also opens the home screen, and no position is
        // stored.
        AndroidHomeActivity.appIsWorking = false;
        fix(45.5, 9.2);
        watchSends(SAVE_REQUEST);
        assertEquals(AndroidHomeActivity.class.getName(), openedActivity().getComponent().getClassName());
        assertNull(new Database(app).selectAllPositions());
    }

    @Test
    public void saveRequestStoresTheFixAsTheCar() {
        Location here = fix(45.5, 9.2);
        watchSends(SAVE_REQUEST);
        Position saved = new Database(app).selectLastPosition().get(0);
        assertEquals(45.5, saved.getLat(), 0);
        assertEquals(9.2, saved.getLon(), 0);
        // The datetime column follows Tool.getDataOraFormat's pattern.
        assertTrue(saved.getDatetime().matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
        // This class sets no Geocoder answer, so the stored address is empty and the watch
        // receives the RESOLVE_ADDRESS_ERROR text instead.
        assertEquals("", saved.getPosition());
        // The saved row's id goes both to the static id and to the start marker.
        assertEquals(saved.getId(), AndroidHomeActivity.idMCarLocationH);
        assertEquals(saved.getId(), AndroidHomeActivity.startPositionMarker.getId());
        // The service keeps the same fix object as its car.
        assertSame(here, service.get().getCarLocation());
        assertEquals(Arrays.asList(READY_SIR, LOCATION_SAVED), watch);
        assertEquals(text(R.string.RESOLVE_ADDRESS_ERROR), Wearable.DataApi.items.get(LOCATION_SAVED).getString(LOCATION_SAVED));
    }

    @Test
    public void saveRequestWithoutAFixTakesTheNextAccurateOne() {
        watchSends(SAVE_REQUEST);
        // With no fix, the status shows WAITING_GPS and the next fix to arrive is saved.
        assertEquals(text(R.string.WAITING_GPS), shown(AndroidHomeActivity.mStatusTextView));
        Location here = fix(45.5, 9.2);
        assertSame(here, service.get().getCarLocation());
        assertEquals(Arrays.asList(READY_SIR, LOCATION_SAVED), watch);
        // After another fix the service holds no location request, so the wait ended with the
        // first fix.
        fix(45.5, 9.2);
        assertFalse(LocationServices.FusedLocationApi.isRequested(service.get()));
    }

    @Test
    public void saveRequestWithoutPlayServicesSaysLocationIsDisabled() {
        // With Play services reported missing, a new service is built and handed the message
        // directly, so no WearableWaker runs; the only READY_SIR is the one from launch.
        GoogleApiClient.playServicesMissing = true;
        WearableAPIService offline = Robolectric.buildService(WearableAPIService.class).create().get();
        settle();
        offline.onMessageReceived(new MessageEvent(SAVE_REQUEST, "watch"));
        assertEquals(Arrays.asList(READY_SIR, LOCATION_DISABLED), watch);
    }

    @Test
    public void findRequestRoutesToTheCarUntilItIsReached() throws IOException {
        // Saves the car at 45.5, then asks for the way back from 45.501.
        routeFrom(45.501);
        assertEquals(1, map.getPolylines().size());
        // The distance text is in kilometres with two decimals.
        assertEquals("0.11 Km", shown(AndroidHomeActivity.mDistanceTextView));
        // The screen shows the instruction with its tags removed, while the watch gets
        // NEW_DIRECTION, the ~~ separator and the instruction with its tags.
        assertEquals("Head south", shown(AndroidHomeActivity.mDirectionsTextView));
        assertEquals(Arrays.asList(READY_SIR, LOCATION_SAVED, NEW_DIRECTION + "~~Head <b>south</b>"), watch);
        // A closer fix updates the distance but still leaves one polyline on the map, so the old
        // line is replaced rather than added to.
        fix(45.5005, 9.2);
        assertEquals("0.06 Km", shown(AndroidHomeActivity.mDistanceTextView));
        assertEquals(1, map.getPolylines().size());
        assertTrue(service.get().getmRouting());
        // This fix close to the car ends routing, and the watch gets no new message.
        fix(45.5001, 9.2);
        assertFalse(service.get().getmRouting());
        assertEquals(3, watch.size());
        fix(45.5001, 9.2);
        // After arrival the service no longer holds a location request.
        assertFalse(LocationServices.FusedLocationApi.isRequested(service.get()));

        // The app starts again with the car saved, before the phone has a fix.
        AppHost.launch();
        watchSends(FIND_REQUEST);
        // A FIND_REQUEST before the phone has a fix sends nothing after the greeting.
        assertEquals(Arrays.asList(READY_SIR), watch);
    }

    @Test
    public void destroyedServiceReleasesTheGps() {
        routeFrom(45.501);
        // Destroying the service in the middle of a route removes its location request.
        service.destroy();
        assertFalse(LocationServices.FusedLocationApi.isRequested(service.get()));
    }

    @Test
    public void clearRequestForgetsTheCar() {
        // Clearing with nothing saved sends no message and leaves the status empty.
        watchSends(CLEAR_REQUEST);
        assertEquals(Arrays.asList(READY_SIR), watch);
        assertEquals("", shown(AndroidHomeActivity.mStatusTextView));
        routeFrom(45.5);
        watchSends(CLEAR_REQUEST);
        // After a save and a route, clearing empties the table, the map and the LOCATION_SAVED
        // data item, shows DATA_CLEARED and tells the watch.
        assertNull(new Database(app).selectAllPositions());
        assertTrue(map.getPolylines().isEmpty());
        assertNull(Wearable.DataApi.items.get(LOCATION_SAVED));
        assertEquals(text(R.string.DATA_CLEARED), shown(AndroidHomeActivity.mStatusTextView));
        assertEquals(Arrays.asList(READY_SIR, LOCATION_SAVED, DATA_CLEARED), watch);

        // A shared car and a car on the map: the clear deletes the map car's row alone.
        Database db = new Database(app);
        // An older row at 45.4, inserted before the route saves the row at 45.5.
        db.insertPosition("16/12/2026 08:00:00", 45.4, 9.2, "", "", "", "", "", "");
        routeFrom(45.5);
        // Both static car fields point at the service's car, which is the newer row.
        AndroidHomeActivity.locationShared = AndroidHomeActivity.mCarLocationH = service.get().getCarLocation();
        watchSends(CLEAR_REQUEST);
        // Only the row at 45.4 remains.
        assertEquals(1, db.selectAllPositions().size());
        assertEquals(45.4, db.selectAllPositions().get(0).getLat(), 0);
    }

    @Test
    public void stopNavigationEndsTheRoute() {
        routeFrom(45.501);
        // The path is written as a literal, not taken from a WearableAPIService constant.
        watchSends("STOP_NAVIGATION");
        assertTrue(map.getPolylines().isEmpty());
        assertFalse(service.get().getmRouting());
        // Stopping puts the placeholder back in the directions text and empties the distance.
        assertEquals(text(R.string.ROUTE_PLACEHOLDER), shown(AndroidHomeActivity.mDirectionsTextView));
        assertEquals("", shown(AndroidHomeActivity.mDistanceTextView));
    }

    @Test
    public void pageRequestsOpenTheirAddresses() {
        String[][] pages = {{OPEN_SITE, "http://www.exampleapp.example/"}, {OPEN_FB, "https://www.facebook.com/exampleapp"},
                {OPEN_TW, "https://twitter.com/exampleapp"}, {OPEN_GPLUS, "https://plus.google.com/+ExampleApp"}};
        // Pages are checked one at a time, because each openedActivity call takes the next started
        // activity.
        for (String[] page : pages) {
            watchSends(page[0]);
            Intent view = openedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(page[1], view.getDataString());
        }
    }

    @Test
    public void boundClientStoresClearsAndFallsBackToTheMapLocation() {
        // The client reaches the service through the LocalBinder that onBind returns.
        WearableAPIService bound = ((WearableAPIService.LocalBinder) service.get().onBind(new Intent())).getService();
        String[] reported = new String[1];
        bound.setOnCarStoredListener((location, address) -> reported[0] = address);
        // The listener is called once the main looper runs; with no geocoder answer, the address
        // it gets is the RESOLVE_ADDRESS_ERROR text.
        bound.storeCarLocation(fix(45.5, 9.2));
        settle();
        assertEquals(text(R.string.RESOLVE_ADDRESS_ERROR), reported[0]);
        // Storing through the binder sent nothing to the watch, but clearData(true) sends
        // DATA_CLEARED.
        bound.clearData(true);
        assertEquals(Arrays.asList(READY_SIR, DATA_CLEARED), watch);

        Location onMap = new Location("gps");
        onMap.setAccuracy(5);
        onMap.setTime(System.currentTimeMillis());
        // A recent, accurate map location is set; while the service waits, it gets only a
        // 100-metre fix and keeps the map location as the car.
        bound.setMapLocation(onMap);
        bound.waitAndStorePosition();
        Location poor = new Location(onMap);
        poor.setAccuracy(100);
        LocationServices.FusedLocationApi.giveFix(poor);
        settle();
        assertSame(onMap, bound.getCarLocation());
    }
}
