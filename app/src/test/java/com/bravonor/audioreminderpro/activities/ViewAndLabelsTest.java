/*
 * Drives the reminder view screen and the labels screen against the app's database. Each test
 * saves a reminder, builds the activity with that reminder's id under the "reminder" extra, acts
 * on views by id, then checks the texts shown and the stored tag links. tagNames and sorted turn
 * results into lists the assertions can compare.
 */
package com.bravonor.audioreminderpro.activities;

import static com.bravonor.audioreminderpro.Screens.settle;
import static com.bravonor.audioreminderpro.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.database.models.Reminder;
import com.bravonor.audioreminderpro.database.models.ReminderRepeats;
import com.bravonor.audioreminderpro.database.models.ReminderTags;
import com.bravonor.audioreminderpro.database.models.Tags;
import com.dpizarro.autolabel.library.AutoLabelUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewAndLabelsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Lists the names of every tag tied to the reminder, in query order, so callers sort before
     * comparing lists of more than one name.
     */
    private static List<String> tagNames(long reminderId) {
        List<String> names = new ArrayList<>();
        for (Tags tag : ReminderTags.getTagsWithAlarmID(reminderId)) {
            names.add(tag.tag);
        }
        return names;
    }

    @Test
    public void viewShowsTheNameAndTheCustomRepeatInWordsAndEditReturnsHere() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Due one hour ahead. The -2 repeat goes with the rule saved next, and the screen is
        // expected to render that rule as "Every 2 weeks on Mon, Wed".
        Reminder reminder = new Reminder(System.currentTimeMillis() + 3600000L, "Piano lesson", -2L);
        reminder.save();
        new ReminderRepeats(reminder, "FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE").save();

        ViewReminderActivity view = Robolectric.buildActivity(ViewReminderActivity.class,
                new Intent(app, ViewReminderActivity.class).putExtra("reminder", reminder.getId())).setup().get();
        settle();
        List<String> shown = texts(view);
        assertTrue(shown.toString(), shown.contains("Piano lesson"));
        assertTrue(shown.toString(), shown.contains("Every 2 weeks on Mon, Wed"));

        view.findViewById(R.id.fabEdit).performClick();
        // Edit must start RecordActivity for a result with request code 6. FLAG_ACTIVITY_NEW_TASK
        // must be absent, because Android does not deliver a result across a new task, and the
        // edit could not return here.
        ShadowActivity.IntentForResult edit = shadowOf(view).getNextStartedActivityForResult();
        assertEquals(RecordActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(6, edit.requestCode);
        assertEquals(0, edit.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Adds one label the way a user does: opens the new-label dialog from the button, types the
     * name into its field and confirms, then settles so the tag is stored before the caller
     * checks.
     */
    private static void newLabel(LabelsActivity labels, String name) {
        labels.findViewById(R.id.fabNewLabel).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.editText)).setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
    }

    @Test
    public void labelsAreAddedTiedToTheReminderAndRemoved() {
        Reminder reminder = new Reminder(System.currentTimeMillis() + 3600000L, "Report");
        reminder.save();
        LabelsActivity labels = Robolectric.buildActivity(LabelsActivity.class,
                new Intent(app, LabelsActivity.class).putExtra("reminder", reminder.getId())).setup().get();
        newLabel(labels, "Work");
        newLabel(labels, "home");
        // "Work" is read back as "work", so names are expected in lower case. Sorting removes any
        // dependence on query order.
        assertEquals(Arrays.asList("home", "work"), sorted(tagNames(reminder.getId())));
        assertEquals(2, Tags.getAll().size());

        AutoLabelUI selected = (AutoLabelUI) labels.findViewById(R.id.selected_label_view);
        // Clicks the selected chip whose first text is "home", which is expected to untie that tag
        // from the reminder.
        for (int i = 0; i < selected.getChildCount(); i++) {
            if ("home".equals(texts(selected.getChildAt(i)).get(0))) {
                selected.getChildAt(i).performClick();
                break;
            }
        }
        assertEquals(Arrays.asList("work"), tagNames(reminder.getId()));
        // Only the link goes. Both tag rows remain.
        assertEquals(2, Tags.getAll().size());

        // A freshly built screen must offer "home" among the available labels again, now that it
        // is no longer selected.
        labels = Robolectric.buildActivity(LabelsActivity.class,
                new Intent(app, LabelsActivity.class).putExtra("reminder", reminder.getId())).setup().get();
        assertEquals(Arrays.asList("home"), texts(labels.findViewById(R.id.label_view)));
    }

    /**
     * Sorts a copy and leaves the caller's list in its order.
     */
    private static List<String> sorted(List<String> names) {
        List<String> copy = new ArrayList<>(names);
        java.util.Collections.sort(copy);
        return copy;
    }
}
