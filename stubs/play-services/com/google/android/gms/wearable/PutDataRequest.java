/* Stand-in for Google Play services (stubs/): a data item ready to be put. */
package com.google.android.gms.wearable;

public class PutDataRequest {

    final String mPath;
    final DataMap mDataMap;

    PutDataRequest(String path, DataMap dataMap) {
        mPath = path;
        mDataMap = dataMap;
    }
}
