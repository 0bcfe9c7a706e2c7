package com.google.android.gms.common.api;

/** Stand-in for Google Play services (a host program, absent here): receives a call's result. */
public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
