/*
 * Lets the user pick one active saved place from a list and hands its id back to the caller.
 * onCreate loads the active Locations into a single-choice ListView through LocationAdapter, and
 * the row click listener keeps selectedId in step with the list's checked row. When an "aid" extra
 * of zero or more is supplied, the done button stays disabled until a place is chosen. Without
 * that extra, the button stays enabled and only its label changes between done and use. The
 * current selection also drives the delete button, which confirms and then cascades the removal,
 * and the map button, which opens a geo viewer. The search and saved buttons launch other screens
 * and reload the list when those return OK.
 */
package com.bravonor.audioreminderpro.dialogs;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.activities.LocationsActivity;
import com.bravonor.audioreminderpro.activities.LocationsSearchActivity;
import com.bravonor.audioreminderpro.g.DebugConfig;
import com.bravonor.audioreminderpro.database.models.Locations;
import com.bravonor.audioreminderpro.utils.ReminderLogger;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DialogLocations extends ListActivity {
    LocationAdapter adapter;
    ListView listView;
    ArrayList<Locations> locations;

    Button doneButton;
    /**
     * These sets are matched in order and the first match wins, so an enabled button draws white
     * and a disabled one red, which shows whether the done button can be used yet.
     */
    final int[][] stateSets = new int[][]{
            new int[]{android.R.attr.state_enabled},
            new int[]{-android.R.attr.state_enabled},
            new int[]{-android.R.attr.state_checked},
            new int[]{android.R.attr.state_pressed}
    };
    final int[] stateColors = new int[]{
            Color.WHITE,
            Color.RED,
            Color.GREEN,
            Color.BLUE
    };
    public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        /**
         * Callback method to be invoked when an item in this AdapterView has
         * been clicked.
         * <p/>
         * Implementers can call getItemAtPosition(position) if they need
         * to access the data associated with the selected item.
         *
         * @param parent   The AdapterView where the click happened.
         * @param view     The view within the AdapterView that was clicked (this
         *                 will be a view provided by the adapter)
         * @param position The position of the view in the adapter.
         * @param id       The row id of the item that was clicked.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("init setting itemChecked for position:" + position + " with id:" + id);
            }
            // The row view carries the location's database id as its tag, set by
            // LocationAdapter.getView, so this is an id rather than the list position.
            @SuppressWarnings("UnnecessaryUnboxing")
            Long lid = ((Long) view.getTag()).longValue();
            if (listView.isItemChecked(position)) {
                if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                    ReminderLogger.debug("item is checked");
                }
                try {
                    // In single-choice mode the list marks the clicked row checked before this
                    // callback runs, so the tag decides the case: a tag equal to selectedId means
                    // the current choice was tapped again and is cleared, while any other tag
                    // becomes the new selection.
                    if (lid.equals(selectedId)) {
                        // The list keeps the row checked on a repeat tap, so it is unchecked here
                        // to match the cleared selection.
                        listView.setItemChecked(position, false);
                        selectedId = -1L;
                        // With an audio reminder id the done button depends on having a choice;
                        // without one it stays enabled and only its label changes, done for no
                        // place and use for a picked one.
                        if (audioReminderId >= 0) {
                            disableButton(doneButton);
                        } else {
                            doneButton.setText(R.string.done);
                        }
                    } else {
                        selectedId = lid;
                        if (audioReminderId >= 0) {
                            enableButton(doneButton);
                        } else {
                            doneButton.setText(R.string.use);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                }
            } else {
                if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                    ReminderLogger.debug("item not checked");
                }
            }

        }
    };
    /**
     * Toggles a CheckedTextView directly and copies its new state into selectedId and the done
     * button, in the same way as the row click.
     */
    public View.OnClickListener checkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("check clicked");
            }
            ((CheckedTextView) v).toggle();

            // The text view carries the same id tag as its row, set in getView.
            @SuppressWarnings("UnnecessaryUnboxing")
            final Long id = ((Long) v.getTag()).longValue();

            @SuppressWarnings("ConstantConditions")
            final boolean checked = ((CheckedTextView) v).isChecked();
            if (checked) {
                if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                    ReminderLogger.debug("adding " + id + " from list");
                }
                try {
                    selectedId = id;
                    if (audioReminderId >= 0) {
                        enableButton(doneButton);
                    } else {
                        doneButton.setText(R.string.use);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                }
            } else {
                if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                    ReminderLogger.debug("removing " + id + " to list");
                }
                try {
                    selectedId = -1L;
                    if (audioReminderId >= 0) {
                        disableButton(doneButton);
                    } else {
                        doneButton.setText(R.string.done);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                }
            }


            if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.warn("checked count:" + listView.getCheckedItemCount());
            }

            // Redrawing re-runs getView, which sets each row's check mark from the list's checked
            // rows, so after this the mark follows the list view's state rather than the toggle
            // above.
            adapter.notifyDataSetChanged();
        }
    };
    public View.OnClickListener playClickListener = new PlayClickListener();
    // id of the currently selected location, -1 when none
    Long selectedId = -1L;
    // id of the audio reminder passed in as "aid", -1 when absent
    long audioReminderId = -1L;

    /**
     * Static helpers that touch only the given button; its enabled state also selects the text
     * color from stateColors.
     */
    static void disableButton(Button button) {
        if (DebugConfig.DebugFlags.isLoggingEnabled()) {
            ReminderLogger.verbose("init with btnDone:" + button);
        }
        button.setEnabled(false);
    }

    static void enableButton(Button button) {
        if (DebugConfig.DebugFlags.isLoggingEnabled()) {
            ReminderLogger.verbose("init with btnDone:" + button);
        }

        button.setEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_locations);

        try {
            // Extras are null when the launcher sent none; audioReminderId then stays -1 and the
            // done button is never disabled.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // get ID of the audio reminder
                audioReminderId = extras.getLong("aid", -1);
                if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                    ReminderLogger.debug("aid:" + audioReminderId);
                }
            }
        } catch (NullPointerException e) {
            if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("NPE");
            }
            e.printStackTrace();
        } catch (Exception e) {
            if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("Exception in dialoglocations");
            }
            e.printStackTrace();
        }

        listView = getListView();
        // getActive is declared to return a List; this cast works only when the object is an
        // ArrayList and throws ClassCastException otherwise.
        locations = (ArrayList<Locations>) Locations.getActive();
        if (DebugConfig.DebugFlags.isLoggingEnabled()) {
            ReminderLogger.verbose("locations:" + locations);
        }

        // The list view shows this view instead of rows whenever the adapter is empty.
        listView.setEmptyView(findViewById(R.id.empty_location));
        adapter = new LocationAdapter(this, locations, true);
        listView.setAdapter(adapter);

        // Single choice lets the list itself track one checked row, which both the click listener
        // and getView read back.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        listView.setOnItemClickListener(itemClickListener);

        Button btnDelete = (Button) findViewById(R.id.dialog_locations_delete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                    ReminderLogger.debug("btnDelete init");
                }

                // Only the current selection is ever sent for deletion; with nothing chosen the
                // tap does nothing.
                if (selectedId != -1) {
                    confirmDelete(new Long[]{selectedId});
                }
            }
        });
        doneButton = (Button) findViewById(R.id.dialog_locations_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                    ReminderLogger.debug("btnDone init");
                }

                // When no aid was given this also runs with no selection, and -1 is then returned
                // as lid.
                finishWithResult();

            }
        });

        // The button starts disabled because selectedId is still -1 at this point.
        if (audioReminderId >= 0) {
            disableButton(doneButton);
        }
        ColorStateList colorStateList = new ColorStateList(stateSets, stateColors); //can add text styles here too
        doneButton.setTextColor(colorStateList);


        // A place found and saved in the search, or picked in the saved places (which offer "use
        // address" for the record action), is listed on return (request code 4).
        View.OnClickListener openLocations = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(v.getId() == R.id.dialog_locations_search
                        ? new Intent(DialogLocations.this, LocationsSearchActivity.class)
                        : new Intent(DialogLocations.this, LocationsActivity.class).setAction("com.bravonor.audioreminderpro.actions.record"), 4);
            }
        };
        findViewById(R.id.dialog_locations_search).setOnClickListener(openLocations);
        findViewById(R.id.dialog_locations_saved).setOnClickListener(openLocations);

        Button btnMap = (Button) findViewById(R.id.dialog_locations_map);
        btnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                    ReminderLogger.debug("btnDone init");
                }
                // The place is looked up again by id so the map gets its stored coordinates and
                // name.
                if (selectedId != -1) {
                    Locations location = Locations.getWithID(selectedId);
                    String lat = location.getLatitudeString();
                    String lon = location.getLongitudeString();
                    String label = location.name;
                    openMap(lat, lon, label);
                }
            }
        });
    }

    public void openMap(String lat, String lon, String label) {
        if (DebugConfig.DebugFlags.isLoggingEnabled()) {
            ReminderLogger.debug("init with lat:" + lat + " lon" + lon + " label:" + label);
        }
        // For lat "59.9", lon "10.7" and label "Home" this builds geo:0,0?q=59.9,10.7(Home), a
        // query for that point with a text label.
        Uri intentUri = Uri.parse("geo:0,0?q=" + lat + "," + lon + "(" + label + ")");

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(intentUri);
        // Without a matching map app startActivity would throw ActivityNotFoundException, so the
        // tap is then ignored.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Both callers here pass a one-element array. A null array switches the text and the positive
     * label to a notice whose OK only closes the dialog. The dialog cannot be cancelled by back or
     * outside taps, so one of its buttons must be pressed.
     */
    void confirmDelete(final Long[] rows) {
        if (DebugConfig.DebugFlags.isLoggingEnabled()) {
            ReminderLogger.debug("locationDelete init");
        }
        for (Long row : rows) {
            if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("row:" + row);
            }
        }

        int stringId = R.string.are_you_sure_you_want_to_delete_the_selected_locations;
        if (rows == null) {
            stringId = R.string.you_do_not_have_any_locations_selected;
        }

        new MaterialDialog.Builder(this).content(stringId).cancelable(false).positiveText(rows == null ? R.string.ok : R.string.delete).negativeText(R.string.cancel).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                    ReminderLogger.debug("init");
                }
                if (rows == null) {
                    dialog.cancel();
                } else {
                    deleteLocations(rows);
                }
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                dialog.dismiss();
            }
        }).show();

    }

    void finishWithResult() {
        // Reusing the launch intent sends the caller's own extras, such as aid, back together with
        // lid.
        Intent data = getIntent();
        // This block only logs; the result below is set the same way whatever the ids are.
        if (audioReminderId >= 0 && selectedId > 0) {
            if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.info("aid is greater than 0:" + audioReminderId);
            }
        }


        ReminderLogger.log("lid:" + selectedId);
        // lid is -1 when nothing is selected, which lets the caller tell that case apart from a
        // real id.
        data.putExtra("lid", selectedId);
        setResult(RESULT_OK, data);

        // Finish the activity
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("onActivityResult and requestCode:" + requestCode);
            }

            if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("resultCode=" + resultCode);
            }
            if (DebugConfig.DebugFlags.isLoggingEnabled())
                ReminderLogger.debug("data=" + data);
        }    catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
      if (DebugConfig.DebugFlags.isLoggingEnabled()) {
          ReminderLogger.warn("Error in onActivityResult" + e.getMessage());
      }
        }

        // Request code 4 comes only from the search and saved buttons; other codes and non-OK
        // results leave the list unchanged.
        if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                try {
                    if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                        ReminderLogger.debug("is from locations activity");
                    }
                    reloadLocations();
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.getInstance().core.logException(e);
                }
            }
        }
    }

    void deleteLocations(Long[] rows) {
        if (DebugConfig.DebugFlags.isLoggingEnabled()) {
            ReminderLogger.debug("rows count:" + rows.length + " rows:" + rows);
        }
        // An empty array skips the database call and leaves the selection as it is.
        if (rows.length > 0) {
            if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("starting removeLocations");
            }
            // Arrays.asList is fixed-size, so the ids are copied into a resizable ArrayList before
            // being passed on.
            Locations.removeAndCascadeWithIDs(new ArrayList<Long>(Arrays.asList(rows)));
            // The deleted place is no longer the selection.
            selectedId = -1L;
            if (audioReminderId >= 0) {
                disableButton(doneButton);
            }

            if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("getAllLocations requery");
            }
            locations = (ArrayList<Locations>) Locations.getActive();
            // The list is requeried after the delete so the removed place drops out, and a fresh
            // adapter replaces the old one instead of updating it.
            listView.setAdapter(new LocationAdapter(this, locations, false));

        } else {
            if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("length not > 0");
            }
        }

    }

    @Override
    public void finish() {
        super.finish();
    }

    public void reloadLocations() {
        locations = (ArrayList<Locations>) Locations.getActive();
        if (DebugConfig.DebugFlags.isLoggingEnabled()) {
            ReminderLogger.debug("init");
        }
        final DialogLocations activity = this;
        // The query runs at once, but the adapter swap is posted to the list's queue, so it
        // happens on the UI thread after the current work, for example after onActivityResult has
        // returned.
        listView.post(new Runnable()
                {
                    public void run() {
                        listView.setAdapter(new LocationAdapter(activity, locations, true));
                    }
                }
        );
    }

    /**
     * Draws each location as a checkable row showing the name, then the address on one line, and
     * tags the row with the location id that the click listeners read back.
     */
    private class LocationAdapter extends ArrayAdapter<Locations> {
        final Context context;
        final LayoutInflater inflater;

        int checkedRow = -1;
        int selectedRow = -1;
        int pendingRow = -1;

        public LocationAdapter(Context context, List<Locations> objects, boolean clicks) {
            // Resource id 0 is never inflated, because getView always passes in a ready row view.
            super(context, 0, objects);
            if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("init");
            }
            this.context = context;
            inflater = getLayoutInflater();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Locations location = getItem(position);

            View v = convertView;
            if (v == null) {
                // The row is inflated from locations_row only when the list offers no recycled
                // view.
                v = LayoutInflater.from(getContext()).
                        inflate(R.layout.locations_row, parent, false);
            }

            // Given a non-null view, ArrayAdapter reuses it and, with no text field id, treats the
            // whole row as the text view. So tv is v, the layout root must be a CheckedTextView,
            // and the default toString text set there is overwritten below.
            final CheckedTextView tv = (CheckedTextView) super.getView(position, v, parent);


            // The check mark is read from the list at every redraw, so a recycled row does not
            // keep the mark of the place it showed before.
            final boolean locationItemChecked = listView.isItemChecked(position);
            tv.setChecked(locationItemChecked);

            try {
                StringBuilder sb = new StringBuilder();

                sb.append(location.name + "\n");

                if (location.address != null) {
                    // The \r\n alternative comes first so a Windows line break becomes one
                    // separator: "1 Main St\r\nTown" turns into "1 Main St, Town".
                    sb.append(location.address.replaceAll("\\r\\n|\\r|\\n", ", "));
                }

                // Places not marked active are drawn in the red user icon color.
                if (!location.active) {
                    tv.setTextColor(DialogLocations.this.getResources().getColor(R.color.user_icon_red));
                }


                tv.setText(sb.toString());

                // Both views get the same id because the row click listener reads the row's tag
                // and the check listener reads the text view's.
                v.setTag(location.getId());

                tv.setTag(location.getId());
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
            }

            return v;

        }

    }
    private static class PlayClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v) {
            if (DebugConfig.DebugFlags.isLoggingEnabled()) {
                ReminderLogger.debug("play clicked");
            }
            ((Long) v.getTag()).longValue();

        }
    }

}
