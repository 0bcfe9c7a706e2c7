package com.google.android.gms.location.places;

/** Stand-in for Google Places (a host program, absent here): which places to return. */
public final class PlaceFilter {
}
