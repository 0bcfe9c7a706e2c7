package com.google.android.gms.location.places;

/** Stand-in for Google Places (a host program, absent here): one completion of a typed place. */
public final class AutocompletePrediction {
    private final String description;
    private final String placeId;

    AutocompletePrediction(String description, String placeId) {
        this.description = description;
        this.placeId = placeId;
    }

    public String getDescription() {
        return description;
    }

    public String getPlaceId() {
        return placeId;
    }

    @Override
    public String toString() {
        return description;
    }
}
