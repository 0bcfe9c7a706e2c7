package pl.charmas.android.reactivelocation;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.PlaceFilter;
import com.google.android.gms.location.places.PlaceLikelihoodBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

/**
 * Stand-in for android-reactive-location (not served): the location, places and geofencing calls
 * as RxJava 1 observables over the Google Play services stand-ins; locations come from Android's
 * LocationManager.
 */
public class ReactiveLocationProvider {
    private final Context context;
    private final GoogleApiClient client;

    public ReactiveLocationProvider(Context context) {
        this.context = context;
        client = new GoogleApiClient.Builder(context).addApi(LocationServices.API).addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API).build();
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Observable<Location> getLastKnownLocation() {
        return Observable.create(new Observable.OnSubscribe<Location>() {
            @Override
            public void call(Subscriber<? super Location> subscriber) {
                Location best = null;
                try {
                    for (String provider : manager().getProviders(true)) {
                        Location last = manager().getLastKnownLocation(provider);
                        if (last != null && (best == null || last.getTime() > best.getTime())) {
                            best = last;
                        }
                    }
                } catch (SecurityException e) {
                    subscriber.onError(e);
                    return;
                }
                if (best != null) {
                    subscriber.onNext(best);
                }
                subscriber.onCompleted();
            }
        });
    }

    public Observable<Location> getUpdatedLocation(final LocationRequest request) {
        return Observable.create(new Observable.OnSubscribe<Location>() {
            @Override
            public void call(final Subscriber<? super Location> subscriber) {
                final LocationListener listener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        subscriber.onNext(location);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                };
                // Only the priority and fastest interval of the request are used: high accuracy
                // picks GPS and anything else the network provider, whereas the library hands the
                // whole request to the fused location provider.
                String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                        ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
                try {
                    manager().requestLocationUpdates(provider, request.getFastestInterval(), 0, listener,
                            Looper.getMainLooper());
                } catch (RuntimeException e) {
                    subscriber.onError(e);
                    return;
                }
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        manager().removeUpdates(listener);
                    }
                }));
            }
        });
    }

    /**
     * Observable.just runs the call and its blocking await() when this method is called, not on
     * subscribe, unlike the library, whose observables do their work only once subscribed.
     */
    public Observable<PlaceLikelihoodBuffer> getCurrentPlace(PlaceFilter filter) {
        return Observable.just(Places.PlaceDetectionApi.getCurrentPlace(client, filter).await());
    }

    public Observable<AutocompletePredictionBuffer> getPlaceAutocompletePredictions(String query, LatLngBounds bounds,
                                                                                   Object filter) {
        return Observable.just(Places.GeoDataApi.getAutocompletePredictions(client, query, bounds, filter).await());
    }

    public Observable<Status> addGeofences(PendingIntent pendingIntent, GeofencingRequest request) {
        return Observable.just(LocationServices.GeofencingApi.addGeofences(client, request, pendingIntent).await());
    }

    public Observable<Status> removeGeofences(PendingIntent pendingIntent) {
        return Observable.just(LocationServices.GeofencingApi.removeGeofences(client, pendingIntent).await());
    }

    public Observable<Status> removeGeofences(List<String> requestIds) {
        return Observable.just(LocationServices.GeofencingApi.removeGeofences(client, requestIds).await());
    }
}
