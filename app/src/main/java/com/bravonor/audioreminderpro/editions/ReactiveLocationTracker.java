/*
 * Runs two independent jobs on top of the reactive location provider. startLocationSubscriptions
 * creates the provider, takes the last known location and subscribes to high-accuracy updates. It
 * keeps each fix that ReminderUtils.isBetterLocation accepts in lastLocation and pushes it to
 * every registered LocationCallback. startPlaceQueries needs the provider that start creates. It
 * uses the last PlacesCallback's activity and search box, combines debounced search text with the
 * last known location into autocomplete requests inside a box about a kilometre wide, and hands
 * each result list to the last PlacesCallback. Each job has its own stop method, and neither stop
 * touches the other job.
 */
package com.bravonor.audioreminderpro.editions;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.bravonor.audioreminderpro.g.DebugConfig;
import com.bravonor.audioreminderpro.f.EditTextObservables;
import com.bravonor.audioreminderpro.f.LabeledOption;
import com.bravonor.audioreminderpro.main.ReminderUtils;
import com.bravonor.audioreminderpro.utils.ReminderLogger;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.PlaceFilter;
import com.google.android.gms.location.places.PlaceLikelihood;
import com.google.android.gms.location.places.PlaceLikelihoodBuffer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import pl.charmas.android.reactivelocation.DataBufferObservable;
import pl.charmas.android.reactivelocation.ReactiveLocationProvider;
import rx.Observable;
import rx.Subscription;
import rx.android.app.AppObservable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subscriptions.CompositeSubscription;

/**
 * Tracks the device location and runs place queries with the reactive location library.
 */

public class ReactiveLocationTracker extends LocationListeners {

    /**
     * Null until the first fix. Written by both subscriptions and read by the better-location
     * filter, so it always holds the latest value either one accepted.
     */
    public Location lastLocation;

    /**
     * Every entry receives each location, in the order the entries were added. The list is final
     * and is created in the constructor.
     */
    public final List<LocationListeners.LocationCallback> reactiveListeners;
    /**
     * Only the last entry receives place results and supplies the activity and search box, so the
     * order of registration matters.
     */
    public final List<LocationListeners.PlacesCallback> placeListeners;

    private final int retryCount = 6;

    /**
     * Only its application context is handed to the provider, so the provider does not hold the
     * context passed in here.
     */
    private final Context context;

    /**
     * Nothing is subscribed here. The lists start empty, and tracking begins with startTracking.
     */
    public ReactiveLocationTracker(Context context) {
        this.context = context;
        reactiveListeners = new ArrayList<LocationCallback>();
        placeListeners = new ArrayList<LocationListeners.PlacesCallback>();
        if(DebugConfig.DebugFlags.isLoggingEnabled()) {
            ReminderLogger.trace("init");
        }
    }

    /**
     * @param listener      listener to take further action with
     * @return              boolean whether or not the listener is set or not
     */
    public boolean addListener(LocationCallback listener) {
        // Duplicates are found with equals. A duplicate leaves the list unchanged and returns
        // false.
        if(reactiveListeners.contains(listener)) {
            if(DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.trace("already contains mListener");
            }
            return false;
        }
        // ArrayList.add always returns true, so the result is true whenever the listener was new.
        return reactiveListeners.add(listener);
    }

    /**
     * @param listener      listener to take further action with
     * @return              boolean whether or not the listener is set or not
     */
    public boolean addPlaceListener(PlacesCallback listener) {
        // Duplicates are detected with equals, as in addListener.
        if(placeListeners.contains(listener)) {
            if(DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.trace("already contains mListenerPlaces");
            }
            return false;
        }
        return placeListeners.add(listener);
    }

    public boolean removePlaceListener(PlacesCallback listener) {
        // The size is checked before removal. With one listener or none, place queries are stopped
        // even before remove runs.
        if(placeListeners.size()<=1) {
            stopPlaceQueries();//we have to cancel subscriptions when the last is removed
        }
        // Example: listeners A then B are registered and queries were started while B was last.
        // Removing A leaves the queries running on B's activity and search box. Removing B instead
        // leaves them running on B's search box, while results now go to A.
        return placeListeners.remove(listener);
    }

