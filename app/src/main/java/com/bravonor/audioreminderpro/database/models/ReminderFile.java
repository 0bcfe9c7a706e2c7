/*
 * Keeps one audio file record per reminder in the reminder_file table: the file's path, its
 * extension and the link to its reminder. Callers look rows up by row id, by reminder or by a set
 * of row ids, and then turn them into File objects or mime types. Each File-returning method gives
 * null when no row matches or the stored location is null or empty. Removing a row first disables
 * and saves its reminder and only then deletes the row. The extension defaults to "m4a", and
 * getMimeType looks it up in the table built by getValidExtensions.
 */
package com.bravonor.audioreminderpro.database.models;

import android.content.Context;
import android.text.TextUtils;

import com.activeandroid.sebbia.annotation.Column;
import com.activeandroid.sebbia.annotation.Table;
import com.activeandroid.sebbia.query.Delete;
import com.activeandroid.sebbia.query.Select;
import com.bravonor.audioreminderpro.g.DebugConfig;
import com.bravonor.audioreminderpro.main.ReminderUtils;
import com.bravonor.audioreminderpro.utils.ReminderLogger;
import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Table(name = "reminder_file", id = "_id")
public class ReminderFile extends ModelParent {
    public static final String FILE_LOCATION = "file_location";
    /**
     * The reminder link is stored under the column name alarmid, so raw filters such as those in
     * getWithReminderId must use that name.
     */
    public static final String REMINDER = "alarmid";
    public static final String FILE_EXTENSION = "file_extension";

    /**
     * Rows made with the no-argument constructor keep "m4a" until a location or extension is set;
     * getFileExtension falls back to the same value.
     */
    @Column (name = FILE_EXTENSION)
    public String fileExt = "m4a";

