/* Stand-in for Google Play services (stubs/): a call's result, handed to its callback. */
package com.google.android.gms.common.api;

public class PendingResult<R> {

    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    /**
     * Calls back at once, inside this call, rather than on the main thread when the result is
     * ready, as the library does.
     */
    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(mResult);
    }
}
