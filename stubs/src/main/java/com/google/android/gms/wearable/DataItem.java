package com.google.android.gms.wearable;

import android.net.Uri;

import java.util.Map;

/** Stand-in for the Wearable Data Layer (Google Play services, absent here): a stored data item. */
public interface DataItem {
    Uri getUri();

    byte[] getData();

    Map<String, Asset> getAssets();
}
