package com.google.android.gms.location.places;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Places (a host program, absent here), handed on to Android's Geocoder: a
 * prediction is an address the Geocoder finds for the typed text, a place's id is its address text,
 * and the current place is the address of the last known location.
 */
public final class Places {
    public static final Api<Api<?>> GEO_DATA_API = new Api<>("Places.GEO_DATA_API");
    public static final Api<Api<?>> PLACE_DETECTION_API = new Api<>("Places.PLACE_DETECTION_API");
    public static final GeoDataApi GeoDataApi = new GeoDataApi();
    public static final PlaceDetectionApi PlaceDetectionApi = new PlaceDetectionApi();

    private static final int MAX_RESULTS = 5;
    private static final Status NO_GEOCODER = new Status(13, "no Geocoder");

    private Places() {
    }

    private static List<Address> geocode(Context context, String text, LatLngBounds bounds) throws IOException {
        Geocoder geocoder = new Geocoder(context);
        if (bounds == null) {
            return geocoder.getFromLocationName(text, MAX_RESULTS);
        }
        return geocoder.getFromLocationName(text, MAX_RESULTS, bounds.southwest.latitude, bounds.southwest.longitude,
                bounds.northeast.latitude, bounds.northeast.longitude);
    }

    public static final class GeoDataApi {
        /**
         * The filter argument is never read, so every Geocoder match is returned; Play services
         * applies the AutocompleteFilter to the predictions.
         */
        public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
                GoogleApiClient client, String query, LatLngBounds bounds, Object filter) {
            List<AutocompletePrediction> predictions = new ArrayList<>();
            try {
                for (Address address : geocode(client.getContext(), query, bounds)) {
                    String text = AddressPlace.text(address);
                    predictions.add(new AutocompletePrediction(text, text));
                }
            } catch (IOException e) {
                return new PendingResult<>(new AutocompletePredictionBuffer(predictions, NO_GEOCODER));
            }
            return new PendingResult<>(new AutocompletePredictionBuffer(predictions, Status.SUCCESS));
        }

        public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
            List<Place> places = new ArrayList<>();
            try {
                for (String id : placeIds) {
                    List<Address> found = geocode(client.getContext(), id, null);
                    if (found != null && !found.isEmpty()) {
                        places.add(new AddressPlace(found.get(0)));
                    }
                }
            } catch (IOException e) {
                return new PendingResult<>(new PlaceBuffer(places, NO_GEOCODER));
            }
            return new PendingResult<>(new PlaceBuffer(places, places.isEmpty() ? new Status(9011) : Status.SUCCESS));
        }
    }

    public static final class PlaceDetectionApi {
        /**
         * The PlaceFilter is ignored here, unlike Play services, which narrows the likely places
         * by it.
         */
        public PendingResult<PlaceLikelihoodBuffer> getCurrentPlace(GoogleApiClient client, PlaceFilter filter) {
            return new PendingResult<>(currentPlace(client.getContext()));
        }
    }

    /** The addresses of the last known location, each as a likely place. */
    static PlaceLikelihoodBuffer currentPlace(Context context) {
        List<PlaceLikelihood> likely = new ArrayList<>();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
            List<Address> found = location == null ? Collections.<Address>emptyList()
                    : new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), MAX_RESULTS);
            for (Address address : found) {
                // Every address gets the same likelihood, 1/n, so five addresses get 0.2 each;
                // Play services ranks places by an estimated likelihood.
                likely.add(new PlaceLikelihood(new AddressPlace(address), 1f / found.size()));
            }
        } catch (IOException | SecurityException e) {
            return new PlaceLikelihoodBuffer(likely, new Status(13, e.getMessage()));
        }
        return new PlaceLikelihoodBuffer(likely, Status.SUCCESS);
    }
}
