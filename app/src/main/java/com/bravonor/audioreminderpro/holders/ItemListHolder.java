/*
 * Per-row model for a reminder list. Callers set the reminder and the list fields, then call
 * loadDetails, which fills type, alarm location, location and recurrence from that reminder on a
 * background thread. The fields are public and are written from that thread without
 * synchronization, so another thread may see them change while the work runs. toString dumps every
 * field for logs.
 */
package com.bravonor.audioreminderpro.holders;

import android.os.CountDownTimer;

import com.bravonor.audioreminderpro.database.models.AlarmLocations;
import com.bravonor.audioreminderpro.database.models.Locations;
import com.bravonor.audioreminderpro.database.models.Reminder;
import com.bravonor.audioreminderpro.database.models.ReminderRepeats;
import com.crashlytics.android.Crashlytics;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ItemListHolder {
    public String type;
    public boolean hasLocation;
    public int sectionManager;
    public int sectionFirstPosition;
    public boolean useAnimations = true;
    public Reminder reminder = null;
    public AlarmLocations alarmLocation = null;
    public Locations location = null;
    public CountDownTimer countDownTimer = null;
    public Boolean isActive = true;
    public Boolean isSearch = false;
    public ReminderRepeats recurrence = null;

    /**
     * Work runs on a new single-thread executor on each call, shut down once the work is done. The
     * method returns before any field is filled, so readers may still see the previous values.
     */
    public void loadDetails() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The reminder is read once, when the task starts, so a reminder assigned after
                // that point is not used by this pass.
                final Reminder r = ItemListHolder.this.reminder;
                // These are cleared first, so a reminder with no alarm location ends with
                // alarmLocation null and hasLocation false. location and recurrence are not
                // cleared here and can keep earlier values.
                ItemListHolder.this.alarmLocation = null;
                ItemListHolder.this.hasLocation = false;
                if (r != null) {
                    ItemListHolder.this.type = r.type;
                    ItemListHolder.this.alarmLocation = r.alarmLocation();
                    if (ItemListHolder.this.alarmLocation != null) {
                        ItemListHolder.this.location = ItemListHolder.this.alarmLocation.location;
                        if(ItemListHolder.this.location != null){
                            // hasLocation becomes true only when both an alarm location and its
                            // linked location exist.
                            ItemListHolder.this.hasLocation = true;
                        }
                    }
                    // Type "l" marks a location reminder, which gets no recurrence lookup. For any
                    // other type, a failed lookup is printed and sent to Crashlytics, and
                    // recurrence keeps its earlier value.
                    if (!ItemListHolder.this.type.equals("l")){
                        try {
                            ItemListHolder.this.recurrence = ReminderRepeats.getWithReminder(r);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.getInstance().core.logException(e);
                        }
                    }
                }
            }
        });
        // The thread ends once the work is done.
        executor.shutdown();
    }

    @Override
    public String toString() {
        // The countdown timer is labelled "cdr" in this output.
        return "ItemListHolder{" +
                "type='" + type + '\'' +
                ", hasLocation=" + hasLocation +
                ", sectionManager=" + sectionManager +
                ", sectionFirstPosition=" + sectionFirstPosition +
                ", useAnimations=" + useAnimations +
                ", reminder=" + reminder +
                ", alarmLocation=" + alarmLocation +
                ", location=" + location +
                ", cdr=" + countDownTimer +
                ", isActive=" + isActive +
                ", isSearch=" + isSearch +
                ", recurrence=" + recurrence +
                '}';
    }
}
