/* Stand-in for Google Play services (stubs/): a message that arrived from the watch. */
package com.google.android.gms.wearable;

/**
 * Has no data payload, unlike the library's event.
 */
public class MessageEvent {

    private final String mPath;
    private final String mSourceNodeId;

    public MessageEvent(String path, String sourceNodeId) {
        mPath = path;
        mSourceNodeId = sourceNodeId;
    }

    public String getPath() {
        return mPath;
    }

    public String getSourceNodeId() {
        return mSourceNodeId;
    }
}
