/* Stand-in for Google Play services (stubs/): a call's outcome; codes above 0 are failures. */
package com.google.android.gms.common.api;

public class Status {

    public static final Status SUCCESS = new Status(0);

    private final int mStatusCode;

    public Status(int statusCode) {
        mStatusCode = statusCode;
    }

    public boolean isSuccess() {
        return mStatusCode <= 0;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
