package com.google.android.gms.wearable;

import android.net.Uri;

/** Stand-in for the Wearable Data Layer (Google Play services, absent here): a DataMap to store at a path. */
public class PutDataMapRequest {
    private final String path;
    private final DataMap dataMap = new DataMap();

    private PutDataMapRequest(String path) {
        this.path = path;
    }

    public static PutDataMapRequest create(String path) {
        return new PutDataMapRequest(path);
    }

    public DataMap getDataMap() {
        return dataMap;
    }

    public Uri getUri() {
        return asPutDataRequest().getUri();
    }

    public PutDataRequest asPutDataRequest() {
        return PutDataRequest.create(path).setData(dataMap.toByteArray());
    }
}
