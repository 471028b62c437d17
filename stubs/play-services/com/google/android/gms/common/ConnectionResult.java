/* Stand-in for Google Play services (stubs/): why a client failed to connect. */
package com.google.android.gms.common;

/**
 * Has no error code, unlike the library's.
 */
public class ConnectionResult {
}
