package com.google.android.gms.wearable;

/** Stand-in for the Wearable Data Layer (Google Play services, absent here): a connected device. */
public interface Node {
    String getId();

    String getDisplayName();

    boolean isNearby();
}
