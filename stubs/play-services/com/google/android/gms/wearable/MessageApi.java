/*
 * Stand-in for Google Play services (stubs/): messages between the phone and the watch. What the
 * phone sends reaches the watch and is kept, path in order; what the watch sends reaches every
 * listener added.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class MessageApi {

    private final List<MessageListener> mListeners = new ArrayList<>();

    /** The paths the watch received, in order. */
    public final List<String> receivedByWatch = new ArrayList<>();

    public interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    public static class SendMessageResult {
        public Status getStatus() {
            return Status.SUCCESS;
        }
    }

    public void addListener(GoogleApiClient client, MessageListener listener) {
        mListeners.add(listener);
    }

    /**
     * nodeId and data are dropped, and sending always succeeds, even to a node the library would
     * reject.
     */
    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        receivedByWatch.add(path);
        return new PendingResult<>(new SendMessageResult());
    }

    /** The watch sends a message to the phone. */
    public void sendFromWatch(String path) {
        for (MessageListener listener : new ArrayList<>(mListeners)) {
            listener.onMessageReceived(new MessageEvent(path, NodeApi.WATCH.getId()));
        }
    }

    /** Forgets the listeners and what the watch received, for a new run. */
    public void reset() {
        mListeners.clear();
        receivedByWatch.clear();
    }
}
