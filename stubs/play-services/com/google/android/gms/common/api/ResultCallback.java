/* Stand-in for Google Play services (stubs/): receives a call's result. */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
