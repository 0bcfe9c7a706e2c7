package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

/** Stand-in for the Wearable Data Layer (Google Play services, absent here): its APIs, one set per process. */
public final class Wearable {
    public static final Api<Api<?>> API = new Api<>("Wearable.API");
    public static final DataApi DataApi = new DataApi();
    public static final MessageApi MessageApi = new MessageApi();
    public static final NodeApi NodeApi = new NodeApi();

    private Wearable() {
    }
}
