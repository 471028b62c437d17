/*
 * Stand-in for Google Play services (stubs/): the client that connects an app to the Play services
 * app. It connects on the main looper, unless the run has marked Play services as missing.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    /** Set by a run to play a phone without Google Play services. */
    public static boolean playServicesMissing = false;

    private final ConnectionCallbacks mCallbacks;
    private final OnConnectionFailedListener mFailedListener;
    private boolean mConnected = false;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private ConnectionCallbacks mCallbacks;
        private OnConnectionFailedListener mFailedListener;

        public Builder(Context context) {
        }

        /**
         * The API is ignored, and build() never checks that one was added, while the library's
         * builder throws when none was.
         */
        public Builder addApiIfAvailable(Api api) {
            return this;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListener = listener;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mCallbacks, mFailedListener);
        }
    }

    private GoogleApiClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        mCallbacks = callbacks;
        mFailedListener = failedListener;
    }

    public void connect() {
        // Connecting succeeds on the next main-looper turn unless playServicesMissing is set, with
        // no Play services app involved.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (playServicesMissing) {
                mFailedListener.onConnectionFailed(new ConnectionResult());
            } else {
                mConnected = true;
                mCallbacks.onConnected(null);
            }
        });
    }

    public void disconnect() {
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }
}
