/*
 * Shows a contact's postal addresses in a fragment and geocodes the one chosen into coordinates.
 * It stores the address through Locations.placeToLocation and returns the new location's id as the
 * "lid" extra, which ContactActivity passes on to its own caller.
 */
package com.bravonor.audioreminderpro.activities;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bravonor.audioreminderpro.database.models.Locations;
import com.bravonor.audioreminderpro.editions.MapCoordinates;
import com.bravonor.audioreminderpro.fragments.ContactDetailFragment;

import java.io.IOException;
import java.util.List;

/**
 * A contact's postal addresses (ContactDetailFragment, for the contact in the intent's data); the
 * address chosen is geocoded into a saved location whose id goes back as "lid".
 */
public class ContactDetailActivity extends AppCompatActivity implements ContactDetailFragment.ContactSelectionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, ContactDetailFragment.newInstance(getIntent().getData())).commit();
        }
    }

    @Override
    public void onAddressChosen(String name, String addressType, String address) {
        // Stays at 0.0, 0.0 when the geocoder throws or finds nothing, and the location is still
        // saved with those coordinates.
        MapCoordinates coordinates = new MapCoordinates(0.0, 0.0);
        try {
            // Asks for at most one match, and only that match's latitude and longitude are kept.
            List<Address> found = new Geocoder(this).getFromLocationName(address, 1);
            if (found != null && !found.isEmpty()) {
                coordinates = new MapCoordinates(found.get(0).getLatitude(), found.get(0).getLongitude());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Locations location = Locations.placeToLocation(this, name, address, address, coordinates, getIntent(), true);
        setResult(RESULT_OK, new Intent().putExtra("lid", location.getId()));
        finish();
    }
}
