package com.google.android.gms.wearable;

/** Stand-in for the Wearable Data Layer (Google Play services, absent here): a message from a node. */
public interface MessageEvent {
    String getPath();

    byte[] getData();

    String getSourceNodeId();

    int getRequestId();
}
