package com.google.android.gms.location.places;

/** Stand-in for Google Places (a host program, absent here): a place one may be at. */
public final class PlaceLikelihood {
    private final Place place;
    private final float likelihood;

    PlaceLikelihood(Place place, float likelihood) {
        this.place = place;
        this.likelihood = likelihood;
    }

    public Place getPlace() {
        return place;
    }

    public float getLikelihood() {
        return likelihood;
    }
}
