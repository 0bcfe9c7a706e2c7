/*
 * Persists saved places as rows of the locations table and offers static lookups, creators and
 * removers over them. Rows are fetched with Select queries keyed by _id, name, full_address or
 * place_id. The findOrCreate and placeToLocation families return either a matching row or a new
 * unsaved one with the key filled in, and only placeToLocation with save set writes it. Removing a
 * location can first remove its AlarmLocations links, which point at it through the locationid
 * column. The active flag from ModelParent works as a soft delete: getActive, getActiveCount and
 * namesList see only rows where it is true.
 */
package com.bravonor.audioreminderpro.database.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.activeandroid.sebbia.annotation.Column;
import com.activeandroid.sebbia.annotation.Table;
import com.activeandroid.sebbia.query.Delete;
import com.activeandroid.sebbia.query.Select;
import com.bravonor.audioreminderpro.g.DebugConfig;
import com.bravonor.audioreminderpro.editions.MapCoordinates;
import com.bravonor.audioreminderpro.main.AudioConstants;
import com.bravonor.audioreminderpro.search.SearchResult;
import com.bravonor.audioreminderpro.utils.ReminderLogger;
import com.crashlytics.android.Crashlytics;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The id column is named _id, so every raw where clause below refers to _id rather than id.
 */
@Table(name = "locations", id = "_id")
public class Locations extends ModelParent {

    /**
     * Content URI for this table, built by appending locations to the app-wide
     * AudioConstants.CONTENT_URI.
     */
    public static final Uri CONTENT_URI = 
            Uri.withAppendedPath(AudioConstants.CONTENT_URI, "locations");
    
    @Column(name = NAME, index = true)
    public String name;
  
    @Column(name = LATITUDE, index = true)
    public Double latitude;
    
    @Column(name = LONGITUDE, index = true)
    public Double longitude;
    
    @Column(name = PLACE_ID)
    public String placeId;
    
    @Column(name = STREET_1)
    public String street1;
    
    @Column(name = FULL_ADDRESS)
    public String address;
    
    @Column(name = DESCRIPTION)
    public String description;
    
    @Column(name = STREET_2)
    public String street2;
    
    @Column(name = CONTACT_PHOTO_URI)
    public String contactPhotoURI;
    
    @Column(name = CITY)
    public String city;
    
    @Column(name = CITY_DISTRICT)
    public String district;
    
    @Column(name = COUNTY)
    public String county;
    
    @Column(name = STATE)
    public String state;
    
    @Column(name = POSTAL)
    public String postal;
    
    @Column(name = COUNTRY)
    public String country;
    
    public static final String DESCRIPTION = "description";
    public static final String FULL_ADDRESS = "full_address";
    public static final String NAME = "name";
    public static final String STREET_1 = "street_1";
    public static final String STREET_2 = "street_2";
    public static final String CITY = "city";
    public static final String CITY_DISTRICT = "city_district";
    public static final String COUNTY = "county";
    public static final String STATE = "state";
    public static final String POSTAL = "postal";
    public static final String COUNTRY = "country";
    public static final String CONTACT_PHOTO_URI = "contact_photo_uri";
    public static final String PLACE_ID = "place_id";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";


    public Locations() {

    }

    public Locations(String name, String street1, String street2,
            String city, String state, String postal, String country,
            Double latitude, Double longitude) {

        this.name = name;
        this.street1 = street1;
        this.street2 = street2;
        this.city = city;
        this.state = state;
        this.postal = postal;
        this.country = country;

        // Coordinates are kept only when both are nonzero, so a pair such as (0.0, 13.4) leaves
        // latitude and longitude unset; the comparison unboxes both values, so neither may be
        // null.
        if (latitude != 0 && longitude != 0) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }
    
    /**
     * Requires latitude to be set: a null field fails on unboxing instead of producing the text
     * null.
     */
    public String getLatitudeString(){
        return Double.toString(latitude);
    }
    
