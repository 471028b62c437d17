/*
 * Builds a directions request from two points and a travel mode, fetches the XML answer on an
 * AsyncTask and, back on the main thread, hands the status text and the parsed Document to the one
 * registered listener. The getters then read values from that Document with XPath, always from the
 * first leg of the first route. Callers therefore need a Document from the listener, or one they
 * parsed themselves, before they call the getters. The request task and the readers share the
 * XPath object and the logging flag.
 */
package it.solvenor.backtomycar;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Asks the directions web service for a route and reads its XML answer.
 */
public class GoogleDirection {

    /**
     * The directions service's XML address; the system property directions.url points elsewhere.
     */
    private static final String DIRECTIONS_URL = "https://maps.googleapis.com/maps/api/directions/xml";
    private static final String TAG = GoogleDirection.class.getSimpleName();
    /**
     * XPath prefix for the first leg of the first route; XPath positions start at 1, so route[1]
     * is the first route element.
     */
    private static final String FIRST_LEG = "/DirectionsResponse/route[1]/leg[1]";

    private final XPath mXPath = XPathFactory.newInstance().newXPath();
    private boolean mLogging = false;
    private OnDirectionResponseListener mListener;

    public interface OnDirectionResponseListener {
        public void onResponse(String status, Document doc, GoogleDirection gd);
    }

    public GoogleDirection(Context context) {
    }

    public void setLogging(boolean logging) {
        mLogging = logging;
    }

    public void setOnDirectionResponseListener(OnDirectionResponseListener listener) {
        mListener = listener;
    }

    public void request(LatLng start, LatLng end, String mode) {
        // The property is read on every request, so a new directions.url takes effect from the
        // next call. For start 45.5,9.2, end 45.501,9.201 and mode walking, the query is
        // ?origin=45.5,9.2&destination=45.501,9.201&units=metric&mode=walking, with the numbers
        // written by double's toString.
        String url = System.getProperty("directions.url", DIRECTIONS_URL)
                + "?origin=" + start.latitude + "," + start.longitude
                + "&destination=" + end.latitude + "," + end.longitude
                + "&units=metric&mode=" + mode;
        // Returns at once; the fetch runs in the background and its result comes only through the
        // listener.
        new RequestTask().execute(url);
    }

    /**
     * The first leg's distance in metres, 0 when the answer has no route.
     */
    public int getTotalDistanceValue(Document doc) {
        // read gives an empty string when nothing matches, as in an answer with an error status
        // and no route element.
        String value = read(doc, FIRST_LEG + "/distance/value");
        // A value that is present but not an integer makes Integer.parseInt throw
        // NumberFormatException.
        return value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    public String getNextHTMLDirection(Document doc) {
        // Returns the instruction as plain text, with its markup characters kept, for example Head
        // <b>north-east</b>; it is empty when the leg has no step.
        return read(doc, FIRST_LEG + "/step[1]/html_instructions");
    }

    /**
     * The first step's maneuver, "" when it has none.
     */
    public String getNextDirectionType(Document doc) {
        return read(doc, FIRST_LEG + "/step[1]/maneuver");
    }

    /**
     * A line through each step's start and end location.
     */
    public PolylineOptions getPolyline(Document doc, int width, int color) {
        PolylineOptions options = new PolylineOptions().width(width).color(color);
        try {
            // Selects each step's start_location and end_location in document order, so a leg of n
            // steps gives 2n points; one step from 45.5,9.2 to 45.501,9.201 gives exactly those
            // two points.
            NodeList locations = (NodeList) mXPath.evaluate(FIRST_LEG + "/step/*[self::start_location or self::end_location]", doc, XPathConstants.NODESET);
            for (int i = 0; i < locations.getLength(); i++) {
                // lat and lng are read relative to each location element; if either is missing,
                // evaluate returns an empty string and parseDouble throws.
                options.add(new LatLng(Double.parseDouble(mXPath.evaluate("lat", locations.item(i))), Double.parseDouble(mXPath.evaluate("lng", locations.item(i)))));
            }
        } catch (XPathExpressionException e) {
            // Rethrown unchecked, so callers of the getters need no try block.
            throw new IllegalStateException(e);
        }
        return options;
    }

    private String read(Document doc, String path) {
        try {
            // Trimming drops whitespace around the element text; a path that matches nothing gives
            // an empty string, never null.
            return mXPath.evaluate(path, doc).trim();
        } catch (XPathExpressionException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * doInBackground does the fetch and parse off the main thread, and onPostExecute calls the
     * listener on the main thread.
     */
    private class RequestTask extends AsyncTask<String, Void, Document> {

        @Override
        protected Document doInBackground(String... url) {
            if (mLogging) {
                Log.d(TAG, "request " + url[0]);
            }
            try (InputStream in = new URL(url[0]).openStream()) {
                // The whole answer is read into memory so the same bytes can be both logged and
                // parsed.
                byte[] answer = in.readAllBytes();
                if (mLogging) {
                    Log.d(TAG, "answer " + new String(answer, StandardCharsets.UTF_8));
                }
                return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(answer));
            } catch (Exception e) {
                Log.e(TAG, "no readable answer to " + url[0], e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Document doc) {
            // With no Document or no listener nothing is called, so a failed request never reaches
            // the caller.
            if (doc != null && mListener != null) {
                mListener.onResponse(read(doc, "/DirectionsResponse/status"), doc, GoogleDirection.this);
            }
        }
    }
}
