/*
 * Starts WearableAPIService when a message arrives from the wearable side, unless it is already
 * running. Each received message triggers a scan of the running services. The event is then still
 * handed to the base listener.
 */
package it.solvenor.backtomycar;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

public class WearableWaker extends WearableListenerService {

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("debug", "waker service created!");
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // The check keeps a second startService call from being made while the service already
        // runs.
        if (!this.isMyServiceRunning(WearableAPIService.class)) {
            Intent myIntent = new Intent(this, WearableAPIService.class);
            startService(myIntent);
            Log.d("debug", "just started the service!");
        } else {
            Log.d("debug", "service was already running!");
        }
        super.onMessageReceived(messageEvent);
    }


    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the full list rather than a capped count, so a match is not
        // missed because of a short list. Fully qualified class names are compared.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
