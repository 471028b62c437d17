/*
 * Launches the home screen and checks four things: the static fields hold the layout's own views,
 * the directions text shows the route placeholder, WearableAPIService was asked to start, and
 * appIsWorking follows creation and destruction.
 */
package it.solvenor.backtomycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AndroidHomeActivityTest {

    @Test
    public void launchShowsTheTextsAndStartsTheService() {
        // setup takes the activity through create, start and resume, so onCreate has run before
        // the assertions.
        ActivityController<AndroidHomeActivity> controller = Robolectric.buildActivity(AndroidHomeActivity.class).setup();
        Activity activity = controller.get();
        assertSame(activity.findViewById(R.id.status), AndroidHomeActivity.mStatusTextView);
        assertSame(activity.findViewById(R.id.distance), AndroidHomeActivity.mDistanceTextView);
        // Compares with the string resource rather than a literal, so the check holds in any
        // locale.
        assertEquals(activity.getString(R.string.ROUTE_PLACEHOLDER), AndroidHomeActivity.mDirectionsTextView.getText().toString());
        assertTrue(AndroidHomeActivity.mDirectionsTextView.isShown());
        // Robolectric only records the start request and does not run the service, so only the
        // requested component is checked.
        assertEquals(WearableAPIService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(AndroidHomeActivity.appIsWorking);
        // destroy runs onDestroy, which must clear the flag that onCreate set.
        controller.destroy();
        assertFalse(AndroidHomeActivity.appIsWorking);
    }
}
