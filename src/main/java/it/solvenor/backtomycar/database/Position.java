/*
 * Holds one row of the positions table: id, timestamp, coordinates and text details. It renders
 * that row as text in three forms. The two display builders take their labels from string
 * resources through a Context, so setContext must be called before toStringMarker or toStringItem.
 * toString needs no Context.
 */
package it.solvenor.backtomycar.database;

import android.content.Context;
import android.util.Log;

import it.solvenor.backtomycar.R;

public class Position {

    private int id;
    private String datetime;
    private double lat;
    private double lon;
    private String position;
    private String floor;
    private String row;
    private String place;
    private String freetext;
    private String photo;
    /**
     * Stays null until setContext is called. Only the two label builders read it.
     */
    private Context context;

    /**
     * The constructor does not set the Context, so a freshly built instance cannot yet render
     * labels.
     */
    public Position(int id, String datetime, double lat, double lon, String position, String floor, String row, String place, String freetext, String photo) {
        this.id = id;
        this.datetime = datetime;
        this.lat = lat;
        this.lon = lon;
        this.position = position;
        this.floor = floor;
        this.row = row;
        this.place = place;
        this.freetext = freetext;
        this.photo = photo;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public int getId() {
        return id;
    }

    public String getDatetime() {
        return datetime;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getPosition() {
        return position;
    }

    public String getFloor() {
        return floor;
    }

    public String getRow() {
        return row;
    }

    public String getPlace() {
        return place;
    }

    public String getFreetext() {
        return freetext;
    }

    public String getPhoto() {
        return photo;
    }

    public String toStringMarker() {
        StringBuilder snippet = new StringBuilder("");
        // Each optional field must be non-null, since equals is called on it. An empty string
        // means the field is left out. For example, floor "2" with row, place and freetext empty
        // yields " <floor label>: 2;" with its leading space.
        if (!floor.equals("")) {
            snippet.append(" " + context.getString(R.string.floor) + ": " + floor + ";");
        }
        if (!row.equals("")) {
            snippet.append(" " + context.getString(R.string.row) + ": " + row + ";");
        }
        if (!place.equals("")) {
            snippet.append(" " + context.getString(R.string.place) + ": " + place + ";");
        }
        if (!freetext.equals("")) {
            snippet.append(" " + context.getString(R.string.freetext) + ": " + freetext + ";");
        }
        Log.i("StringMarker", snippet.toString());
        return snippet.toString();
    }

    /**
     * Unlike toStringMarker, this output always starts with datetime and position, even when they
     * are empty. The four optional fields then follow under the same empty-string rule.
     */
    public String toStringItem() {
        StringBuilder stringItem = new StringBuilder("");

        // Always add datetime and position
        stringItem.append(context.getString(R.string.datetime)+": "+datetime+";");
        stringItem.append(" "+context.getString(R.string.position)+": "+position+";");
        if (!floor.equals("")) {
            stringItem.append(" "+context.getString(R.string.floor)+": "+floor+";");
        }
        if (!row.equals("")) {
            stringItem.append(" "+context.getString(R.string.row)+": "+row+";");
        }
        if (!place.equals("")) {
            stringItem.append(" "+context.getString(R.string.place)+": "+place+";");
        }
        if (!freetext.equals("")) {
            stringItem.append(" "+context.getString(R.string.freetext)+": "+freetext+";");
        }

        return stringItem.toString();
    }

    @Override
    public String toString() {
        // Lists every field, photo included, in fixed English labels without touching the Context,
        // so it works before setContext.
        return "ID: "+id+", Datetime: "+datetime+", Latitude: "+lat+", Longitude: "+lon+", Position: "+position+", Floor: "+floor+", Row: "+row+", Place: "+place+", Freetext: "+freetext+", Photo: "+photo;
    }

}
