/*
 * Editable state for one recorded reminder. The constructor copies file extension, file name and
 * recurrence out of the database models into public fields; for location reminders it also copies
 * the stored alarm location, the place kind and the coordinates. Screens then change these fields,
 * and saveLocation writes them back: it gets a location row and an alarm-location row, links them,
 * marks the reminder as type "l", saves it and can register a geofence. Most load and geocode
 * failures are printed and sent to Crashlytics instead of thrown, which leaves the affected fields
 * at their defaults.
 */
package com.bravonor.audioreminderpro.holders;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.g.DebugConfig.DebugFlags;
import com.bravonor.audioreminderpro.database.models.AlarmLocations;
import com.bravonor.audioreminderpro.database.models.Locations;
import com.bravonor.audioreminderpro.database.models.Reminder;
import com.bravonor.audioreminderpro.database.models.ReminderFile;
import com.bravonor.audioreminderpro.database.models.ReminderRepeats;
import com.bravonor.audioreminderpro.editions.MapCoordinates;
import com.bravonor.audioreminderpro.utils.ReminderLogger;
import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.util.List;

public class RecordedReminder {
    public Reminder reminder;
    public boolean isSaved = false;
    public boolean isLocation = false;
    public MapCoordinates latLng = null;
    public String locationName = null;
    public String locationAddress = null;
    public Locations location = null;
    public AlarmLocations alarmLocation = null;
    public boolean locationReady = false;
    public boolean isRecording = false;
    public String fileName;
    public String fileNameTmp;
    public String mimeType;
    public Double distance = 1.0;
    public Integer trigger = 0;
    public Integer unit = 0;
    public int locationType = 0;
    public ReminderRepeats recurrence = null;
    public String rrule = null;
    public String fileExt = "m4a";
    public boolean isAppend = false;
    public Integer timerSeconds = null;

    public RecordedReminder(final Reminder reminder){
        if (DebugFlags.isDebugEnabled()){
            ReminderLogger.info("RecordedReminder init with reminder:"+reminder);
        }
        if(this.reminder != null && DebugFlags.isDebugEnabled()){
            ReminderLogger.verbose("reminder not null\nold:"+this.reminder+"\nnew:"+reminder);
        }
        this.reminder = reminder;

        // A null reminder skips all loading; getReminder supplies an empty one later when it is
        // first asked for.
        if(this.reminder != null) {
            loadReminder(this.reminder);
        }
    }

