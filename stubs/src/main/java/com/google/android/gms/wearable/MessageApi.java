package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Wearable Data Layer's messages (Google Play services, absent here): a message
 * sent to a node is handed to the message listeners registered with it.
 */
public class MessageApi {
    public interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    public static final class SendMessageResult implements Result {
        private final int requestId;

        SendMessageResult(int requestId) {
            this.requestId = requestId;
        }

        @Override
        public Status getStatus() {
            return Status.SUCCESS;
        }

        public int getRequestId() {
            return requestId;
        }
    }

    /** This device's own node id (one device per process): the sender of each message it sends. */
    private static final String LOCAL_NODE_ID = "local";

    private final List<MessageListener> listeners = new ArrayList<>();
    private int nextRequestId = 1;

    /**
     * Unlike the Wearable API, which sends to the node named by nodeId, this stub ignores nodeId
     * and the client and hands the message, before returning, to the listeners registered with
     * this same object, and the result is always SUCCESS.
     */
    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, final String nodeId, final String path,
                                                        final byte[] data) {
        final int requestId;
        List<MessageListener> toTell;
        synchronized (this) {
            requestId = nextRequestId++;
            toTell = new ArrayList<>(listeners);
        }
        MessageEvent event = new MessageEvent() {
            @Override
            public String getPath() {
                return path;
            }

            @Override
            public byte[] getData() {
                return data;
            }

            @Override
            public String getSourceNodeId() {
                return LOCAL_NODE_ID;
            }

            @Override
            public int getRequestId() {
                return requestId;
            }
        };
        for (MessageListener listener : toTell) {
            listener.onMessageReceived(event);
        }
        return new PendingResult<>(new SendMessageResult(requestId));
    }

    public synchronized PendingResult<Status> addListener(GoogleApiClient client, MessageListener listener) {
        listeners.add(listener);
        return new PendingResult<>(Status.SUCCESS);
    }

    public synchronized PendingResult<Status> removeListener(GoogleApiClient client, MessageListener listener) {
        listeners.remove(listener);
        return new PendingResult<>(Status.SUCCESS);
    }
}
