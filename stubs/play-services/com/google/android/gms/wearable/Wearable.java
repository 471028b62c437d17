/* Stand-in for Google Play services (stubs/): the link to the paired watch. */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public class Wearable {

    public static final Api API = new Api();

    public static final MessageApi MessageApi = new MessageApi();

    public static final DataApi DataApi = new DataApi();

    public static final NodeApi NodeApi = new NodeApi();
}
