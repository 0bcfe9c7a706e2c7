/*
 * A data item to store: a URI with the wear scheme and the given path, raw bytes and named assets.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Wearable Data Layer (Google Play services, absent here): a data item to store. */
public class PutDataRequest implements DataItem {
    public static final String WEAR_URI_SCHEME = "wear";

    private final Uri uri;
    private byte[] data;
    private final Map<String, Asset> assets = new HashMap<>();

    private PutDataRequest(Uri uri) {
        this.uri = uri;
    }

    public static PutDataRequest create(String path) {
        return new PutDataRequest(new Uri.Builder().scheme(WEAR_URI_SCHEME).path(path).build());
    }

    public PutDataRequest setData(byte[] data) {
        this.data = data;
        return this;
    }

    public PutDataRequest putAsset(String key, Asset asset) {
        assets.put(key, asset);
        return this;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public byte[] getData() {
        return data;
    }

    @Override
    public Map<String, Asset> getAssets() {
        return assets;
    }
}
