/*
 * Formats the time of a save and turns coordinates into an address text with Android's Geocoder.
 * Neither method keeps state, so a Tool can be created for each call.
 */
package it.solvenor.backtomycar;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Texts stored with a saved position.
 */
public class Tool {

    /**
     * The date and time as the datetime column holds them: day/month/year hours:minutes:seconds.
     */
    public String getDataOraFormat(Date date) {
        // A new SimpleDateFormat is made on every call because that class is not thread-safe; HH
        // gives a 24-hour clock with leading zeros.
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(date);
    }

    /**
     * The address of a place, its lines joined with ", ", or "" when the geocoder finds none.
     */
    public String geo(Context context, double lat, double lon) {
        try {
            // Asks for at most one result; both a null and an empty answer are handled on the next
            // line.
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(lat, lon, 1);
            if (addresses == null || addresses.isEmpty()) {
                return "";
            }
            Address address = addresses.get(0);
            List<String> lines = new ArrayList<String>();
            // getMaxAddressLineIndex is inclusive, hence <=; when it is -1 the loop adds nothing
            // and the result is an empty string.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                lines.add(address.getAddressLine(i));
            }
            return String.join(", ", lines);
        } catch (IOException | IllegalArgumentException e) {
            Log.e("Tool", "no address for " + lat + "," + lon, e);
            return "";
        }
    }
}
