package com.google.android.gms.common.api;

/** Stand-in for Google Play services (a host program, absent here): one of its APIs, by name. */
public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