    public String getLongitudeString(){
        return Double.toString(longitude);
    }
    
    /**
     * Parses with Double.valueOf, so text that is not a number throws NumberFormatException and
     * the field keeps its old value.
     */
    public void setLatitude(String latitude){
        this.latitude = Double.valueOf(latitude);
    }
    
    public void setLongitude(String longitude){
        this.longitude = Double.valueOf(longitude);
    }

    /**
     * Loads the AlarmLocations rows whose locationid column holds this row's id, through
     * ActiveAndroid's getMany; the list is queried again on each call.
     */
    public List<AlarmLocations> alarmLocations() {
        return getMany(AlarmLocations.class, "locationid");
    }

    /**
     * Builds two parallel lists for a picker: index 0 holds display names and index 1 the matching
     * ids. Two fixed entries come first, Current Location with id 0 and New Location with id -1,
     * followed by every active location sorted by name. With active rows Home (id 5) and Work (id
     * 2), the result is [[Current Location, New Location, Home, Work], [0, -1, 5, 2]].
     */
    public static ArrayList<ArrayList<?>> namesList(){
        if ( DebugConfig.instance.isDebug() )
            ReminderLogger.verbose("init");
               
        List<Locations> result = Locations.getActive();
        
        ArrayList<String> displayNames = new ArrayList<String>();
        ArrayList<Long> locationIDs = new ArrayList<Long>();

        String hardcodedCurrentLocation = "Current Location";
        displayNames.add(hardcodedCurrentLocation);
        locationIDs.add((long) 0);

        String hardcodedNewLocation = "New Location";
        displayNames.add(hardcodedNewLocation);
        locationIDs.add((long) -1);
        
        for( Locations location : result ){
            displayNames.add(location.name);
            locationIDs.add(location.getId());
        }
        
        ArrayList<ArrayList<?>> combined = new ArrayList<ArrayList<?>>();
        combined.add(displayNames);
        combined.add(locationIDs);
        
        return combined;
    }

    /**
     * Removes every AlarmLocations link that points at this row. A failure on one link is logged
     * to Crashlytics and the loop moves on, so the remaining links are still processed; the return
     * value is false if any link threw.
     */
    public boolean removeAlarmLocations() {
        boolean success = true;
        List<AlarmLocations> alarmLocationsList = getMany(
                AlarmLocations.class, "locationid");

        for (AlarmLocations alarmLocation : alarmLocationsList) {

            try {
                alarmLocation.removeAndCascadeUpdateType();
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
                success = false;
            }

        }

        return success;
    }

    /**
     * Deletes only this row through ActiveAndroid's delete; linked AlarmLocations are left in
     * place, unlike removeAndCascade.
     */
    public void remove(){
        delete();
    }
    
    /**
     * Loads the rows for the given ids, highest id first, then removes each row's AlarmLocations
     * links and deletes the row. Exceptions from a link are logged and skipped, and the row is
     * deleted even if some of its links failed.
     */
    public static void removeAndCascadeWithIDs( ArrayList<Long> ids ){
        List<Locations> list = Locations.getWithIDs(ids);
        for( Locations location : list ){
            
            for( AlarmLocations alarmLocation : location.alarmLocations() ){
                try {
                    alarmLocation.removeAndCascadeUpdateType();
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                }
            }

            location.remove();
        }
    }
    
    /**
     * Instance entry point for an array of ids; it ignores this object and forwards to the static
     * list version.
     */
    public void removeAndCascadeWithIDs( Long[] ids ){
        removeAndCascadeWithIDs(new ArrayList<Long>(Arrays.asList(ids)));
    }
    
    /**
     * Although named plain remove, this runs the full cascade through removeAndCascade for each
     * loaded row.
     */
    public static void remove( ArrayList<Long> ids ){
        List<Locations> list = Locations.getWithIDs(ids);
        
        for( Locations location : list ){
            location.removeAndCascade();
        }
    }