    /**
     * Place results always go to the most recently added listener. Returns null when none is
     * registered.
     */
    public PlacesCallback getLastPlaceListener() {
        if(placeListeners==null) {
            if(DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.trace("returning numm place listener");
            }
            return null;
        }
        if(placeListeners.size()<1) {
            if(DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.trace("size is less than 1");
            }
            return null;
        }
        // Index size minus one is the most recent add, since add appends.
        return placeListeners.get(placeListeners.size()-1);
    }

    /**
     * Starts only the location subscriptions. Place queries need a separate startPlaceTracking,
     * made after this call so that locationClient exists.
     */
    public boolean startTracking() {
        return startLocationSubscriptions();
    }

    // Subscribe to PlayServices connection and location updates
    public boolean startLocationSubscriptions() {
        if(DebugConfig.DebugFlags.isLoggingEnabled()) {
            ReminderLogger.trace("init");
        }

        // Starts as true and turns false if either subscribe step throws.
        boolean success = true;
            // Every start creates a new client and rebuilds both observables from it. Starting
            // again while updates are still subscribed replaces the last-known subscription, then
            // fails in subscribeUpdatableLocation and returns false. Stop first to restart
            // cleanly.
            locationClient = new ReactiveLocationProvider(context.getApplicationContext());
            try {
                if(DebugConfig.DebugFlags.isLoggingEnabled()) {
                    ReminderLogger.trace("starting reactive location tracker");
                }
                // Order matters: subscribeLastKnownLocation also builds
                // updatableLocationObservable, which subscribeUpdatableLocation uses.
                subscribeLastKnownLocation();
                subscribeUpdatableLocation();
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
                if(DebugConfig.DebugFlags.isLoggingEnabled()) {
                    ReminderLogger.error("error starting:" + e.getMessage());
                }
            } catch (Throwable t) {
                t.printStackTrace();
                success = false;
                if(DebugConfig.DebugFlags.isLoggingEnabled()) {
                    ReminderLogger.error("error starting:" + t.getMessage());
                }
            }
        // A false result can still leave the last-known subscription running, when only the update
        // subscription failed.
        return success;
    }

    /**
     * Place queries are not stopped here; stopPlaceTracking does that.
     */
    public boolean stopTracking() {
            return stopLocationSubscriptions();
    }

    public boolean startPlaceTracking() {
        startPlaceQueries();
        // Always true, because failures inside startPlaceQueries are only printed.
        return true;
    }

    /**
     * Returns true even when no queries were running.
     */
    public boolean stopPlaceTracking() {
        stopPlaceQueries();
        return true;
    }


    /**
     * Stops only the two location subscriptions. Listeners stay registered and get fixes again
     * after the next start.
     */
    public boolean stopLocationSubscriptions() {
        if(DebugConfig.DebugFlags.isLoggingEnabled()) {
            ReminderLogger.trace("init");
        }
        boolean success = true;
        // Each subscription is stopped in its own try, so a failure with one still stops the
        // other. Returns false if either failed. The fields are not cleared afterwards.
        try {
            if(DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.trace("stopping last known");
            }
            // The isUnsubscribed check makes a second stop, or a stop before any start, do nothing
            // for this subscription.
            if(lastKnownLocationSubscription!=null && !lastKnownLocationSubscription.isUnsubscribed()) {
                lastKnownLocationSubscription.unsubscribe();
            }
        }catch(Exception e) {
            e.printStackTrace();
            success = false;
            if(DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.error("error stopping lastKnownLocationSubscription:" + e.getMessage());
            }
        }
        try {
            if(DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.trace("stopping updatable");
            }
            if(updatableLocationSubscription!=null && !updatableLocationSubscription.isUnsubscribed()) {
                updatableLocationSubscription.unsubscribe();
            }
        }catch(Exception e) {
            e.printStackTrace();
            success = false;
            if(DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.error("error stopping updatableLocationSubscription:" + e.getMessage());
            }
        }
        // lastLocation is kept as well, so after a restart the better-location filter compares new
        // fixes with the fix from before the stop.
        return success;
    }

