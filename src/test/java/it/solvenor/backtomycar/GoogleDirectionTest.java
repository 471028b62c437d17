/*
 * Tests GoogleDirection against the DirectionsServer that AppHost.launch starts, with four cases:
 * a route answer, an error status, an unreachable host and a hand-written document. The listener
 * records each status and keeps the last Document, and the readers are then run on that Document.
 */
package it.solvenor.backtomycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;

@RunWith(RobolectricTestRunner.class)
public class GoogleDirectionTest {

    private final List<String> statuses = new ArrayList<>();
    private final GoogleDirection directions = new GoogleDirection(RuntimeEnvironment.getApplication());
    private Document answer;

    @Before
    public void startTheDirectionsStandIn() throws IOException {
        // launch starts the DirectionsServer and points directions.url at it.
        AppHost.launch();
        directions.setOnDirectionResponseListener((status, doc, gd) -> {
            statuses.add(status);
            answer = doc;
        });
    }

    private void request(double fromLat, double toLat) {
        // Longitudes are fixed at 9.2 and 9.201, so the tests differ only in their latitudes.
        directions.request(new LatLng(fromLat, 9.2), new LatLng(toLat, 9.201), "walking");
        // Draining the main looper delivers onPostExecute; without it the listener would not have
        // been called yet.
        AppHost.settle();
    }

    @Test
    public void routeReachesTheListener() {
        request(45.5, 45.501);
        assertEquals("[OK]", statuses.toString());
        // 136 is the first leg's distance value in the server's answer for these two points.
        assertEquals(136, directions.getTotalDistanceValue(answer));
        assertEquals("Head <b>north-east</b>", directions.getNextHTMLDirection(answer));
        assertEquals("", directions.getNextDirectionType(answer));
        // The route's one step gives its start and its end, so two points.
        assertEquals("[lat/lng: (45.5,9.2), lat/lng: (45.501,9.201)]", directions.getPolyline(answer, 3, Color.RED).getPoints().toString());
    }

    @Test
    public void invalidRequestGivesItsStatusAndEmptyReadings() {
        // A latitude of 91 is out of range, and the answer has the INVALID_REQUEST status and no
        // route, so every reader falls back to its empty value.
        request(91, 45.5);
        assertEquals("[INVALID_REQUEST]", statuses.toString());
        assertEquals(0, directions.getTotalDistanceValue(answer));
        assertEquals("", directions.getNextHTMLDirection(answer));
        assertEquals("", directions.getNextDirectionType(answer));
        assertTrue(directions.getPolyline(answer, 3, Color.RED).getPoints().isEmpty());
    }

    @Test
    public void noAnswerCallsNothing() {
        // The test expects nothing to listen on port 1 of the loopback address, so the fetch
        // fails, doInBackground returns null and the listener is never called.
        System.setProperty("directions.url", "http://127.0.0.1:1/directions");
        request(45.5, 45.501);
        assertTrue(statuses.isEmpty());
    }

    @Test
    public void maneuverIsTheFirstStepsOwn() throws Exception {
        // Two steps with different maneuvers show that the reader takes step[1] only.
        String xml = "<DirectionsResponse><route><leg><step><maneuver>turn-left</maneuver></step>"
                + "<step><maneuver>turn-right</maneuver></step></leg></route></DirectionsResponse>";
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        assertEquals("turn-left", directions.getNextDirectionType(doc));
    }
}
