package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

import android.net.Uri;

/**
 * Stand-in for the Places picker (a screen of Google Play services, absent here): the intent that
 * asks the host for its picker, and the place read back from the picker's result extras
 * ("place_id", "name", "address", "latitude", "longitude").
 */
public final class PlacePicker {
    public static final String ACTION = "com.google.android.gms.location.places.ui.PICK_PLACE";

    private PlacePicker() {
    }

    public static final class IntentBuilder {
        /**
         * Declares no checked exceptions and ignores the activity; Play services' build can throw
         * GooglePlayServicesRepairableException or GooglePlayServicesNotAvailableException.
         */
        public Intent build(Activity activity) {
            return new Intent(ACTION).setPackage("com.google.android.gms");
        }
    }

    public static Place getPlace(final Intent data, Context context) {
        if (data == null || !data.hasExtra("place_id")) {
            return null;
        }
        return new Place() {
            @Override
            public String getId() {
                return data.getStringExtra("place_id");
            }

            @Override
            public CharSequence getAddress() {
                return data.getStringExtra("address");
            }

            @Override
            public CharSequence getName() {
                return data.getStringExtra("name");
            }

            @Override
            public LatLng getLatLng() {
                return new LatLng(data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0));
            }

            @Override
            public Uri getWebsiteUri() {
                return null;
            }

            @Override
            public CharSequence getPhoneNumber() {
                return null;
            }
        };
    }
}