    /**
     * The boolean from removeAlarmLocations is not checked, so the row is deleted even when some
     * links could not be removed.
     */
    public void removeAndCascade() {
        removeAlarmLocations();
        remove();
    }

    public static Locations loadByID(long id) {
        return load(Locations.class, id);
    }

    /**
     * Builds an IN clause with one ? per id and binds the ids as arguments. For ids [3, 7] the
     * clause is _id in (?, ?) with arguments {3, 7}. The ids are copied into a list first because
     * an Iterable has no size. Results come back in descending _id order.
     */
    public static List<Locations> getWithIDs(Iterable ids ) {
        // one bound placeholder per id so the IN list matches every id
        List<Object> args = new ArrayList<Object>();
        for( Object id : ids ){
            args.add(id);
        }
        String placeholders = TextUtils.join(", ", Collections.nCopies(args.size(), "?"));
        return new Select().from(Locations.class)
                .where("_id in (" + placeholders + ")", args.toArray())
                .orderBy("_id DESC").execute();
    }

    /**
     * Returns the row with this _id, or null when none exists.
     */
    public static Locations getWithID(long id) {
        return new Select().from(Locations.class)
                .where("_id = ?", id)
                .executeSingle();
    }

    /**
     * Only active rows, sorted alphabetically by name; namesList builds its list from this.
     */
    public static List<Locations> getActive() {
        return new Select().from(Locations.class)
                .where("active = ?", true)
                .orderBy("name ASC").execute();
    }
    
    public static List<Locations> getAll() {
        return new Select().from(Locations.class)
                .orderBy("_id DESC").execute();
    }
    
    /**
     * Counts active rows without loading them.
     */
    public static Integer getActiveCount() {
        return new Select().from(Locations.class)
                .where("active = ?", true)
                .count();
    }

    /**
     * Matches names that contain the query anywhere, using SQLite's LIKE, which ignores ASCII case
     * by default; a query of park finds Central Park. Inactive rows are included because no active
     * filter is applied. Each hit becomes a SearchResult built from its id as a string, its
     * description and its name.
     */
    public static List<SearchResult> searchStart(String query) {
        List<SearchResult> results = new ArrayList<SearchResult>();
        List<Locations> locations = new Select().from(Locations.class)
                .where("name LIKE ?", "%" + query + "%").execute();
        
        if ( DebugConfig.instance.isDebug() )
            ReminderLogger.debug("locations list:" + locations);
        
        for( Locations location : locations ){
            results.add(new SearchResult(location.getId().toString(), location.description,
                    location.name, false));
        }
        
        return results;
    }

    /**
     * Debug dump of the main fields plus created and active from ModelParent; postal, county,
     * district, description and contactPhotoURI are not included.
     */
    @Override
    public String toString() {
        return ("\n[" + "LOCATIONS" + " _id:" + getId() + " name:" + name
                + " street1:" + street1 + " street2:" + street2 + " city:"
                + city + " state:" + state + " country:" + country
                + " address:" + address + " placeid:" + placeId + " latitude:"
                + latitude + " longitude:" + longitude + " created:" + created + " active:" + active + "]\n");
    }

    /**
     * Loads by id, clears active and saves at once; returns null when no row has that id,
     * otherwise the updated row.
     */
    public static Locations disable(long id) {
        Locations result = Locations.getWithID(id);
        
        if (result == null) {
            result = null;
        } else {
            result.active = false;
            result.save();
        }
        
        return result;
    }

    /**
     * Mirror of disable(long): sets active, saves, and returns null for an unknown id.
     */
    public static Locations enable(long id) {
        Locations result = Locations.getWithID(id);
        
        if (result == null) {
            result = null;
        } else {
            result.active = true;
            result.save();
        }
        
        return result;
    }

    /**
     * Bulk SQL delete of the row with this id. It does not touch AlarmLocations links, and it
     * returns true whether or not a row matched.
     */
    public static boolean delete(long id) {
        new Delete().from( Locations.class )
            .where("_id = ?", id).execute();
        
        return true;
    }
    
