package com.google.android.gms.wearable;

import java.io.Serializable;

/** Stand-in for the Wearable Data Layer (Google Play services, absent here): bytes sent with a data item. */
public final class Asset implements Serializable {
    private final byte[] data;

    private Asset(byte[] data) {
        this.data = data;
    }

    public static Asset createFromBytes(byte[] data) {
        return new Asset(data.clone());
    }

    public byte[] getData() {
        return data;
    }
}
