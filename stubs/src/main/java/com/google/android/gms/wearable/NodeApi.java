package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Wearable Data Layer's nodes (Google Play services, absent here): the devices
 * paired with this one; there are none unless one is added (a second device is not rebuilt here).
 */
public class NodeApi {
    public static final class GetConnectedNodesResult implements Result {
        private final List<Node> nodes;

        GetConnectedNodesResult(List<Node> nodes) {
            this.nodes = nodes;
        }

        @Override
        public Status getStatus() {
            return Status.SUCCESS;
        }

        public List<Node> getNodes() {
            return nodes;
        }
    }

    private final List<Node> nodes = new ArrayList<>();

    public synchronized PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        return new PendingResult<>(new GetConnectedNodesResult(new ArrayList<>(nodes)));
    }

    /** Pairs a device (as the host would on connecting one). */
    public synchronized void connect(Node node) {
        nodes.add(node);
    }
}
