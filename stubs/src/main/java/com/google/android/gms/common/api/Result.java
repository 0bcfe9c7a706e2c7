package com.google.android.gms.common.api;

/** Stand-in for Google Play services (a host program, absent here): a call's result. */
public interface Result {
    Status getStatus();
}
