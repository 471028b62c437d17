/* Stand-in for Google Play services (stubs/): the connected devices, here the one paired watch. */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.Collections;
import java.util.List;

public class NodeApi {

    static final Node WATCH = new Node("watch");

    public static class GetConnectedNodesResult {
        /**
         * Always lists the watch, whether the client is connected or not; the library lists only
         * nodes that can actually be reached.
         */
        public List<Node> getNodes() {
            return Collections.singletonList(WATCH);
        }
    }

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        return new PendingResult<>(new GetConnectedNodesResult());
    }
}