    //location api
    public Observable<Location> lastKnownLocationObservable;
    /**
     * Built in subscribeLastKnownLocation and subscribed in subscribeUpdatableLocation. It is null
     * until the first start.
     */
    public Observable<Location> updatableLocationObservable;
    /**
     * Null until startLocationSubscriptions runs. Place queries use it, so starting them earlier
     * fails inside their try and subscribes nothing.
     */
    public ReactiveLocationProvider locationClient;
    public Subscription lastKnownLocationSubscription;
    /**
     * Checked by subscribeUpdatableLocation to refuse a second live subscription, and by
     * stopLocationSubscriptions to unsubscribe.
     */
    public Subscription updatableLocationSubscription;//required to allow for unsubscribing

    private void subscribeLastKnownLocation() {
        if(DebugConfig.DebugFlags.isLoggingEnabled()) {
            ReminderLogger.trace("init");
        }
        try {
            // The update request built next asks for high accuracy with an interval of 10 × 60000
            // = 600000 ms, ten minutes. It also accepts fixes as often as every 1500 ms when they
            // become available sooner.
            lastKnownLocationObservable = locationClient.getLastKnownLocation();
        // Built here rather than in subscribeUpdatableLocation, which depends on this method
        // having run.
        updatableLocationObservable = locationClient.getUpdatedLocation(LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setFastestInterval(1500)
                .setInterval(10 * DateUtils.MINUTE_IN_MILLIS));

            // The map step does the work. Subscribing with an error action sends provider errors
            // to LastKnownErrorHandler instead of letting RxJava throw
            // OnErrorNotImplementedException.
            lastKnownLocationSubscription = lastKnownLocationObservable.map(new Func1<Location, String>() {
                @Override
                public String call(Location location) {
                    // No null check comes first, so a missing last-known location sets
                    // lastLocation to null and listeners receive null.
                    lastLocation = location;
                    notifyLocationListeners();

                    // The resulting text is discarded by NoOpStringAction.
                    return location != null ? location.getLatitude() + " " + location.getLongitude() + " (" + location.getAccuracy() + ")" : "no location available";
                }
            }).subscribe(new NoOpStringAction(), new LastKnownErrorHandler());
        } catch (Exception e) {
            e.printStackTrace();
            if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.error("failed on last known location");
            }
            // Rethrown so that startLocationSubscriptions returns false and the update
            // subscription is not attempted.
            throw e;
        }
    }

    /**
     * passes the last location to all location listeners
     */
    void notifyLocationListeners() {
        // Iterates the live list, so a callback must not add or remove location listeners while it
        // runs, or the loop fails with ConcurrentModificationException.
        if(DebugConfig.DebugFlags.isLoggingEnabled()) {
            ReminderLogger.trace("initupdateListeners mReactiveListener:"+reactiveListeners);
        }
        if(reactiveListeners!=null && reactiveListeners.size()>0) {
            for(LocationCallback c:reactiveListeners) {
                c.onLocationChanged(lastLocation);
            }
        }
    }


    //observables for search results
    private CompositeSubscription compositeSubscription;//for places

    /**
     * starts the place queries of the last place listener unless they are already subscribed
     */
    public void startPlaceQueries() {
        if(DebugConfig.DebugFlags.isLoggingEnabled()) {
            ReminderLogger.trace("init");
        }
        // An existing composite that hasSubscriptions is kept, and nothing is restarted.
        // Otherwise a new composite replaces it.
        if(compositeSubscription!=null) {
            if(DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.trace("compositeSubscription not null or hasSubscriptions");
            }
            // Example: a start made with no place listener leaves an empty composite. The next
            // call, after a listener has registered, then builds a new composite and subscribes.
            if(compositeSubscription.hasSubscriptions()) {
                return;
            }
        }

        compositeSubscription = new CompositeSubscription();

        // Any exception in the steps below, such as from a null locationClient or search box, is
        // printed and ends the method. If the current-place subscription was already added, the
        // composite has a subscription, and later calls return early until stopPlaceQueries clears
        // it.
        try {
        if(DebugConfig.DebugFlags.isLoggingEnabled()) {
            ReminderLogger.trace("lastListener():"+getLastPlaceListener());
        }
        // getLastPlaceListener may be null here. This separate try keeps a failing log line from
        // skipping the null check below.
        try {
            if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.trace("lastListener().onBindActivity():" + getLastPlaceListener().getActivity());
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        // Without a place listener nothing is subscribed, although the new composite stays set.
        // The activity and search box come from the last listener at start time, while results go
        // to whichever listener is last when they arrive.
        if(getLastPlaceListener()!=null) {
        // Likely places are only logged and never delivered to a listener.
        compositeSubscription.add(((Observable) AppObservable.bindActivity(getLastPlaceListener().getActivity(),locationClient.getCurrentPlace((PlaceFilter)null))
                .flatMap(new PlaceLikelihoodFlattener()))
                .firstOrDefault((Object)null)
                .subscribe(new Action1<PlaceLikelihood>() {
                    // firstOrDefault passes on only the first likely place, or null when there is
                    // none, so this call runs at most once per start. bindActivity ties its
                    // delivery to the listener's activity.
                    @Override
                    public void call(PlaceLikelihood placeLikelihood) {
                        // null is the default from firstOrDefault and means no likely place was
                        // found.
                        if (placeLikelihood != null) {
                            if(getLastPlaceListener()==null) {
                                if(DebugConfig.DebugFlags.isLoggingEnabled()) {
                                    ReminderLogger.trace("lastListener is null");
                                }
                                return;
                            }
                            if(DebugConfig.DebugFlags.isLoggingEnabled()) {
                                ReminderLogger.trace("init with place name:" + placeLikelihood.getPlace().getName());
                            }
                        }
                    }
                }));

        //predictions for the text typed in the search box
        Observable predictions = Observable.combineLatest(
                EditTextObservables.textChanges(getLastPlaceListener().getSearchBox())
                        .debounce(1L, TimeUnit.SECONDS)
            .filter(new NonEmptyFilter()),

        locationClient.getLastKnownLocation(),

            new QueryCombiner())//used to combine the search text and the location into a single query object

            .flatMap(new Func1<LocationQuery,Observable<AutocompletePredictionBuffer>>() {
                // Each query arriving here comes from combineLatest, which emits nothing until
                // both the filtered text and the last known location have emitted once, and then
                // pairs the newest of each. Text passes only after one second without changes, so
                // typing c, a, f quickly and then pausing sends a single query for "caf".
                @Override
                public Observable<AutocompletePredictionBuffer> call(LocationQuery q) {
                    // The text is dropped rather than retried, so nothing is shown until the next
                    // change to it.
                    if(q.location==null) {
                        // Observable.empty completes at once, so this query adds nothing to the
                        // merged results.
                        return Observable.empty();//just do nothing in the case there is no location
                    }

                    if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                        ReminderLogger.trace("query with current location q:" + q + " just in case location:" + q.location);
                    }
                    // Points 500 m away at headings 0, 90, 180 and 270 span a box about 1000 m
                    // north to south and 1000 m east to west around the center.
                    double radius = 500;//meters
                    // Example: near the equator, 500 m is about 500 / 111320 ≈ 0.0045 degrees, so
                    // the box spans about 0.009 degrees each way. Further from the equator the
                    // east-west span in degrees grows as the longitude lines converge.
                    double lat = q.location.getLatitude();
                    double lon = q.location.getLongitude();

                    // The four offset points are the only points included, so the bounds are the
                    // rectangle that encloses them.
                    final LatLng center = new LatLng(lat, lon);

                    //bounds reaching the radius in all four directions around the center
                    LatLngBounds bounds = new LatLngBounds.Builder()
                        .include(com.google.maps.android.SphericalUtil.computeOffset(center, radius, 0.0))
                        .include(com.google.maps.android.SphericalUtil.computeOffset(center, radius, 90.0))
                        .include(com.google.maps.android.SphericalUtil.computeOffset(center, radius, 180.0))
                        .include(com.google.maps.android.SphericalUtil.computeOffset(center, radius, 270.0))
                        .build();
                    if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                        ReminderLogger.trace("center:" + center);
                    }
                    if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                        ReminderLogger.trace("Bounds:" + bounds);
                    }
                    // No AutocompleteFilter is given, only the query text and the bounds.
                    return locationClient.getPlaceAutocompletePredictions(q.query, bounds, null);
                }
            })
            .flatMap(new PredictionsLoader());

        // flatMap does not cancel older requests, so responses are merged as they arrive, and a
        // slow earlier response can reach onPlacesResult after a later one. Delivery is bound to
        // the activity of the listener that was last at start.
        compositeSubscription.add(AppObservable.bindActivity(
                getLastPlaceListener().getActivity(),
                predictions)
            .subscribe(new Action1<List<LabeledOption>>() {
                @Override
                public void call(List<LabeledOption> labeledOptions) {
                    // The listener may have been removed since start; the results are then
                    // dropped.
                    if(getLastPlaceListener()==null) {
                        if(DebugConfig.DebugFlags.isLoggingEnabled()) {
                            ReminderLogger.trace("lastListener is null");
                        }
                        return;
                    }
                    // One call per autocomplete response, with all of that response's predictions
                    // in a single list.
                    getLastPlaceListener().onPlacesResult(labeledOptions);
                }
            }));
        }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also runs when no queries were started, and the null check below then does nothing.
     */
    public void stopPlaceQueries() {
        if(DebugConfig.DebugFlags.isLoggingEnabled()) {
            ReminderLogger.trace("init");
        }
        unsubscribePlaceQueries();
    }

    private void unsubscribePlaceQueries() {
        if(DebugConfig.DebugFlags.isLoggingEnabled()) {
            ReminderLogger.trace("init");
        }
        if (compositeSubscription != null) {
            // Unsubscribing the composite ends both place subscriptions at once.
            compositeSubscription.unsubscribe();
            // Cleared so that the next startPlaceQueries builds a fresh composite instead of
            // keeping this one.
            compositeSubscription = null;
        }
    }

    /**
     * subscribes to the location updates, throws when the subscription is already active
     */
    private void subscribeUpdatableLocation() throws Throwable {
        if(DebugConfig.DebugFlags.isLoggingEnabled()) {
            ReminderLogger.trace("init");
        }
        // Prefix for the log lines and for the message of the Throwable below.
        final String subTag = "updatableLocationSubscription";
        // A live subscription makes a second start fail instead of subscribing twice.
        if(updatableLocationSubscription!=null &&!updatableLocationSubscription.isUnsubscribed()) {
            if(DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.trace("already active");
            }
            throw new Throwable(subTag+" is already subscribed");
        }

        try {
            // Fixes pass through the filter, then the map, then CountAppender, then
            // DisplayTextAction. Because the filter runs before the map, it compares each fix with
            // the lastLocation accepted before it.
            updatableLocationSubscription =
                    updatableLocationObservable
                            .filter(new Func1<Location, Boolean>() {
                                @Override
                                public Boolean call(Location loc) {
                                    // Only locations that ReminderUtils.isBetterLocation prefers
                                    // over lastLocation reach the code below and the count.
                                    return ReminderUtils.isBetterLocation(loc,lastLocation);
                                }
                            })

                            .map(new Func1<Location, String>() {
                                @Override
                                public String call(Location location) {
                                    if(DebugConfig.DebugFlags.isLoggingEnabled()) {
                                        ReminderLogger.trace(subTag+" map init with location:" + location);
                                    }
                                    String s = null;
                                    if (location != null) {
                                        // Set before notifying, so a listener that reads
                                        // lastLocation during its callback sees this fix.
                                        lastLocation = location;
                                        notifyLocationListeners();//updates reactive listeners
                                        s = location.getLatitude() + " " + location.getLongitude() + " (" + location.getAccuracy() + ")";
                                    }else{
                                        s = "no location available";
                                    }
                                    return s;
                                }
                            })

                            .map(new CountAppender())
                            .subscribe(new DisplayTextAction(), new UpdatableErrorHandler());
        } catch (Exception e) {
            // Rethrown so startLocationSubscriptions reports false. The subscription field keeps
            // its previous value because the assignment never completed.
            e.printStackTrace();
            if(DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.error("error on subscribing "+subTag);
            }
            throw e;
        }
    }

    /**
     * The last-known strings are built only for the side effects above, so this ignores them.
     */
    private static class NoOpStringAction implements Action1<String> {
        @Override
        public void call(String s) {

        }
    }

    /**
     * Only logs. The error ends the last-known stream, and lastLocation keeps whatever it last
     * held.
     */
    private static class LastKnownErrorHandler implements Action1<Throwable> {
        @Override
        public void call(Throwable throwable) {
            throwable.printStackTrace();
            if(DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.trace("lastKnownLocationSubscription errorHandler error in subscriptions:" + throwable.getMessage());
            }
        }
    }

    /**
     * location may be null; the query step then emits nothing.
     */
    private static class LocationQuery {
        /**
         * Text from the search box, already debounced and non-empty.
         */
        public final String query;//google places query
        public final Location location;

        private LocationQuery(String query, Location location) {
            if(DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.trace("init with query:"+query+" and location:"+location);
            }
            this.query = query;
            this.location = location;
        }
    }

    /**
     * Turns one autocomplete response into LabeledOption entries for onPlacesResult.
     */
    private static class PredictionsLoader implements Func1<AutocompletePredictionBuffer, Observable<List<LabeledOption>>> {

        @Override
        public Observable<List<LabeledOption>> call(AutocompletePredictionBuffer autocompletePredictions) {
            // DataBufferObservable emits each prediction in the buffer, and toList gathers them
            // into one list emitted once the buffer's items are done. Each response therefore
            // yields exactly one list, which is empty when there were no predictions.
            return DataBufferObservable.from(autocompletePredictions)
                    .map(new PredictionMapper())
                    .toList();
        }

        private static class PredictionMapper implements Func1<AutocompletePrediction, LabeledOption> {
            @Override
            public LabeledOption call(AutocompletePrediction autocompletePrediction) {
                ReminderLogger.trace("autocompletePrediction:"+autocompletePrediction+" adding description:"+autocompletePrediction.getDescription());
                // The prediction's place id and description, in that order, become LabeledOption's
                // two arguments.
                return new LabeledOption(autocompletePrediction.getPlaceId(),autocompletePrediction.getDescription());
            }
        }

    }

    private static class QueryCombiner implements Func2<String, Location, LocationQuery> {
        @Override
        public LocationQuery call(String s, Location location) {
            // Called by combineLatest with the newest text and the newest last-known location.
            return new LocationQuery(s,location);
        }
    }

    /**
     * Both null and "" are rejected, so clearing the search box sends no query.
     */
    private static class NonEmptyFilter implements Func1<String, Boolean> {
        @Override
        public Boolean call(String s) {
            return !TextUtils.isEmpty(s);
        }
    }

    private static class PlaceLikelihoodFlattener implements Func1<PlaceLikelihoodBuffer, Observable<PlaceLikelihood>> {
        @Override
        public Observable<PlaceLikelihood> call(PlaceLikelihoodBuffer likelyPlaces) {
            // Emits the likely places one at a time so firstOrDefault can take the first.
            return DataBufferObservable.from(likelyPlaces);
        }
    }

    /**
     * appends a running count to each emitted string
     */
    private static class CountAppender implements Func1<String, String> {
        /**
         * The count belongs to this instance, and each subscribeUpdatableLocation call creates a
         * new one, so a restart counts from 0 again. For example, "51.5 -0.1 (12.0)" becomes "51.5
         * -0.1 (12.0) 0", and the next accepted fix ends in " 1".
         */
        int count = 0;

        @Override
        public String call(String s) {
            if(DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.trace("updatableLocationSubscription countMap init with s:" + s);
            }
            // Post-increment: the current count is appended, and only then raised by one.
            return s + " " + count++;
        }
    }

    /**
     * Only logs; nothing is shown on a view.
     */
    private static class DisplayTextAction implements Action1<String> {
        @Override
        public void call(String s) {
            if(DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.trace("updatableLocationSubscription subscribe displayTextOnViewAction init with s:" + s);
            }
        }
    }

    private static class UpdatableErrorHandler implements Action1<Throwable> {
        @Override
        public void call(Throwable throwable) {
            // In Rx an error ends the stream, so no more updates arrive until tracking is started
            // again.
            throwable.printStackTrace();
            if(DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.trace("updatableLocationSubscription errorHandler error in subscriptions:" + throwable.getMessage());
            }
        }
    }

}