    /**
     * Separate catches keep failures apart. An error in the metadata, location or recurrence step
     * is logged, and the file name step below still runs.
     */
    private void loadReminder(Reminder reminder) {
        try {
            //a reminder may have no file meta data
            ReminderFile rf = ReminderFile.get(reminder);
            // Without metadata, fileExt stays at its "m4a" default, so isM4a returns true.
            if(rf != null) {
                fileExt = rf.fileExt;
            }

            // Type "l" is the value that setLocation and saveLocation write for location
            // reminders; any other type loads a recurrence instead.
            if (reminder.type.equals("l")) {
                if (DebugFlags.isDebugEnabled()) {
                    ReminderLogger.debug("reminder type is location");
                }
                loadLocation();
            } else {
                if (DebugFlags.isDebugEnabled()) {
                    ReminderLogger.debug("reminder type is not location:"+reminder.type);
                }
                try {
                    ReminderRepeats rr = ReminderRepeats.findOrCreate(reminder);
                    if (DebugFlags.isDebugEnabled()) {
                        ReminderLogger.info("reminderrepeats rr:" + rr);
                    }
                    // A non-null result fills both recurrence and its rrule text; on null, both
                    // stay null.
                    if (rr != null) {
                        recurrence = rr;
                        rrule = rr.rrule;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }

        try {
            String file = reminder.getReminderFileString();
            // Only a non-empty name replaces fileName, which otherwise stays null.
            if(file != null && !file.isEmpty()){
                fileName = file;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
    }

    private void loadLocation(){
        // The guard tests alarmLocation(), but the value kept is the first entry of
        // alarmLocations(). When the guard fails, every location field keeps its default.
        if(reminder.alarmLocation() != null && reminder.alarmLocations().get(0) != null) {
            alarmLocation = reminder.alarmLocations().get(0);
            if (DebugFlags.isDebugEnabled()) {
                ReminderLogger.info("has alarmLocation:" + alarmLocation);
            }
            location = alarmLocation.location;
            if (DebugFlags.isDebugEnabled()) {
                ReminderLogger.info("checking location:" + location);
            }
            if (location != null) {
                if (DebugFlags.isDebugEnabled()) {
                    ReminderLogger.info("location not null");
                }
                locationAddress = location.address;
                locationName = location.name;
                // locationType becomes 2 for a place and 1 otherwise; it stays 0 when no location
                // is linked.
                if (location.isPlace()) {
                    if (DebugFlags.isDebugEnabled()) {
                        ReminderLogger.info("is place");
                    }
                    locationType = 2;
                } else {
                    if (DebugFlags.isDebugEnabled()) {
                        ReminderLogger.info("not a place");
                    }
                    locationType = 1;
                }
                if (location.latitude != null && location.longitude != null) {
                    if (DebugFlags.isDebugEnabled()) {
                        ReminderLogger.info("has lat & lon");
                    }
                    // latLng is built only when both coordinates are present. With either one
                    // missing it stays null, and saveLocation then falls back to geocoding
                    // locationAddress.
                    latLng = new MapCoordinates(location.latitude, location.longitude);
                } else {
                    if (DebugFlags.isDebugEnabled()) {
                        ReminderLogger.warn("does not have lat & lon");
                    }
                }
            } else {
                if (DebugFlags.isDebugEnabled()) {
                    ReminderLogger.warn("alarm location exists but location is null");
                }
            }
        } else{
            if (DebugFlags.isDebugEnabled()) {
                ReminderLogger.warn("is location but missing alarm location");
            }
        }
    }

    /** What the reminder says: its name. */
    public String getMessage() {
        return getReminder().name;
    }

    public Reminder getReminder() {
        // Creating the reminder on first access means callers get a non-null reminder even after
        // constructing with null. saveLocation and setLocation read the field directly, so they
        // rely on the constructor or an earlier call here having set it.
        if(this.reminder == null){
            this.reminder = new Reminder();
        }
        return this.reminder;
    }

    @Override
    public String toString() {
        return "RecordedReminder\n" +
                "reminder:" + reminder +
                "\nisLocation:" + isLocation +
                "\nlocationLatLng:" + latLng +
                "\nlocationLatLng.lat:" + (latLng == null ? "null" : latLng.latitude) +
                "\nlocationLatLng.lon:" + (latLng == null ? "null" : latLng.longitude) +
                "\nlocationName:" + locationName +
                "\nlocationAddress:" + locationAddress +
                "\nlocation:" + location +
                "\nalarmLocation:" + alarmLocation +
                "\nlocationReady:" + locationReady +
                "\nfileName:" + fileName +
                "\nfileNameTmp:" + fileNameTmp +
                "\nfileExt:" + fileExt +
                "\nmimeType:" + mimeType +
                "\ndistance:" + distance +
                "\ntrigger:" + trigger +
                "\nunit:" + unit +
                "\nlocationType:" + locationType +
                "\nrecurrence:" + recurrence +
                "\nrrule:" + rrule
        ;
    }

    /**
     * Saves only when isLocation is set. Coordinates come from latLng if present, else from
     * geocoding locationAddress to one result; with neither, the method returns and nothing is
     * saved. The location row is fetched from the address text and linked to the reminder's
     * alarm-location row, which takes the current distance, unit and trigger. The reminder is then
     * saved as type "l", and a geofence is added only when it is asked for and context is
     * non-null.
     */
    public void saveLocation(Context context, boolean createGeofence) {
        if (DebugFlags.isDebugEnabled()) ReminderLogger.debug("init");
        // The coordinates stay 0, 0 when geocoding finds no match or throws an IOException, and
        // those zeros can then be written to the location row.
        double latitude = 0;
        double longitude = 0;
        // locationReady is cleared here and again after saving; nothing in this method sets it
        // true.
        locationReady = false;
        if (isLocation) {
            if (this.latLng != null) {
                if(DebugFlags.isDebugEnabled()) {
                    ReminderLogger.info("got location latlng and name. creating");
                }
                latitude = this.latLng.latitude;
                longitude = this.latLng.longitude;
            } else if (locationAddress != null){
                if(DebugFlags.isDebugEnabled()) {
                    ReminderLogger.info("got address");
                }
                Geocoder geocoder = new Geocoder(context);
                List<Address> addressList = null;
                try {
                    addressList = geocoder.getFromLocationName(locationAddress, 1);
                    // A geocoder with no match or no backend may give null: the default coordinates stay.
                    if (addressList != null && addressList.size() > 0) {
                        latitude = addressList.get(0).getLatitude();
                        longitude = addressList.get(0).getLongitude();
                        if (DebugFlags.isDebugEnabled()) ReminderLogger.verbose("address lat:" + latitude + " long:" + longitude);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                }
            } else{
                return;
            }
            // A null or empty name is replaced with the localized untitled string.
            if (locationName == null || locationName.isEmpty()) {
                if (DebugFlags.isDebugEnabled()) ReminderLogger.debug("locationName is null or empty. setting it to untitled");
                locationName = context.getString(R.string.untitled);
            }
            if (DebugFlags.isDebugEnabled()) ReminderLogger.info("locationName:" + locationName + " locationAddress:" + locationAddress + " locationLatLng:" + latLng);
            AlarmLocations al = AlarmLocations.findOrCreate(reminder);
            // The location row is looked up from the address text only, not from the coordinates.
            Locations l = Locations.findOrCreate(locationAddress);
            //the location already linked to this alarm keeps its address and coordinates
            if (l != null && al != null && al.location != null && l.getId().equals(al.location.getId())) {
            } else {
                l.address = locationAddress;
                l.latitude = latitude;
                l.longitude = longitude;
            }
            // A row that comes back inactive is switched to active before it is saved.
            if (!l.active) {
                if (DebugFlags.isDebugEnabled()) ReminderLogger.info("active is false so setting to true due to fineOrCreate call");
                l.active = true;
            }
            if (DebugFlags.isDebugEnabled()) ReminderLogger.info("location created with l:" + l);
            l.save();

            // The location is saved before the alarm-location row that points to it. Both are then
            // kept on this holder for later reads.
            al.location = l;
            al.distance = distance;
            al.unit = unit;
            al.trigger = trigger;
            al.save();
            this.alarmLocation = al;
            this.location = l;

            // Saving forces the reminder type to "l", so reloading through the constructor takes
            // the location branch.
            reminder.type = "l";
            reminder.save();

            if (DebugFlags.isDebugEnabled()) ReminderLogger.info("alarm location created with al:" + al);
            if (DebugFlags.isDebugEnabled()) ReminderLogger.info("reminder:" + reminder);
            locationReady = false;
            // A geofence is added only when the caller asks for one and a context is available.
            if (context != null && createGeofence) {
                if (DebugFlags.isDebugEnabled()) ReminderLogger.info("createGeofence is true so creating");
                al.addGeofenceTriggering(context);
            }
        } else{
            if (DebugFlags.isDebugEnabled()) ReminderLogger.info("not a location reminder. refusing to save");
        }
        if (DebugFlags.isDebugEnabled()) ReminderLogger.info("done. returning this:"+this);
    }

    /**
     * Same flow as the address-based overload, with two differences: the caller supplies the
     * location row instead of it being looked up, and the alarm-location row is also marked ready.
     */
    public void saveLocation(Context context, Locations l, boolean createGeofence) {
        if (DebugFlags.isDebugEnabled()) ReminderLogger.debug("init");
        double latitude = 0;
        double longitude = 0;
        locationReady = false;
        if (isLocation) {
            if (this.latLng != null) {
                if(DebugFlags.isDebugEnabled()) {
                    ReminderLogger.info("got location latlng and name. creating");
                }
                latitude = this.latLng.latitude;
                longitude = this.latLng.longitude;
            } else if (this.locationAddress != null){
                if(DebugFlags.isDebugEnabled()) {
                    ReminderLogger.info("got address");
                }
                Geocoder gc = new Geocoder(context);
                List<Address> addressList = null;
                try {
                    addressList = gc.getFromLocationName(this.locationAddress, 1);
                    // A geocoder with no match or no backend may give null: the default coordinates stay.
                    if (addressList != null && addressList.size() > 0) {
                        latitude = addressList.get(0).getLatitude();
                        longitude = addressList.get(0).getLongitude();
                        if (DebugFlags.isDebugEnabled()) ReminderLogger.verbose("address lat:" + latitude + " long:" + longitude);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                }
            } else{
                return;
            }
            if (this.locationName == null || this.locationName.isEmpty()) {
                if (DebugFlags.isDebugEnabled()) ReminderLogger.debug("locationName is null or empty. setting it to untitled");
                this.locationName = context.getString(R.string.untitled);
            }
            if (DebugFlags.isDebugEnabled()) ReminderLogger.info("locationName:" + this.locationName + " locationAddress:" + this.locationAddress + " locationLatLng:" + this.latLng);
            AlarmLocations al = AlarmLocations.findOrCreate(reminder);
            //a given location that is already linked or already stored keeps its address and coordinates
            boolean finembool = false;
            // The check runs only when l, al and al.location are all non-null. Example: l with id
            // 7 while al is linked to id 3 keeps its own address and coordinates, because its id
            // is above 0, and al is relinked to l. With al.location null, l is overwritten with
            // this holder's address and the coordinates found above.
            if(l != null && al != null && al.location != null) {
                if (l.getId().equals(al.location.getId())) {
                    if (DebugFlags.isDebugEnabled()) ReminderLogger.info("l.getId():" + l.getId() + " equal to al.location.getId:" + al.location.getId());
                    finembool = true;
                } else if(l.getId() > 0){
                    if (DebugFlags.isDebugEnabled()) ReminderLogger.info("l.getId() > 0:" + l.getId());
                    finembool = true;
                }
            } else{
                if (DebugFlags.isDebugEnabled()) ReminderLogger.info("l null:"+l + " or al null:"+al + " or al.location null");
            }
            if (!finembool) {
                l.address = this.locationAddress;
                l.latitude = latitude;
                l.longitude = longitude;
            }
            if (!l.active) {
                if (DebugFlags.isDebugEnabled()) ReminderLogger.info("active is false so setting to true due to fineOrCreate call");
                l.active = true;
            }
            if (DebugFlags.isDebugEnabled()) ReminderLogger.info("location created with l:" + l);
            l.save();

            al.location = l;
            // ready is set to 1 only in this overload.
            al.ready = 1;
            al.distance = this.distance;
            al.unit = this.unit;
            al.trigger = this.trigger;
            al.save();
            this.alarmLocation = al;

            this.location = l;

            this.reminder.type = "l";
            this.reminder.save();

            if (DebugFlags.isDebugEnabled()) ReminderLogger.info("alarm location created with al:" + al);
            if (DebugFlags.isDebugEnabled()) ReminderLogger.info("reminder:" + this.reminder);
            this.locationReady = false;
            if (context != null && createGeofence) {
                if (DebugFlags.isDebugEnabled()) ReminderLogger.info("createGeofence is true so creating");
                al.addGeofenceTriggering(context);
            }
        } else{
            if (DebugFlags.isDebugEnabled()) ReminderLogger.info("not a location reminder. refusing to save");
        }
        if (DebugFlags.isDebugEnabled()) ReminderLogger.info("done. returning this:"+this);
    }

    /**
     * Keeps isLocation and the reminder type in step: true gives "l" and false gives "s". It needs
     * a non-null reminder field.
     */
    public void setLocation(boolean b){
        isLocation = b;
        if (isLocation) reminder.type =  "l";
        else            reminder.type =  "s";
    }

    /**
     * Compares the extension with "m4a" ignoring case. With the default extension this returns
     * true.
     */
    public boolean isM4a(){
        return fileExt.toLowerCase().equals("m4a".toLowerCase());
    }

}