    /**
     * Only sets the flag in memory; unlike enable(long) it does not save, so the caller must call
     * save. Returns this for chaining.
     */
    public Locations enable(){
        active = true;
        return this;
    }
    
    /**
     * In-memory counterpart of disable(long); saving is left to the caller.
     */
    public Locations disable(){
        active = false;
        return this;
    }
    
    /**
     * A null or negative ID yields a fresh unsaved row. A non-negative ID that matches no row also
     * yields a fresh row, so the result is never null.
     */
    static public Locations findOrCreate(Long ID){
        Locations result = null;
        
        if ((ID == null) || (ID < 0)) {
            result = new Locations();
        } else {
            result = Locations.getWithID(ID);
        
            if( result == null){
                result = new Locations();
            }
        }
        
        return result;
    }

    /**
     * Loads or creates by ID as above, then overwrites the address fields with the given values
     * without saving.
     */
    static public Locations findOrCreate(Long ID, String name,
            String street1, String street2, String city, String state,
            String postal, String country, Double latitude, Double longitude) {

        Locations result = null;

        result = Locations.findOrCreate(ID);

        result.name = name;
        result.street1 = street1;
        result.street2 = street2;
        result.city = city;
        result.state = state;
        result.postal = postal;
        result.country = country;

        // Same rule as the constructor: coordinates change only when both are nonzero, so passing
        // (0, 0) keeps any stored position.
        if (latitude != 0 && longitude != 0) {
            result.latitude = latitude;
            result.longitude = longitude;
        }

        return result;
    }

    /**
     * The lookup uses only the address. The name is not part of the match and replaces whatever
     * name the found row had. Coordinates are set unconditionally, and a matched row that was
     * inactive is reactivated. Nothing is saved here.
     */
    static public Locations findOrCreate(String name, String address, Double lat, Double lon){
        if ( DebugConfig.instance.isDebug() )
            ReminderLogger.debug("init with name:" + name + " address:" + address + " lat:" + lat + " lon:" + lon);
        
        Locations result = null;
        
        result = Locations.findOrCreate(address);
        
        result.name = name;
        result.latitude = lat;
        result.longitude = lon;
        
        if( ! result.active ){
            ReminderLogger.info("active is false so setting to true due to fineOrCreate call");
            result.active = true;
        }
        
        return result;
    }
    
    /**
     * Public address-only lookup that delegates to findOrCreateWithAddress.
     */
    static public Locations findOrCreate( String address ){
        if ( DebugConfig.instance.isDebug() )
            ReminderLogger.debug("init with address:" + address);
        
        return Locations.findOrCreateWithAddress(address);
    }
    
    /**
     * Matches on both name and full_address; a miss returns a new unsaved row carrying both
     * values.
     */
    private static Locations findOrCreate(String name, String address) {
        Locations result = null;

        result = new Select().from(Locations.class).where("name = ?", name)
                                             .where("full_address = ?", address).executeSingle();

        if (result == null) {
            result = new Locations();
            result.name = name;
            result.address = address;
        }

        return result;
    }
    
    /**
     * Matches on name alone; executeSingle returns a single row even if several share the name.
     */
    private static Locations findOrCreateWithName(String name) {
        Locations result = null;

        result = new Select().from(Locations.class).where("name = ?", name)
                                             .executeSingle();

        if (result == null) {
            result = new Locations();
            result.name = name;
        }

        return result;
    }
    
    /**
     * Matches on full_address; a miss returns a new unsaved row with only the address set.
     */
    private static Locations findOrCreateWithAddress(String address) {
        Locations result = null;

        result = new Select().from(Locations.class).where("full_address = ?", address)
                                             .executeSingle();
        
        if ( DebugConfig.instance.isDebug() )
            ReminderLogger.debug("address based findOrCreate returned with l:" + result);

        if (result == null) {
            result = new Locations();
            result.address = address;
        }

        return result;
    }

