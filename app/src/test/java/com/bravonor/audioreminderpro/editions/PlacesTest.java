/*
 * Tests place-based reminders end to end: saved and searched locations, addresses geocoded from
 * typed text and from contacts, the trigger dialog that attaches a place to a reminder, the
 * geofences registered for it, and the receiver that plays reminders when a fence is crossed.
 * KnownAddresses replaces the platform geocoder with a list each test fills. setUp empties that
 * list and every registered fence so tests do not see each other's data. Screens are chained by
 * hand: answer builds the activity that a screen started for a result, and hand feeds that result
 * back to the screen that asked.
 */
package com.bravonor.audioreminderpro.editions;

import static com.bravonor.audioreminderpro.Screens.settle;
import static com.bravonor.audioreminderpro.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.TestAudio;
import com.bravonor.audioreminderpro.activities.ContactDetailActivity;
import com.bravonor.audioreminderpro.activities.LocationsActivity;
import com.bravonor.audioreminderpro.activities.LocationsDetailActivity;
import com.bravonor.audioreminderpro.activities.RecordActivity;
import com.bravonor.audioreminderpro.database.models.AlarmLocations;
import com.bravonor.audioreminderpro.database.models.Geofences;
import com.bravonor.audioreminderpro.database.models.Locations;
import com.bravonor.audioreminderpro.database.models.Reminder;
import com.bravonor.audioreminderpro.dialogs.DialogAlarmLocations;
import com.bravonor.audioreminderpro.dialogs.DialogLocations;
import com.bravonor.audioreminderpro.receivers.GeofenceBroadcastReceiver;
import com.bravonor.audioreminderpro.services.AlarmService;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlacesTest.KnownAddresses.class)
public class PlacesTest {
    /** The device's geocoder, knowing the addresses the test gives it: those whose text holds the name asked for. */
    @Implements(Geocoder.class)
    public static class KnownAddresses {
        /**
         * Shared by every instance and every test. setUp clears it, and add appends in call order,
         * which is the order lookups return.
         */
        static final List<Address> known = new ArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Matches the name against each address's first line as a case-insensitive substring, in
         * list order, stopping at max. With both "Central" addresses known and max 1, only the
         * Library is returned.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> found = new ArrayList<>();
            for (Address address : known) {
                if (address.getAddressLine(0).toLowerCase(Locale.US).contains(name.toLowerCase(Locale.US)) && found.size() < max) {
                    found.add(address);
                }
            }
            return found;
        }

