/*
 * Stand-in for the directions web service (stubs/), which can't be had here. A small HTTP server
 * on a loopback port answers in the service's XML form: for the origin and destination it is
 * given, a walking route of one straight step, its length by the great-circle formula and an
 * instruction naming its compass heading; INVALID_REQUEST when either place is missing or
 * unreadable. It runs beside the app; the app's directions.url setting points at url().
 */
package directions;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class DirectionsServer {

    private static final double EARTH_RADIUS_M = 6371000;
    private static final String[] HEADINGS = {"north", "north-east", "east", "south-east", "south", "south-west", "west", "north-west"};
    private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse>\n <status>%s</status>\n";
    private static final String ROUTE = " <route>\n  <leg>\n   <step>\n    <travel_mode>WALKING</travel_mode>\n"
            + "    <start_location><lat>%1$s</lat><lng>%2$s</lng></start_location>\n"
            + "    <end_location><lat>%3$s</lat><lng>%4$s</lng></end_location>\n"
            + "    <html_instructions>Head &lt;b&gt;%5$s&lt;/b&gt;</html_instructions>\n"
            + "    <distance><value>%6$d</value><text>%6$d m</text></distance>\n   </step>\n"
            + "   <distance><value>%6$d</value><text>%6$d m</text></distance>\n  </leg>\n </route>\n";

    private final HttpServer mServer;

    public DirectionsServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            byte[] body = answer(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/maps/api/directions/xml";
    }

    static String answer(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        // Only "lat,lng" within range is read. A place name, which the directions service would
        // geocode, gives INVALID_REQUEST here.
        double[] from = point(params.get("origin"));
        double[] to = point(params.get("destination"));
        if (from == null || to == null) {
            return String.format(HEAD, "INVALID_REQUEST") + "</DirectionsResponse>\n";
        }
        double lat1 = Math.toRadians(from[0]), lat2 = Math.toRadians(to[0]), dLon = Math.toRadians(to[1] - from[1]);
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        long metres = Math.round(2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(a)));
        double bearing = Math.toDegrees(Math.atan2(Math.sin(dLon) * Math.cos(lat2),
                Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon)));
        String heading = HEADINGS[(int) Math.round((bearing + 360) % 360 / 45) % 8];
        // Every answer is one walking step whatever mode the query asks for, with no duration. The
        // service drives by default and follows roads in many steps, with durations.
        return String.format(HEAD, "OK") + String.format(ROUTE, from[0], from[1], to[0], to[1], heading, metres)
                + "</DirectionsResponse>\n";
    }

    private static double[] point(String text) {
        String[] parts = text == null ? new String[0] : text.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            double lat = Double.parseDouble(parts[0]), lon = Double.parseDouble(parts[1]);
            return Math.abs(lat) <= 90 && Math.abs(lon) <= 180 ? new double[]{lat, lon} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
