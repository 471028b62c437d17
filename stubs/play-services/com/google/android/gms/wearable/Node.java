/* Stand-in for Google Play services (stubs/): a connected device. */
package com.google.android.gms.wearable;

public class Node {

    private final String mId;

    public Node(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}