        /**
         * Ignores the bounding box, so bounded searches match exactly like unbounded ones.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int max, double south, double west, double north, double east) {
            return getFromLocationName(name, max);
        }

        /**
         * Ignores the coordinates and returns the first max known addresses as a new list.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return new ArrayList<>(known.subList(0, Math.min(max, known.size())));
        }

        /**
         * Stores an address whose feature name is the text before the first comma, e.g. "Central
         * Library" for "Central Library, 1 Main St", and returns it.
         */
        static Address add(String line, double latitude, double longitude) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, line);
            address.setFeatureName(line.split(",")[0]);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            known.add(address);
            return address;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Grants these permissions up front so the record and place screens start with them
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Uses reflection to reset RecordParentActivity's static currentReminder to null, so a
        // reminder left by an earlier test does not carry into this one.
        java.lang.reflect.Field current = com.bravonor.audioreminderpro.activities.RecordParentActivity.class
                .getDeclaredField("currentReminder");
        current.setAccessible(true);
        current.set(null, null);
        KnownAddresses.known.clear();
        // Unregisters every fence still present, so registered() only finds fences made in this
        // test.
        for (LocationServices.GeofencingApi.Registered fence : LocationServices.GeofencingApi.getRegistered()) {
            LocationServices.GeofencingApi.removeGeofences(null, Arrays.asList(fence.geofence.getRequestId()));
        }
    }

    /**
     * Saves a location through placeToLocation with the given coordinates and "<name> street 1" as
     * its address.
     */
    private static Locations place(String name, double lat, double lng) {
        return Locations.placeToLocation(RuntimeEnvironment.getApplication(), name, name + " street 1", name,
                new MapCoordinates(lat, lng), null, true);
    }

    /**
     * Finds a registered fence by request id, which is expected to be the AlarmLocations id as
     * decimal text. Returns null if none matches.
     */
    private static Geofence.Region registered(long alarmLocationId) {
        KnownAddresses.known.clear();
        for (LocationServices.GeofencingApi.Registered fence : LocationServices.GeofencingApi.getRegistered()) {
            if (fence.geofence.getRequestId().equals(Long.toString(alarmLocationId))) {
                return (Geofence.Region) fence.geofence;
            }
        }
        return null;
    }

    /**
     * Takes the caller's next started-for-result intent and checks that it targets the expected
     * screen. Builds that screen from the very same intent, so a later hand(caller, answered)
     * matches the pending request.
     */
    private static <T extends Activity> T answer(Activity caller, Class<T> screen) {
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(screen.getName(), request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, request.intent).setup().get();
    }

    /**
     * Delivers RESULT_OK with the given data for a request the caller made, then settles.
     */
    private static void hand(Activity caller, ShadowActivity.IntentForResult request, Intent result) {
        shadowOf(caller).receiveResult(request.intent, Activity.RESULT_OK, result);
        settle();
    }

    /**
     * Passes back the code and data the answered screen set. Its own intent is the request intent,
     * because answer built it from that.
     */
    private static void hand(Activity caller, Activity answered) {
        shadowOf(caller).receiveResult(answered.getIntent(), shadowOf(answered).getResultCode(), shadowOf(answered).getResultIntent());
        settle();
    }

    @Test
    public void recordScreenSetsALeavePlaceTriggerThatIsStoredFencedAndRemoved() throws IOException {
        // The only saved location, so it is row 0 in the picker below.
        Locations home = place("Home", 52.37, 4.89);
        RecordActivity screen = Robolectric.buildActivity(RecordActivity.class).setup().get();
        settle();
        TestAudio.record(screen, 10);
        ((EditText) screen.findViewById(R.id.etName)).setText("Water the plants");
        screen.findViewById(R.id.reminder_type_location).performClick();

        // Choosing the location type opens the trigger dialog, and its new button opens the
        // location picker.
        DialogAlarmLocations trigger = answer(screen, DialogAlarmLocations.class);
        trigger.findViewById(R.id.dialog_alarm_locations_new).performClick();
        DialogLocations picker = answer(trigger, DialogLocations.class);
        ListView rows = picker.getListView();
        // Selects row 0, Home. Done then returns it to the trigger dialog.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, rows.getAdapter().getItemId(0));
        picker.findViewById(R.id.dialog_locations_done).performClick();
        hand(trigger, picker);
        ((EditText) trigger.findViewById(R.id.etDistance)).setText("500");
        ((Spinner) trigger.findViewById(R.id.spUnits)).setSelection(2);
        ((Spinner) trigger.findViewById(R.id.spTriggers)).setSelection(1);
        // Distance 500, unit position 2, trigger position 1. The assertions expect unit 2 and
        // trigger 1 stored, a stored radius of 500, and trigger 1 registered as an exit
        // transition.
        trigger.findViewById(R.id.dialog_alarm_locations_save).performClick();
        hand(screen, trigger);
        com.bravonor.audioreminderpro.activities.RecordTest.save(screen);

        Reminder reminder = Reminder.getLocations().get(0);
        assertEquals("Water the plants", reminder.name);
        AlarmLocations stored = AlarmLocations.getWithAlarmID(reminder.getId());
        assertEquals(home.getId(), stored.location.getId());
        assertEquals(Integer.valueOf(2), stored.unit);
        assertEquals(Integer.valueOf(1), stored.trigger);
        assertEquals(500.0, Geofences.getWithAlarmLocations(stored).radius, 0.01);
        // The registered fence must carry the same 500 radius in its float field.
        Geofence.Region fence = registered(stored.getId());
        assertNotNull(fence);
        assertEquals(Geofence.GEOFENCE_TRANSITION_EXIT, fence.transitionTypes);
        assertEquals(500f, fence.radius, 0.01f);

        // Reopened as an edit through "rid" with "isEdit" set. Deleting the trigger and confirming
        // must remove the stored link at once and leave no location reminders.
        RecordActivity edit = Robolectric.buildActivity(RecordActivity.class, new Intent(app, RecordActivity.class)
                .putExtra("rid", reminder.getId()).putExtra("isEdit", true)).setup().get();
        settle();
        edit.findViewById(R.id.reminder_type_location).performClick();
        DialogAlarmLocations again = answer(edit, DialogAlarmLocations.class);
        again.findViewById(R.id.dialog_alarm_locations_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        assertNull(AlarmLocations.getWithAlarmID(reminder.getId()));
        assertTrue(Reminder.getLocations().isEmpty());
        // Opens a trigger dialog for a reminder whose link is already gone. Deleting again is
        // expected to pass without error.
        DialogAlarmLocations none = Robolectric.buildActivity(DialogAlarmLocations.class,
                new Intent(app, DialogAlarmLocations.class).putExtra("aid", reminder.getId())).setup().get();
        none.findViewById(R.id.dialog_alarm_locations_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The edit screen receives the first dialog's result. Saving must not bring the location
        // back, and the reminder's type is then expected to be "s".
        hand(edit, again);
        com.bravonor.audioreminderpro.activities.RecordTest.save(edit);
        assertTrue(Reminder.getLocations().isEmpty());
        assertEquals("s", Reminder.getWithID(reminder.getId()).type);
    }

    @Test
    public void savedLocationsAreListedSearchedAndOneIsPickedFromItsDetail() {
        Locations home = place("Home", 52.37, 4.89);
        place("Office", 52.09, 5.12);
        DialogLocations picker = Robolectric.buildActivity(DialogLocations.class).setup().get();
        // The saved button opens the location list for a result.
        picker.findViewById(R.id.dialog_locations_saved).performClick();
        LocationsActivity list = answer(picker, LocationsActivity.class);
        waitFor(list, "Office");
        // A search intent with query "Hom" must list Home and not Office.
        LocationsActivity search = Robolectric.buildActivity(LocationsActivity.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(android.app.SearchManager.QUERY, "Hom")).setup().get();
        List<String> shown = waitFor(search, "Home");
        assertTrue(!shown.contains("Office"));

        // Opening Home's content URI starts the detail screen. Using its address makes the list
        // finish with RESULT_OK and Home's id under "lid".
        list.openLocationDetail(android.content.ContentUris.withAppendedId(Locations.CONTENT_URI, home.getId()));
        LocationsDetailActivity detail = answer(list, LocationsDetailActivity.class);
        waitFor(detail, "Home");
        detail.findViewById(R.id.button_use_address).performClick();
        hand(list, detail);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(home.getId(), shadowOf(list).getResultIntent().getSerializableExtra("lid"));

        // Back on the picker, row 0 is selected and deleted after confirming. Done is then
        // expected to return -1 under "lid".
        ListView rows = picker.getListView();
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        picker.findViewById(R.id.dialog_locations_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        picker.findViewById(R.id.dialog_locations_done).performClick();
        assertEquals(-1L, shadowOf(picker).getResultIntent().getLongExtra("lid", 0));
    }

    @Test
    public void aTypedPlaceIsCompletedAndTheChosenOneSaved() {
        // Both addresses contain "Central" and are added in this order, so the suggestions hold
        // the Library at 0 and the Station at 1.
        KnownAddresses.add("Central Library, 1 Main St", 52.36, 4.90);
        KnownAddresses.add("Central Station, 2 Dock St", 52.38, 4.90);
        // Sets a last known GPS fix near both addresses. The shadow's bounded lookup ignores any
        // box built from it.
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(52.37);
        here.setLongitude(4.89);
        here.setTime(System.currentTimeMillis());
        android.location.LocationManager locations = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, here);

        DialogLocations picker = Robolectric.buildActivity(DialogLocations.class).setup().get();
        picker.findViewById(R.id.dialog_locations_search).performClick();
        com.bravonor.audioreminderpro.activities.LocationsSearchActivity search =
                answer(picker, com.bravonor.audioreminderpro.activities.LocationsSearchActivity.class);
        // Takes the search screen through a pause and a resume before typing.
        new android.app.Instrumentation().callActivityOnPause(search);
        new android.app.Instrumentation().callActivityOnResume(search);
        android.widget.AutoCompleteTextView box = (android.widget.AutoCompleteTextView) search.findViewById(R.id.autocomplete_places);
        box.setText("Central");
        // Suggestions arrive after typing. This settles up to 40 times until at least two are
        // listed, and the next assertion fails if they never come.
        for (int i = 0; i < 40 && (box.getAdapter() == null || box.getAdapter().getCount() < 2); i++) {
            settle();
        }
        assertEquals("Central Station, 2 Dock St", box.getAdapter().getItem(1).toString());
        // The listener gets a ListView carrying the box's adapter, with position 1 and id 1, as a
        // tap on the second suggestion would supply.
        ListView dropdown = new ListView(app);
        dropdown.setAdapter(box.getAdapter());
        box.getOnItemClickListener().onItemClick(dropdown, null, 1, 1);
        // Using the address saves a location built from Central Station, so its latitude is 52.38,
        // and returns its id as "lid".
        search.findViewById(R.id.button_use_address).performClick();
        Locations saved = Locations.getWithID(shadowOf(search).getResultIntent().getLongExtra("lid", -1));
        assertEquals(52.38, saved.latitude, 1e-6);
        // Once the result is handed back, the picker lists the new location first.
        hand(picker, search);
        assertEquals(saved.getId(), ((Locations) picker.getListView().getAdapter().getItem(0)).getId());
    }

    @Test
    public void aContactsAddressIsGeocodedIntoASavedLocationFencedAtTheDefaultRadius() throws IOException {
        KnownAddresses.add("5 Park Ave, New York", 40.75, -73.99);
        // Built without setup, so no lifecycle callbacks run. onAddressChosen is called directly
        // with a contact name, a label and the address line.
        ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class,
                new Intent(app, ContactDetailActivity.class).setData(android.provider.ContactsContract.Contacts.CONTENT_URI)).get();
        detail.onAddressChosen("Anna", "Home", "5 Park Ave, New York");
        // The address is geocoded through KnownAddresses, so the saved location is named "Anna"
        // and has latitude 40.75.
        Locations saved = Locations.getWithID(shadowOf(detail).getResultIntent().getLongExtra("lid", -1));
        assertEquals("Anna", saved.name);
        assertEquals(40.75, saved.latitude, 1e-6);

        RecordActivity screen = Robolectric.buildActivity(RecordActivity.class).setup().get();
        settle();
        TestAudio.record(screen, 10);
        // Choosing the contact type starts a request, and the detail screen's result is delivered
        // to it as RESULT_OK.
        screen.findViewById(R.id.reminder_type_contact).performClick();
        hand(screen, shadowOf(screen).getNextStartedActivityForResult(), shadowOf(detail).getResultIntent());
        com.bravonor.audioreminderpro.activities.RecordTest.save(screen);
        AlarmLocations stored = AlarmLocations.getWithAlarmID(Reminder.getLocations().get(0).getId());
        // No distance was entered, so the stored distance must equal a fresh AlarmLocations'
        // default. The fence radius is expected to be 300 scaled by 0.3048, about 91.44.
        assertEquals(new AlarmLocations().distance, stored.distance);
        assertEquals(300 * 0.3048f, registered(stored.getId()).radius, 0.01f);
    }

    @Test
    public void oneTransitionNamingTwoFencesPlaysBothRemindersAndANewFenceKeepsTheOthers() {
        List<Long> reminders = new ArrayList<>();
        List<AlarmLocations> fences = new ArrayList<>();
        String[] names = {"Bakery", "Gym", "Library"};
        // Creates three reminders at latitudes 50, 51 and 52. Each gets a fence of radius 100,
        // saved and registered through saveAndFence.
        for (int i = 0; i < 3; i++) {
            Reminder reminder = new Reminder(System.currentTimeMillis(), names[i], "l");
            reminder.save();
            AlarmLocations al = AlarmLocations.findOrCreate(null, reminder, place(names[i], 50 + i, 4), 100.0, 0, 2);
            al.save();
            Geofences fence = Geofences.findOrCreate(al);
            fence.latitude = al.location.latitude;
            fence.longitude = al.location.longitude;
            fence.radius = 100.0;
            fence.trigger = 0;
            fence.saveAndFence(app);
            reminders.add(reminder.getId());
            fences.add(al);
            if (i == 1) {
                // After the second fence, one enter transition names the first two fence ids. The
                // receiver must start AlarmService with both reminders' ids under "audioIDs",
                // sorted here so the check does not depend on their order.
                new GeofenceBroadcastReceiver().onReceive(app, new Intent()
                        .putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER)
                        .putStringArrayListExtra(GeofencingEvent.EXTRA_GEOFENCE_LIST, new ArrayList<>(Arrays.asList(
                                fences.get(0).getId().toString(), fences.get(1).getId().toString()))));
                Intent started = shadowOf(app).getNextStartedService();
                assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
                assertEquals(Arrays.asList(reminders.get(0).intValue(), reminders.get(1).intValue()),
                        sorted(started.getIntegerArrayListExtra("audioIDs")));
            }
        }
        // Registering the third fence must not drop the first two.
        for (AlarmLocations al : fences) {
            assertNotNull(registered(al.getId()));
        }
    }

    /**
     * Sorts a copy and leaves the service's list as it was.
     */
    private static List<Integer> sorted(List<Integer> ids) {
        List<Integer> copy = new ArrayList<>(ids);
        java.util.Collections.sort(copy);
        return copy;
    }
}
