/*
 * Owns one lazily built GoogleApiClient with the Wearable API and listens to its connections
 * itself. Each connect triggers a query for connected nodes and keeps the first node as the phone.
 * connectedNode is therefore filled asynchronously and can still be null for a message sent right
 * after start. Screens hook their own connection callbacks in through addListener, and sendMessage
 * depends on connectedNode already being set.
 */
package com.bravonor.audioreminderpro.wear;

import android.content.Context;
import android.os.Bundle;

import com.bravonor.audioreminderpro.wear.util.AppLogger;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

/**
 * The watch's link to the phone: one Data Layer client for the whole app, the phone's node once
 * the client has connected and found it, and messages sent to that node.
 */
public class WearConnection implements GoogleApiClient.ConnectionCallbacks {

    private final Context context;
    private GoogleApiClient apiClient;
    /** The phone; null until a connect finds one. */
    public Node connectedNode;

    WearConnection(Context context) {
        this.context = context;
    }

    /** Built and connected on first use. */
    public synchronized GoogleApiClient getApiClient() {
        // The method is synchronized, so two threads asking at the same moment cannot build two
        // clients.
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(context)
                    .addApi(Wearable.API)
                    .addConnectionCallbacks(this)
                    .build();
            apiClient.connect();
        }
        return apiClient;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Wearable.NodeApi.getConnectedNodes(apiClient).setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
            @Override
            public void onResult(NodeApi.GetConnectedNodesResult result) {
                // With several nodes only the first is kept, and an empty list resets the field to
                // null.
                connectedNode = result.getNodes().isEmpty() ? null : result.getNodes().get(0);
                AppLogger.info("connectedNode:" + connectedNode);
            }
        });
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    /** The listener hears when the client connects, at once if it already is. */
    public void addListener(GoogleApiClient.ConnectionCallbacks listener) {
        getApiClient().registerConnectionCallbacks(listener);
        // Calling connect again brings the client back up for a listener added after a disconnect.
        getApiClient().connect();
    }

    public void removeListener(GoogleApiClient.ConnectionCallbacks listener) {
        getApiClient().unregisterConnectionCallbacks(listener);
    }

    /** Sends to the phone; with no phone found the message is dropped. */
    public void sendMessage(String path, String message) {
        // The client is fetched before the null check, so even a dropped first send starts the
        // connection that lets a later send find the phone.
        GoogleApiClient client = getApiClient();
        if (connectedNode == null) {
            AppLogger.warn("no phone, message dropped:" + path);
            return;
        }
        // The send result is not awaited, and the text is encoded with the platform's default
        // charset.
        Wearable.MessageApi.sendMessage(client, connectedNode.getId(), path, message.getBytes());
    }
}
