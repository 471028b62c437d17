/*
 * Tests Tool's date format and its address lookup, with Geocoder replaced by a shadow whose answer
 * each test sets. It also saves a car from start to end and shows that the stored address and the
 * one sent to the watch are joined differently.
 */
package it.solvenor.backtomycar;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.wearable.Wearable;

import it.solvenor.backtomycar.database.Database;

import java.io.IOException;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ToolTest.AnsweringGeocoder.class)
public class ToolTest {

    /** A geocoder that gives the test's answer, and fails when it has none. */
    @Implements(Geocoder.class)
    public static class AnsweringGeocoder {
        /**
         * Static and shared by every Geocoder, and it keeps its value between tests, so each test
         * sets it first; null makes getFromLocation throw IOException, and an empty list means no
         * result.
         */
        static List<Address> answer;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int maxResults) throws IOException {
            if (answer == null) {
                throw new IOException("no geocoder");
            }
            return answer;
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();

    private static Address address(String... lines) {
        // Each given string becomes one address line, so getMaxAddressLineIndex is lines.length -
        // 1; locality and country are set apart from the lines.
        Address address = new Address(Locale.ITALY);
        for (int i = 0; i < lines.length; i++) {
            address.setAddressLine(i, lines[i]);
        }
        address.setLocality("Milano");
        address.setCountryName("Italia");
        return address;
    }

    @Test
    public void dateTimeIsDayMonthYearAndTime() {
        // GregorianCalendar counts months from 0, so 11 prints as 12, and hour 9 prints as 09
        // through the HH pattern.
        assertEquals("16/12/2026 09:05:07", new Tool().getDataOraFormat(new GregorianCalendar(2026, 11, 16, 9, 5, 7).getTime()));
    }

    @Test
    public void geoJoinsTheAddressLinesOrGivesEmpty() {
        // Three cases in turn: two lines joined with a comma, an empty list, and a geocoder that
        // throws; the last two both give an empty string.
        AnsweringGeocoder.answer = Collections.singletonList(address("Via Roma 1", "20121 Milano"));
        assertEquals("Via Roma 1, 20121 Milano", new Tool().geo(app, 45.5, 9.2));
        AnsweringGeocoder.answer = Collections.emptyList();
        assertEquals("", new Tool().geo(app, 45.5, 9.2));
        AnsweringGeocoder.answer = null;
        assertEquals("", new Tool().geo(app, 45.5, 9.2));
    }

    @Test
    public void savedOneLineAddressKeepsItsStreet() throws IOException {
        // One address line, with locality and country also set on the Address.
        AnsweringGeocoder.answer = Collections.singletonList(address("Via Roma 1"));
        AppHost.launch();
        AppHost.fix(45.5, 9.2);
        AppHost.watchSends(WearableAPIService.SAVE_REQUEST);
        // The database row keeps only the joined lines, as Tool.geo returns them.
        assertEquals("Via Roma 1", new Database(app).selectLastPosition().get(0).getPosition());
        // The text sent to the watch also carries the locality and the country, which Tool.geo
        // leaves out, so the two texts come from different joins.
        assertEquals("Via Roma 1, Milano, Italia", Wearable.DataApi.items.get(WearableAPIService.LOCATION_SAVED).getString(WearableAPIService.LOCATION_SAVED));
    }
}
