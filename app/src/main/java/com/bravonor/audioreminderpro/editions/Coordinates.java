package com.bravonor.audioreminderpro.editions;

/**
 * Holds a latitude and longitude pair
 */
public abstract class Coordinates {
    /**
     * Fields are public and mutable; nothing keeps them in range.
     */
    public double latitude;
    public double longitude;

    public Coordinates(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
