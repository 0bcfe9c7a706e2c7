package com.google.android.gms.location.places;

import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

/** Stand-in for Google Places (a host program, absent here): a place. */
public interface Place {
    String getId();

    CharSequence getAddress();

    CharSequence getName();

    LatLng getLatLng();

    Uri getWebsiteUri();

    CharSequence getPhoneNumber();
}
