/*
 * Robolectric tests of Database and Position: rows go in through insert, which reads the new id
 * back, and then ordering, partial updates, deletes and a row's text forms are checked. Every test
 * counts on an empty table at the start, as Robolectric gives each test a fresh application. They
 * also count on select calls answering null, not an empty list, when no row matches.
 */
package it.solvenor.backtomycar.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final Database db = new Database(app);

    /**
     * Fixes longitude 9.2, the place name, floor 2, an empty row, place 14 and an empty photo. The
     * id is read back through selectLastPosition, so the helper holds only while each new row is
     * also the newest one, as each insert in these tests is.
     */
    private int insert(String datetime, double lat, String freetext) {
        db.insertPosition(datetime, lat, 9.2, "Via Roma 1", "2", "", "14", freetext, "");
        return db.selectLastPosition().get(0).getId();
    }

    @Test
    public void selectCallsAnswerNullOnAnEmptyTable() {
        // An empty table gives null from every select, so callers must check for null before
        // calling get or size.
        assertNull(db.selectAllPositions());
        assertNull(db.selectLastPosition());
        assertNull(db.selectPositionById(1));
    }

    @Test
    public void positionsComeBackNewestFirst() {
        int first = insert("16/12/2026 09:00:00", 45.5, "by the lift");
        int second = insert("16/12/2026 10:00:00", 45.6, "");
        List<Position> all = db.selectAllPositions();
        assertEquals(second, all.get(0).getId());
        assertEquals(first, all.get(1).getId());
        // The last position comes back as a list that holds exactly one row.
        assertEquals(1, db.selectLastPosition().size());
        // Empty fields still appear in toString with nothing after the label, as in "Row: " and
        // "Photo: ".
        assertEquals("ID: " + first + ", Datetime: 16/12/2026 09:00:00, Latitude: 45.5, Longitude: 9.2, Position: Via Roma 1,"
                + " Floor: 2, Row: , Place: 14, Freetext: by the lift, Photo: ", db.selectPositionById(first).toString());
    }

    @Test
    public void updateChangesOnlyTheGivenColumns() {
        int id = insert("16/12/2026 09:00:00", 45.5, "");
        // Nulls leave their columns alone. The arguments follow insertPosition's order after the
        // id, so 9.3 replaces the longitude and "B" fills the empty row.
        db.updatePositionById(id, null, null, 9.3, null, null, "B", null, null, null);
        assertEquals("ID: " + id + ", Datetime: 16/12/2026 09:00:00, Latitude: 45.5, Longitude: 9.3, Position: Via Roma 1,"
                + " Floor: 2, Row: B, Place: 14, Freetext: , Photo: ", db.selectPositionById(id).toString());
    }

    @Test
    public void deleteRemovesOneRowOrAll() {
        int first = insert("16/12/2026 09:00:00", 45.5, "");
        int second = insert("16/12/2026 10:00:00", 45.6, "");
        db.deletePositionById(second);
        assertNull(db.selectPositionById(second));
        assertEquals(first, db.selectLastPosition().get(0).getId());
        db.deleteAllPositions();
        // Deleting every row brings the table back to the empty state, where select calls answer
        // null again.
        assertNull(db.selectAllPositions());
    }

    @Test
    public void positionTextsSkipEmptyFields() {
        Position position = new Position(1, "16/12/2026 09:00:00", 45.5, 9.2, "", "2", "", "14", "", "");
        position.setContext(app);
        // Marker text leaves out the empty position, row, freetext and photo. Item text always
        // shows Date and Position, so Position appears empty and only the row and the later fields
        // are dropped.
        assertEquals(" Floor: 2; Place: 14;", position.toStringMarker());
        assertEquals("Date: 16/12/2026 09:00:00; Position: ; Floor: 2; Place: 14;", position.toStringItem());
    }
}
