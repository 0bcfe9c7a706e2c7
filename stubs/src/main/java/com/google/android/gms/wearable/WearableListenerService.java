package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the Wearable Data Layer's listener service (Google Play services, absent here): the
 * host calls these when data, messages or channels arrive for the app.
 */
public abstract class WearableListenerService extends Service
        implements DataApi.DataListener, MessageApi.MessageListener {
    /**
     * The stub returns null here, while the real service returns a binder so that Play services
     * can deliver events to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
    }

    public void onPeerConnected(Node peer) {
    }

    public void onPeerDisconnected(Node peer) {
    }

    public void onChannelOpened(Channel channel) {
    }

    public void onChannelClosed(Channel channel, int closeReason, int appSpecificErrorCode) {
    }
}