    /**
     * Matches on place_id; a miss returns a new unsaved row with only placeId set, so isPlace is
     * true for it when placeID is non-empty.
     */
    public static Locations findOrCreateByPlace(String placeID){
        Locations result = null;

        result = new Select().from(Locations.class).where("place_id = ?", placeID)
                                             .executeSingle();
        if ( DebugConfig.instance.isDebug() )
            ReminderLogger.debug("address based findOrCreate returned with l:" + result);
        
        if (result == null) {
            result = new Locations();
            result.placeId = placeID;
        }

        return result;
    }

    
    /**
     * Returns true when a place id is set and false when there is none (null or empty).
     */
    public boolean isPlace() {
        if (placeId == null || placeId.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * Turns a picked place into a location. It finds the row with this place id or starts one,
     * marks it active, overwrites address, name and coordinates, and saves only when save is true.
     * Context is not read here, and resultData appears only in the debug log.
     */
    public static Locations placeToLocation( Context context, String name, String address, String placeID, MapCoordinates mapCoordinates, Intent resultData, boolean save ){
        if ( DebugConfig.instance.isDebug() )
            ReminderLogger.debug("init with name:" + name + " address:" + address + " placeId:" + placeID + " LatLngHandler:" + mapCoordinates + " data:" + resultData + " shouldSave:" + save);
        
        Locations result = null;
        
        if ( DebugConfig.instance.isDebug() )
            ReminderLogger.debug("name:" + name + " address:" + address + " placeID:" + placeID);
        
        result = Locations.findOrCreateByPlace(placeID);
        
        result.active = true;
        result.address = address;
        result.name = name;
        
        result.setLatLng(mapCoordinates);
        
        if( save ){
            result.save();
        }

        if( DebugConfig.instance.isDebug() )
            ReminderLogger.debug("placeToLocation created location:" + result);
        
        return result;
    }
    
    /**
     * Same as the other overload, with name, address and place id read from the map under the keys
     * name, address and placeId; a missing key gives null.
     */
    public static Locations placeToLocation( Context context, AbstractMap<String, String> place, MapCoordinates mapCoordinates, Intent resultData, boolean save ){
        String name = place.get("name");
        String address = place.get("address");
        String placeID = place.get("placeId");
        
       if ( DebugConfig.instance.isDebug() )
          ReminderLogger.debug("init with name:" + name + " address:" + address + " placeId:" + placeID + " LatLngHandler:" + mapCoordinates + " data:" + resultData + " shouldSave:" + save);
        
        Locations result = null;
        
        if ( DebugConfig.instance.isDebug() )
            ReminderLogger.debug("name:" + name + " address:" + address + " placeID:" + placeID);
        
        result = Locations.findOrCreateByPlace(placeID);
        
        result.active = true;
        result.address = address;
        result.name = name;
        
        result.setLatLng(mapCoordinates);
        
        if( save ){
            result.save();
        }

        if( DebugConfig.instance.isDebug() )
            ReminderLogger.debug("placeToLocation created location:" + result);
        
        return result;       

    }
    
    /**
     * Copies both coordinates from mapCoordinates, which must not be null, and returns this for
     * chaining; nothing is saved.
     */
    public Locations setLatLng(MapCoordinates mapCoordinates){
        if ( DebugConfig.instance.isDebug() )
            ReminderLogger.debug("init with latLng:" + mapCoordinates);
        
        this.latitude = mapCoordinates.latitude;
        this.longitude = mapCoordinates.longitude;
        
        return this;
    }
    
    /**
     * Builds a new MapCoordinates from the stored fields on each call, so changes to the returned
     * object do not reach this row.
     */
    public MapCoordinates getLatLng(){
        if ( DebugConfig.instance.isDebug() )
            ReminderLogger.debug("init");
        
        return new MapCoordinates(this.latitude, this.longitude);
    }

}
