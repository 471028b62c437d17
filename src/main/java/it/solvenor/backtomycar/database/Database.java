package it.solvenor.backtomycar.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

/**
 * Stores parked positions in the single table "positions", one row per saved position.
 */
public class Database extends SQLiteOpenHelper{

    // If you change the database schema, you must increment the database version.
    private static final int DATABASE_VERSION = 1;
    // Name of the database file
    private static final String DATABASE_NAME = "DBposition";
    // SQL statement of the table creation
    private static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS positions (_id INTEGER PRIMARY KEY AUTOINCREMENT, datetime varchar(255), lat REAL, lon REAL, position varchar(255), floor varchar(255), row varchar(255), place varchar(255), freetext varchar(255), photo varchar(255));";

    /**
     * Constructor
     * @param context
     */
    public Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // The create statement uses IF NOT EXISTS, so running it on every construction leaves an
        // existing table and its rows untouched.
        onCreate(this.getWritableDatabase());
    }

    /**
     * Create Database
     * @param db
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("DATABASE",  "onCreate");
        db.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Save a new position on the DB
     * @param datetime
     * @param lat
     * @param lon
     * @param position
     * @param floor
     * @param row
     * @param place
     * @param freetext
     * @param photo
     */
    public void insertPosition(String datetime, Double lat, Double lon, String position, String floor, String row, String place, String freetext, String photo) {
        Log.i("DATABASE",  "insertPosition");
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("datetime", datetime);
        contentValues.put("lat", lat);
        contentValues.put("lon", lon);
        contentValues.put("position", position);
        contentValues.put("floor", floor);
        contentValues.put("row", row);
        contentValues.put("place", place);
        contentValues.put("freetext", freetext);
        contentValues.put("photo", photo);

        // A null lat or lon is stored as SQL NULL, since ContentValues keeps null values.
        sqLiteDatabase.insert("positions", null, contentValues);
        sqLiteDatabase.close();
    }

    /**
     * Select all positions from the DB
     * @return list of positions, or null if there are none
     */
    public ArrayList<Position> selectAllPositions() {
        Position position;
        ArrayList<Position> positions = null;

        // Newest first, because AUTOINCREMENT ids only grow and are never reused.
        String query = "SELECT * FROM positions ORDER BY _id DESC;";
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        if (cursor != null && cursor.getCount() > 0) {
            positions = new ArrayList<Position>();
            while (cursor.moveToNext()) {
                Log.i("extract - position", Integer.toString(cursor.getInt(0)) +" "+cursor.getString(1)+" "+Double.toString(cursor.getDouble(2))+" "+Double.toString(cursor.getDouble(3))+" "+cursor.getString(4)+" "+cursor.getString(5)+" "+cursor.getString(6)+" "+cursor.getString(7)+" "+cursor.getString(8)+" "+cursor.getString(9));
                // SELECT * column indexes follow the order in DATABASE_CREATE: 0 _id, 1 datetime,
                // 2 lat, 3 lon, 4 position, 5 floor, 6 row, 7 place, 8 freetext, 9 photo.
                // Reordering the table columns shifts every index here and in the other select
                // methods.
                position = new Position(cursor.getInt(0), cursor.getString(1),cursor.getDouble(2),cursor.getDouble(3),cursor.getString(4),cursor.getString(5),cursor.getString(6),cursor.getString(7),cursor.getString(8), cursor.getString(9));
                positions.add(position);
            }
        }
        cursor.close();

        return positions;
    }

    /**
     * Select last position from the DB
     * @return list holding the last position, or null if there is none
     */
    public ArrayList<Position> selectLastPosition() {
        Log.i("Database", "selectLastPosition");
        Position position;
        ArrayList<Position> positions = null;

        // The highest _id is the most recently inserted row, so the list holds at most one
        // position, or is null when the table is empty.
        String query = "SELECT * FROM positions WHERE _id = (SELECT MAX(_id) FROM positions);";
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        if (cursor != null && cursor.getCount() > 0) {
            positions = new ArrayList<Position>();
            while (cursor.moveToNext()) {
                Log.i("extract - position", Integer.toString(cursor.getInt(0)) +" "+cursor.getString(1)+" "+Double.toString(cursor.getDouble(2))+" "+Double.toString(cursor.getDouble(3))+" "+cursor.getString(4)+" "+cursor.getString(5)+" "+cursor.getString(6)+" "+cursor.getString(7)+" "+cursor.getString(8)+" "+cursor.getString(9));
                position = new Position(cursor.getInt(0), cursor.getString(1),cursor.getDouble(2),cursor.getDouble(3),cursor.getString(4),cursor.getString(5),cursor.getString(6),cursor.getString(7),cursor.getString(8), cursor.getString(9));
                positions.add(position);
            }
        }
        cursor.close();

        return positions;
    }

    /**
     * Select one position by id from the DB
     * @param id
     * @return position, or null if there is none with that id
     */
    public Position selectPositionById(int id) {
        Position position = null;
        ArrayList<Position> positions = null;

        // The quoted id still matches the integer _id because SQLite applies the column's integer
        // affinity to the text before comparing.
        String query = "SELECT * FROM positions WHERE _id = '" + id + "';";
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        if (cursor != null && cursor.getCount() > 0) {
            positions = new ArrayList<Position>();
            while (cursor.moveToNext()) {
                Log.i("extract - position", Integer.toString(cursor.getInt(0)) +" "+cursor.getString(1)+" "+Double.toString(cursor.getDouble(2))+" "+Double.toString(cursor.getDouble(3))+" "+cursor.getString(4)+" "+cursor.getString(5)+" "+cursor.getString(6)+" "+cursor.getString(7)+" "+cursor.getString(8)+" "+cursor.getString(9));
                position = new Position(cursor.getInt(0), cursor.getString(1),cursor.getDouble(2),cursor.getDouble(3),cursor.getString(4),cursor.getString(5),cursor.getString(6),cursor.getString(7),cursor.getString(8), cursor.getString(9));
                positions.add(position);
            }
        }
        cursor.close();

        return position;
    }

    /**
     * Update a position by id on the DB
     * @param id
     * @param datetime
     * @param lat
     * @param lon
     * @param position
     * @param floor
     * @param row
     * @param place
     * @param freetext
     * @param photo
     */
    public void updatePositionById(int id, String datetime, Double lat, Double lon, String position, String floor, String row, String place, String freetext, String photo) {
        Log.i("DATABASE",  "updatePosition");
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();

        // Do not update fields that are null

        ContentValues contentValues = new ContentValues();

        // At least one argument must be non-null: with an empty ContentValues,
        // SQLiteDatabase.update throws IllegalArgumentException.
        if (datetime != null) {
            contentValues.put("datetime", datetime);
        }
        if (lat != null) {
            contentValues.put("lat", lat);
        }
        if (lon != null) {
            contentValues.put("lon", lon);
        }
        if (position != null) {
            contentValues.put("position", position);
        }
        if (floor != null) {
            contentValues.put("floor", floor);
        }
        if (row != null) {
            contentValues.put("row", row);
        }
        if (place != null) {
            contentValues.put("place", place);
        }
        if (freetext != null) {
            contentValues.put("freetext", freetext);
        }
        if (photo != null) {
            contentValues.put("photo", photo);
        }

        // Only the columns put above change. For example, passing only freetext rewrites freetext
        // and keeps the other nine columns as stored.
        sqLiteDatabase.update("positions", contentValues, "_id=" + Integer.toString(id), null);
        sqLiteDatabase.close();
    }

    /**
     * Delete a position by id from the DB
     * @param id
     */
    public void deletePositionById(int id) {
        Log.i("DATABASE",  "deletePositionById");
        Log.i("DELETE", Integer.toString(id));
        this.getWritableDatabase()
                .delete("positions", "_id = '" + id + "'", null);
        // SQLiteOpenHelper hands back the same open instance, so this closes the connection that
        // ran the delete.
        this.getWritableDatabase().close();
    }

    /**
     * Delete all position from the DB
     */
    public void deleteAllPositions() {
        Log.i("DATABASE",  "deleteAllPositions");
        this.getWritableDatabase()
                .delete("positions",null,null);
        this.getWritableDatabase().close();
    }

}
