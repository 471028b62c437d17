/*
 * Checks that WearableWaker asks for WearableAPIService on a watch message only while no such
 * service is running. AppHost.launch makes the service count as running by registering it with
 * ActivityManager.
 */
package it.solvenor.backtomycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.google.android.gms.wearable.MessageEvent;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WearableWakerTest {

    @Test
    public void watchMessageStartsTheServiceOnlyWhenItIsNotRunning() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        WearableWaker waker = Robolectric.buildService(WearableWaker.class).create().get();
        // Before any launch the service is not running, so the message leads to a start request.
        waker.onMessageReceived(new MessageEvent(WearableAPIService.FIND_REQUEST, "watch"));
        assertEquals(WearableAPIService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // launch consumes that request, builds the service and marks it as running.
        AppHost.launch();
        waker.onMessageReceived(new MessageEvent(WearableAPIService.FIND_REQUEST, "watch"));
        // Once the service is running, no further start is queued.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
