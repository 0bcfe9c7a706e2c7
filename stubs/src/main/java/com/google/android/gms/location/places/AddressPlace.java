/*
 * Turns a Geocoder Address into a Place. Its id and address are the address lines joined by ", "
 * (lines "1 Main St" and "Springfield" give "1 Main St, Springfield"), or the feature name when
 * there are no lines.
 */
package com.google.android.gms.location.places;

import android.location.Address;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

/**
 * Part of the Google Places stand-in: a place made from one of Android's Geocoder addresses. Its
 * id is its address text, which getPlaceById geocodes again.
 */
final class AddressPlace implements Place {
    private final Address address;

    AddressPlace(Address address) {
        this.address = address;
    }

    static String text(Address address) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            text.append(i > 0 ? ", " : "").append(address.getAddressLine(i));
        }
        return text.length() > 0 ? text.toString() : address.getFeatureName();
    }

    @Override
    public String getId() {
        return text(address);
    }

    @Override
    public CharSequence getAddress() {
        return text(address);
    }

    @Override
    public CharSequence getName() {
        return address.getFeatureName() != null ? address.getFeatureName() : text(address);
    }

    @Override
    public LatLng getLatLng() {
        return new LatLng(address.getLatitude(), address.getLongitude());
    }

    @Override
    public Uri getWebsiteUri() {
        return address.getUrl() != null ? Uri.parse(address.getUrl()) : null;
    }

    @Override
    public CharSequence getPhoneNumber() {
        return address.getPhone();
    }

    @Override
    public String toString() {
        return "Place{" + getName() + ", " + getAddress() + "}";
    }
}
