package com.google.android.gms.wearable;

import android.net.Uri;

/** Stand-in for the Wearable Data Layer (Google Play services, absent here): a data item read as a DataMap. */
public class DataMapItem {
    private final Uri uri;
    private final DataMap dataMap;

    private DataMapItem(DataItem item) {
        uri = item.getUri();
        dataMap = item.getData() != null ? DataMap.fromByteArray(item.getData()) : new DataMap();
    }

    public static DataMapItem fromDataItem(DataItem item) {
        return new DataMapItem(item);
    }

    public Uri getUri() {
        return uri;
    }

    public DataMap getDataMap() {
        return dataMap;
    }
}
