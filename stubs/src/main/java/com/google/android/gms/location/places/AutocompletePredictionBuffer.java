package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.List;

/** Stand-in for Google Places (a host program, absent here): the AutocompletePredictions a call found. */
public class AutocompletePredictionBuffer extends DataBuffer<AutocompletePrediction> {
    AutocompletePredictionBuffer(List<AutocompletePrediction> items, Status status) {
        super(items, status);
    }
}
