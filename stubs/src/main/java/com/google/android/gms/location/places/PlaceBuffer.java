package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.List;

/** Stand-in for Google Places (a host program, absent here): the Places a call found. */
public class PlaceBuffer extends DataBuffer<Place> {
    PlaceBuffer(List<Place> items, Status status) {
        super(items, status);
    }
}