    /**
     * Unique with REPLACE, so saving a second row for the same reminder replaces the first and a
     * reminder has at most one file row; deleting or re-keying the reminder cascades here.
     */
    @Column(name = REMINDER, index = true, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE
            , onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
    public Reminder reminder;

    /**
     * The getFile methods build a File from this only when it is non-null and non-empty.
     */
    @Column(name = FILE_LOCATION)
    public String fileLocation;

    public ReminderFile() {

    }

    /**
     * The extension is taken from the location, so the two fields agree for rows built this way.
     */
    public ReminderFile(Reminder r, String fileLocation) {
        this.reminder = r;
        this.fileLocation = fileLocation;
        this.fileExt = ReminderUtils.getFileExtension(fileLocation);
    }

    /**
     * The given extension is stored as is and is not checked against the location.
     */
    public ReminderFile(Reminder r, String fileLocation, String _fileExt) {
        this.reminder = r;
        this.fileLocation = fileLocation;
        this.fileExt = _fileExt;
    }

    /**
     * 1. Disable the reminder
     * 2. Delete the ReminderFile entry
     * @param context context passed on to the reminder
     */
    public void remove(Context context) {
        if (DebugConfig.debugFlags.isEnabled()) ReminderLogger.trace("init");

        // Requires a non-null reminder; it is disabled and saved before the row is deleted, so a
        // failure here leaves the file row in place.
        reminder.disable(context);
        reminder.save();

        delete();
    }

    /**
     * Rows come back newest first; the ids list is passed straight to getWithIDs.
     */
    public static void removeAndCascadeWithIDs (Context context, ArrayList reminderFileIDs) {

        List<ReminderFile> deleteRF = getWithIDs(reminderFileIDs);

        for (ReminderFile r : deleteRF) {
            // A failing cascade is printed and reported to Crashlytics but does not stop the loop;
            // remove still runs for that row afterwards.
            try {
                r.reminder.removeAndCascade(context);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
            }
            r.remove(context);
        }
    }

    /**
     *
     * @param reminderIds a list of ReminderFile ids
     * @param active boolean
     * @return the matching ReminderFile objects, newest first
     */
    public static List<ReminderFile> getWithIDs (Iterable reminderIds, boolean active) {
        // Each id is bound to its own placeholder, e.g. [3, 7] gives "_id in (?, ?)".
        return new Select().from(ReminderFile.class).where("active = ?", active).where("_id in (" + placeholders(reminderIds) + ")", values(reminderIds)).orderBy("_id DESC").execute();
    }


    /**
     *
     * @param reminderFileIDs a list of reminderFile IDs
     * @return a list of ReminderFile objects
     */
    public static List<ReminderFile> getWithIDs (Iterable reminderFileIDs) {
        // No active filter here, so inactive rows are returned too.
        return new Select().from(ReminderFile.class).where("_id in (" + placeholders(reminderFileIDs) + ")", values(reminderFileIDs))
                .orderBy("_id DESC")
                .execute();
    }


    /*
     * RETRIEVING METHODS
     */

    public static ReminderFile loadByID(long id) {
        // Loads by primary key through the model framework instead of building a Select.
        return load(ReminderFile.class, id);
    }
    public static ReminderFile getWithID(long id) {
        // Matches inactive rows as well; the same query as get(long).
        return new Select().from(ReminderFile.class).where("_id = ?", id).executeSingle();
    }
    public static  ReminderFile get(long id) {
        return new Select().from(ReminderFile.class).where("_id = ?", id).executeSingle();
    }
    public static ReminderFile get(Reminder r) {
        // An unsaved reminder (null id) or a null reminder returns null without querying.
        if (r == null || r.getId() == null) {
            return null;
        } else {
            // The unique reminder column means at most one row can match.
            return new Select().from(ReminderFile.class).where(REMINDER + " = ?", r.getId()).executeSingle();
        }
    }
    /**
     * Only active rows, newest first; getInactive below is the mirror query.
     */
    public static List<ReminderFile> getActive() {
        return new Select().from(ReminderFile.class).where("active = ?", true).orderBy("_id DESC").execute();
    }

    public static List<ReminderFile> getInactive() {
        return new Select().from(ReminderFile.class).where("active = ?", false).orderBy("_id DESC").execute();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n[REMINDER_FILE");
        sb.append(" _id:" + getId());
        sb.append(" fileLocation:" + fileLocation);
        sb.append(" fileExt:" + fileExt);
        sb.append(" created:" + created);
        sb.append(" active:" + active);
        sb.append("]\n");
        return sb.toString();
    }

    /**
     * The lookup ignores the active flag, so an already inactive row is still saved again; returns
     * null when the id is unknown.
     */
    public static ReminderFile disable (long id) {
        ReminderFile rf = getWithID(id);

        if (rf == null) {
            return null;
        }

        rf.active = false;
        rf.save();
        return rf;
    }

    /**
     * Like disable(long), this finds inactive rows because getWithID has no active filter.
     */
    public static ReminderFile enable (long id) {
        ReminderFile rf = getWithID(id);

        if (rf == null) {
            return null;
        }

        rf.active = true;
        rf.save();
        return rf;
    }

    /**
     * Returns true whether or not any row matched the id.
     */
    public static boolean delete (long id) {
        new Delete().from(ReminderFile.class).where("_id = ?", id).execute();
        return true;
    }

    /**
     * Changes only the in-memory flag; the caller must save for it to persist.
     */
    public ReminderFile enable() {
        active = true;

        return this;
    }

    public ReminderFile disable () {
        active = false;

        return this;
    }

    /*
     * FIND or CREATE METHODS
     */

    /**
     * This avoids duplicates and allows us to reuse model objects, create if unsure. Check if is new before saving
     * @param id id of the model.
     * @return A new or existing ReminderFile object.
     */
    public static ReminderFile findOrCreate(Long id) {
        ReminderFile rf = null;

        // A null or negative id never queries: findOrCreate(-1) returns a fresh unsaved object, as
        // does an id with no matching row.
        if (id != null && id >= 0) {
            rf = getWithID(id);
            if (rf == null) {
                rf = new ReminderFile();
            }
        } else {
            rf = new ReminderFile();
        }
        return rf;
    }

    /**
     * This avoids duplicates and allows us to reuse model objects, create if unsure. Check if is new before saving
     * @param id id of the model.
     * @param r A Reminder object.
     * @param fileLocation path to the file
     * @return A new or existing ReminderFile object
     */
    public static ReminderFile findOrCreate(Long id, Reminder r, String fileLocation) {
        // Whether found or new, the object gets the given reminder and location; nothing is saved
        // here.
        ReminderFile rf = findOrCreate(id);

        // fileExt follows the location's extension.
        rf.reminder = r;
        rf.fileLocation = fileLocation;
        rf.fileExt = ReminderUtils.getFileExtension(fileLocation);

        return rf;
    }

    public static List<ReminderFile> getAll() {
        return new Select().from(ReminderFile.class).orderBy("_id DESC").execute();
    }

    public static Integer getActiveCount() {
        // Counts only active rows.
        return new Select().from(ReminderFile.class).where("active = ?", true).count();
    }

    public File getFile() {
        if (DebugConfig.debugFlags.isEnabled()) ReminderLogger.trace("init");

        File f = null;
        // An empty string is treated like null, so "" yields a null File rather than new File("").
        if (fileLocation == null || fileLocation.isEmpty()) {
            if (DebugConfig.debugFlags.isEnabled()) ReminderLogger.debug("fileLocation is null or empty:" + fileLocation);
        } else {
            if (DebugConfig.debugFlags.isEnabled()) ReminderLogger.debug("returning file for fileLocation:" + fileLocation);
            f = new File (fileLocation);
        }
        return f;
    }

    public static File getFile(long id) {
        if (DebugConfig.debugFlags.isEnabled()) ReminderLogger.trace("init with id:" + id);

        File f = null;
        // Looks up by the row's own _id, not by the reminder id.
        ReminderFile rf = ReminderFile.get(id);
        if (rf == null) {
            if (DebugConfig.debugFlags.isEnabled()) ReminderLogger.debug("rf is null");
        } else {
            if (rf.fileLocation == null || rf.fileLocation.isEmpty()) {
                if (DebugConfig.debugFlags.isEnabled()) ReminderLogger.debug("fileLocation is null or empty:" + rf.fileLocation);
            } else {
                if (DebugConfig.debugFlags.isEnabled()) ReminderLogger.debug("returning file for fileLocation:" + rf.fileLocation );
                f = new File (rf.fileLocation);
            }
        }
        return f;
    }
    public static File getFile(Reminder r) {
        if (DebugConfig.debugFlags.isEnabled()) ReminderLogger.trace("init with r:" + r);

        File f=null;
        // Goes through get(Reminder), so a null or unsaved reminder gives a null File.
        ReminderFile rf = ReminderFile.get(r);
        if (rf == null) {
            if (DebugConfig.debugFlags.isEnabled()) ReminderLogger.debug("rf is null");
        } else {
            if (rf.fileLocation == null || rf.fileLocation.isEmpty()) {
                if (DebugConfig.debugFlags.isEnabled()) ReminderLogger.debug("fileLocation is null or empty:" + rf.fileLocation);
            } else {
                if (DebugConfig.debugFlags.isEnabled()) ReminderLogger.debug("returning file for fileLocation:" + rf.fileLocation);
                f = new File(rf.fileLocation);
            }
        }
        return f;
    }

    public static String getFileExtension (Reminder r) {
        if (DebugConfig.debugFlags.isEnabled()) ReminderLogger.trace("init with r:" + r);

        // Returned unchanged when no row exists or the stored extension is null or empty.
        String fileExt = "m4a";

        ReminderFile rf = ReminderFile.get(r);
        if (rf == null) {
            if (DebugConfig.debugFlags.isEnabled()) ReminderLogger.debug("rf is null");
        } else {
            if (rf.fileExt == null || rf.fileExt.isEmpty()) {
                if (DebugConfig.debugFlags.isEnabled())
                    ReminderLogger.debug("fileExt is null or empty:" + rf.fileExt);
            } else {
                if (DebugConfig.debugFlags.isEnabled())
                    ReminderLogger.debug("returning fileExt:" + rf.fileExt);
                fileExt = rf.fileExt;
            }
        }

        return fileExt;
    }

    public static File getTestFile() {
        // SQLite's RANDOM() ordering picks one active row at random; null when there are no active
        // rows.
        ReminderFile rf = new Select().from(ReminderFile.class).where("active = ?", true).orderBy("RANDOM()").executeSingle();

        File f = null;

        if (rf == null) {
            if (DebugConfig.debugFlags.isEnabled()) ReminderLogger.debug("reminderfile is null");
        } else {
            if (rf.fileLocation == null || rf.fileLocation.isEmpty()) {
                if (DebugConfig.debugFlags.isEnabled()) ReminderLogger.debug("fileLocation is null:" + rf);
            } else {
                if (DebugConfig.debugFlags.isEnabled()) ReminderLogger.debug("returning file for fileLocation:" + rf);
                f = new File(rf.fileLocation);
            }
        }

        return f;
    }

    /**
     *
     * @param alarmId id of the reminder
     * @return a reminderFile object with the alarmId passed
     */
    public static ReminderFile getWithReminderId (int alarmId) {
        // Takes a raw reminder id rather than a Reminder, binding it against the alarmid column;
        // the long overload below runs the same query.
        return new Select().from(ReminderFile.class).where(REMINDER + " = ?", alarmId).executeSingle();
    }

    /**
     *
     * @param alarmId id of the reminder
     * @return a reminderFile object with the alarmId passed
     */
    public static ReminderFile getWithReminderId (long alarmId) {
        return new Select().from(ReminderFile.class).where(REMINDER + " = ?", alarmId).executeSingle();
    }

    /**
     * Get a map of valid extensions to their mime types
     * @return extension to mime type map
     */
    public static AbstractMap<String, String> getValidExtensions() {
        // zipToMap pairs the two arrays by index, e.g. index 2 gives "mp3" to "audio/mpeg"; both
        // hold 18 entries, so a new extension needs its mime type at the same position. The result
        // is cast to HashMap, so any other map type would throw ClassCastException.
        return (HashMap<String, String>) ReminderUtils.zipToMap(
                new String [] {
                        "m4a",
                        "mp4",
                        "mp3",
                        "mpeg4",

                        "wav",
                        "flac",
                        "ogg",
                        "mid",
                        "midi",
                        "aac",
                        "3gp",
                        "xmf",
                        "mxmf",
                        "rtttl",
                        "rtx",
                        "imy",
                        "mka",
                        "mkv" }
                ,
                new String[] {
                        "audio/m4a",
                        "audio/mp4",
                        "audio/mpeg",
                        "audio/mpeg",

                        "audio/vnd.wave",
                        "audio/flac",
                        "audio/ogg",
                        "audio/midi",
                        "audio/midi",
                        "audio/aac",
                        "audio/3gpp",
                        "audio/mobile-xmf",
                        "audio/mobile-xmf",
                        "audio/x-rtttl",
                        "audio/x-rtttl",
                        "audio/iMelody",
                        "audio/x-matroska",
                        "audio/x-matroska"
                }
        );



    }

    /**
     * Get the mime type of this file
     * @return the mime type for the file extension, or null if unknown
     */
    public String getMimeType() {
        // Lowercasing lets "MP3" find "audio/mpeg"; an unknown extension returns null, and fileExt
        // must be non-null or this throws.
        String mime = getValidExtensions().get(fileExt.toLowerCase());
        if (DebugConfig.debugFlags.isEnabled()) ReminderLogger.debug("getMimeType out:" + mime);
        return mime;
    }
}
