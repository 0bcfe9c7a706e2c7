package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.List;

/** Stand-in for Google Places (a host program, absent here): the PlaceLikelihoods a call found. */
public class PlaceLikelihoodBuffer extends DataBuffer<PlaceLikelihood> {
    PlaceLikelihoodBuffer(List<PlaceLikelihood> items, Status status) {
        super(items, status);
    }
}
