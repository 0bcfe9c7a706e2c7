/*
 * Gathers the app's static helpers. They build and resolve recording paths under the AudioReminder
 * folder on external storage, save and share recordings, and schedule or cancel reminder and
 * widget alarms. They also build relative time labels and answer small screen, locale, network,
 * permission and formatting questions. Path lookups go through findRecordingPath and
 * findReminderPath, which prefer a stored ReminderFile location and then try per-format default
 * paths; save and share use those results to pick a source file and extension. Scheduling and
 * cancelling both build their alarm through createReminderPendingIntent, which can also create and
 * save a ReminderFile record. The static permissionDialog is the one piece of mutable state shared
 * between calls.
 */
package com.bravonor.audioreminderpro.main;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.activities.AlarmPopup;
import com.bravonor.audioreminderpro.activities.ContactActivity;
import com.bravonor.audioreminderpro.activities.ContactDetailActivity;
import com.bravonor.audioreminderpro.activities.LocationsActivity;
import com.bravonor.audioreminderpro.activities.LocationsDetailActivity;
import com.bravonor.audioreminderpro.activities.LocationsSearchActivity;
import com.bravonor.audioreminderpro.activities.RecordActivity;
import com.bravonor.audioreminderpro.activities.RecordIntervalActivity;
import com.bravonor.audioreminderpro.activities.RecordScheduleActivity;
import com.bravonor.audioreminderpro.activities.SettingsActivity;
import com.bravonor.audioreminderpro.g.DebugConfig.DebugFlags;
import com.bravonor.audioreminderpro.database.models.AlarmLocations;
import com.bravonor.audioreminderpro.database.models.Geofences;
import com.bravonor.audioreminderpro.database.models.Locations;
import com.bravonor.audioreminderpro.database.models.Reminder;
import com.bravonor.audioreminderpro.database.models.ReminderFile;
import com.bravonor.audioreminderpro.editions.Analytics;
import com.bravonor.audioreminderpro.events.ARFragmentEvent;
import com.bravonor.audioreminderpro.holders.HeaderHolder;
import com.bravonor.audioreminderpro.holders.HeaderTimeHolder;
import com.bravonor.audioreminderpro.holders.HeaderTitleHolder;
import com.bravonor.audioreminderpro.receivers.GeofenceBroadcastReceiver;
import com.bravonor.audioreminderpro.services.AlarmService;
import com.bravonor.audioreminderpro.utils.ReminderLogger;
import com.bravonor.audioreminderpro.widgets.ARWidgetListToday;
import com.bravonor.utils.StorageUtils;
import com.canelmas.let.DeniedPermission;
import com.canelmas.let.RuntimePermissionRequest;
import com.crashlytics.android.Crashlytics;
import com.nispok.snackbar.SnackbarManager;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every method apart from the constructor is static; an instance exists only to be handed to
 * StorageUtils as its Host.
 */
public class ReminderUtils extends StorageUtils implements StorageUtils.Host {

    /**
     * Keeps the last permission rationale dialog so the next call can dismiss it if it is still
     * showing. Because the field is static, it outlives the activity that created the dialog.
     */
    private static AlertDialog permissionDialog = null;
    private final String folderName2 = "AudioReminder";

    /**
     * Extensions tried in array order by the format fallback in findRecordingPath and
     * findReminderPath. The first default path that exists on disk wins, so the order decides
     * which file is picked when several formats exist for one id.
     */
    private static final String[] fileFormats = AudioConstants.audioExtensions;


    /**
     * With spawn true, the new instance registers itself through initialize(context, this); with
     * false it only logs. The static initialize depends on the false case, so the constructor
     * doesn't register the instance a second time.
     */
    public ReminderUtils(final Context context, final boolean spawn) {
        if (spawn)
            initialize(context, this);
        Log.v("generic jordan", "in constructor");
    }

    /**
     * Passes a non-spawning instance to StorageUtils.initialize. The false argument keeps the
     * constructor from calling initialize again on its own.
     */
    public static void initialize(final Context context) {
        StorageUtils.initialize(context, new ReminderUtils(context, false));
        Log.v("generic jordan", "in constructor");
    }

    /**
     * Always uses the .m4a form; any other format needs getRecordingPathWithExtension or one of
     * the finder methods.
     */
    public static String getRecordingPath(final long i) {
        return getFilePath(i, "AudioReminder", ".m4a");
    }

    /**
     * A null extension falls back to ".m4a"; any other value gets a dot prepended, so callers pass
     * "3gp", not ".3gp". For example, (5, "mp4") asks getFilePath for id 5 with ".mp4".
     */
    public static String getRecordingPathWithExtension(long i, String extension) {
        if (extension == null) {
            return getFilePath(i, "AudioReminder", ".m4a");
        }
        String ext = "." + extension;
        return getFilePath(i, "AudioReminder", ext);
    }

    /**
     * Creates the default AudioReminder folder through createFolder, logging first when debug is
     * on.
     */
    public static void createDefaultFolder() {
        if (DebugFlags.isEnabled()) {
            ReminderLogger.info("init");
        }
        createFolder("AudioReminder");
    }

    public static void createFolder(String folderName) {
        if (DebugFlags.isEnabled()) {
            ReminderLogger.info("init with folder:" + folderName);
        }

        // The folder sits directly under the external storage root; a name such as
        // "AudioReminder/save" creates the nested folders too, because mkdirs is used.
        File filepath = new File(Environment.getExternalStorageDirectory(), folderName);

        if (DebugFlags.isEnabled()) {
            ReminderLogger.info("filepath:" + filepath);
        }
        if (DebugFlags.isEnabled()) {
            ReminderLogger.info("filepath exists:" + filepath.exists());
        }

        // mkdirs returns false both when creation fails and when the folder already exists, so
        // this message also appears on every call after the first. Nothing is thrown in either
        // case.
        if (!filepath.mkdirs()) {
            if (DebugFlags.isEnabled()) {
                ReminderLogger.debug("error making directories");
            }
        }

        if (DebugFlags.isEnabled()) {
            ReminderLogger.info("post creation filepath:" + filepath);
        }
    }

    /**
     * The dot is added here, so pass the bare extension. Resolves the temp path for the id through
     * getTempFilePath.
     */
    public static String getRecordingPathForExtension(long id, String extension) {
        return getTempFilePath(id, "AudioReminder", "." + extension);
    }

    /**
     * Same calling convention as getRecordingPathForExtension, but resolves through
     * getMergeFilePath.
     */
    public static String getBackupPathForExtension(long id, String extension) {
        return getMergeFilePath(id, "AudioReminder", "." + extension);
    }

    /**
     * Builds "<storage>/AudioReminder/<id>_<dateMillis>.m4a" and creates the folder as a side
     * effect. For example, id 7 with millis 1000 ends in "AudioReminder/7_1000.m4a". A null
     * reminder yields the literal string "error", not null, so callers must compare against that
     * string.
     */
    public static String getReminderFilePath(final Reminder r, final long dateMillis) {

        if (r == null) {
            return "error";
        }

        String base = Environment.getExternalStorageDirectory().getPath();
        String myDir = "AudioReminder";

        File f = new File(base, myDir);
        if (!f.exists()) {
            f.mkdirs();
        }

        return f.getAbsolutePath() + "/" + r.getId() + "_" + dateMillis + ".m4a";
    }

    /**
     * Same layout as getReminderFilePath but keyed by a raw id. A negative id returns "error"; id
     * 0 is accepted.
     */
    public static String getRecordingPathForId(final long id, final long timeMillis) {

        if (id < 0) {
            return "error";
        }

        String base = Environment.getExternalStorageDirectory().getPath();
        String myDir = "AudioReminder";

        File f = new File(base, myDir);
        if (!f.exists()) {
            f.mkdirs();
        }

        return f.getAbsolutePath() + "/" + id + "_" + timeMillis + ".m4a";
    }

    /**
     * Delegates to backupFile with datePattern and the "backup" label. moveFile and
     * moveReminderFile call it before overwriting a target and discard the returned path.
     */
    public static String getFileBackupPath(final File fileArg) throws IOException {
        return backupFile(fileArg, datePattern, "AudioReminder", "backup");
    }

    /**
     * Looks up a recording by id, trying every extension in fileFormats.
     */
    public static String getRecordingPathWithFormats(final long i) {
        return findRecordingPath(i, "AudioReminder", fileFormats);
    }

    /**
     * Looks up a recording by Reminder object, trying every extension in fileFormats.
     */
    public static String getReminderPath(final Reminder rem) {
        return findReminderPath(rem, "AudioReminder", fileFormats);
    }

    /**
     * Candidates come in this order: the stored ReminderFile location for the id if it has one,
     * else the default m4a path. If that file is missing, the default path for each FILE_FORMATS
     * entry is tried in order and the first that exists is returned. Negative ids give "error" and
     * a complete miss gives "file_not_found", so the result is never null. FOLDER_STR only decides
     * which folder is created here; none of the candidate paths is built from it.
     */
    public static String findRecordingPath(final long i, final String FOLDER_STR, final String[] FILE_FORMATS) {

        if (i < 0) {
            return "error";
        }

        final String base = Environment.getExternalStorageDirectory().getPath();

        final File f = new File(base, FOLDER_STR);
        if (!f.exists()) {
            f.mkdirs();
        }

        String ret;


        // Start from the default m4a path so there is a candidate even when no ReminderFile row
        // exists.
        ret = getRecordingPathWithExtension(i, "m4a");
        ReminderFile rf = ReminderFile.getWithReminderId(i);
        // A stored location overrides the default even if that file has since been removed; the
        // existence check below then drives the fallback.
        if (rf != null) {
            if(rf.fileLocation != null) {
                ret = rf.fileLocation;
            }
        }

        if (DebugFlags.isEnabled()) {
            ReminderLogger.debug("ret:" + ret + " i:" + i + " FOLDER:" + FOLDER_STR + " FILE_FORMATS" + FILE_FORMATS);
        }

        // The format loop runs only when the chosen path is missing; an existing stored or default
        // path is returned unchanged.
        final File file = new File(ret);

        if (!file.exists()) {
            // fall back to the default path for each known format
            for (final String FILE_EXT : FILE_FORMATS) {
                final String tempReturn = buildDefaultPath(i, FILE_EXT);
                final File tmpFile = new File(tempReturn);
                if (tmpFile.exists()) {
                    ret = tempReturn;
                    return ret;
                }
            }
            // The sentinel has no dot, so callers that take the substring after the last dot throw
            // on it; saveRecordingToFolder and shareReminder both catch that.
            ret = "file_not_found";
        }

        return ret;
    }

    /**
     * Same resolution as findRecordingPath, but keyed by the Reminder itself; a null reminder
     * returns "error".
     */
    public static String findReminderPath(Reminder i, final String FOLDER_STR, final String[] FILE_FORMATS) {

        if (i == null) {
            return "error";
        }

        final String base = Environment.getExternalStorageDirectory().getPath();

        final File f = new File(base, FOLDER_STR);
        if (!f.exists()) {
            f.mkdirs();
        }

        String ret;


        ret = getRecordingPathWithExtension(i.getId(), "m4a");
        // The record is looked up with ReminderFile.get(i) on the object, not
        // ReminderFile.getWithReminderId on the id.
        ReminderFile rf = ReminderFile.get(i);
        if (rf != null) {
            if(rf.fileLocation != null) {
                ret = rf.fileLocation;
            }
        }

        if (DebugFlags.isEnabled()) {
            ReminderLogger.debug("ret:" + ret + " i:" + i + " FOLDER:" + FOLDER_STR + " FILE_FORMATS" + FILE_FORMATS);
        }

        final File file = new File(ret);

        if (!file.exists()) {
            // fall back to the default path for each known format
            for (final String FILE_EXT : FILE_FORMATS) {
                final String tempReturn = buildDefaultPath(i.getId(), FILE_EXT);
                final File tmpFile = new File(tempReturn);
                if (tmpFile.exists()) {
                    ret = tempReturn;
                    return ret;
                }
            }
            ret = "file_not_found";
        }

        return ret;
    }

    /**
     * converts to meters from what another unit is
     * set by user.
     *
     * @param distanceFormat This is an int returning the Distance format.
     * @param distance       This is the float that will be converted
     * @return This is a converted integer. Will be in whatever
     * the user chose. 0 = feet, 1 = miles, 2 = meters, 3 = km
     */
    public static float convertDistance(final long distanceFormat, final Float distance) {

        if (DebugFlags.isEnabled()) {
            ReminderLogger.debug("init with unit:" + distanceFormat + " and distance:" + distance);
        }

        // An unrecognised format leaves out at 0, so the result is zero rather than an error.
        // Format 1 chains milesToKilometers and then kilometersToMeters, format 2 returns the
        // input unchanged, and format 3 only scales kilometres to metres.
        float out = 0F;
        switch ((int) distanceFormat) {
            case 0:
                out = feetToMeters(distance);
                break;
            case 1:
                out = kilometersToMeters(milesToKilometers(distance));
                break;
            case 2:
                // The Float is unboxed here, so a null distance with format 2 throws
                // NullPointerException.
                out = distance;
                break;
            case 3:
                out = kilometersToMeters(distance);
                break;

        }
        ReminderLogger.trace("returning with:" + out);
        return out;
    }

    /**
     * Converts the Double through toFloat and then applies the same unit switch as
     * convertDistance.
     */
    public static float convertDistanceDouble(final long distanceFormat, final Double distance) {
        if (DebugFlags.isEnabled()) {
            ReminderLogger.debug("init with unit:" + distanceFormat + " and distance:" + distance);
        }

        return convertDistance(distanceFormat, toFloat(distance));
    }

    /**
     * Goes through the string form of the value. A null Double becomes "null" and Float.valueOf
     * throws NumberFormatException; a double beyond float range, such as 1e300, parses to
     * Infinity.
     */
    public static Float toFloat(final Double d) {
        return Float.valueOf(String.valueOf(d));
    }

    public static void showSaveOrShareDialog(final Context context, final Reminder reminder, final CoordinatorLayout layout) {

        // cancelable(false) means the back key and outside touches don't close the dialog, so the
        // user must press a button. Save copies the recording with saveRecordingToFolder and
        // reports the result in layout, Share hands off to shareReminder, and Cancel only closes
        // the dialog.
        new MaterialDialog.Builder(context)
                .title(R.string.save_or_share)
                .cancelable(false)
                .positiveText(R.string.save)
                .neutralText(R.string.share)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                          @Override
                          public void onPositive(final MaterialDialog dialog) {
                              super.onPositive(dialog);
                              if (DebugFlags.isEnabled()) {
                                  ReminderLogger.debug("init");
                              }
                              saveRecordingToFolder(context, reminder, layout);
                              dialog.dismiss();
                          }

                          @Override
                          public void onNeutral(final MaterialDialog dialog) {
                              super.onNeutral(dialog);
                              shareReminder(context, reminder);
                              dialog.dismiss();
                          }

                          @Override
                          public void onNegative(final MaterialDialog dialog) {
                              super.onNegative(dialog);
                              dialog.cancel();
                          }
                      }

                )
                .show();


    }

    /**
     * Saves the recording/reminder to folder on sdcard
     */
    public static void saveRecordingToFolder(final Context context, final Reminder f, final View layout) {

        if (DebugFlags.isEnabled()) {
            ReminderLogger.debug("init");
        }

        // Any exception below, including one from opening or copying the streams, ends in the
        // failure snackbar in the outer catch.
        try {

            //check for empty id
            if (f == null) {
                if (DebugFlags.isEnabled()) {
                    ReminderLogger.debug("no fileid");
                }
            } else {

                // Starting from "false" means a failure while building the name still leaves a
                // base name for the saved file.
                String newFileName = "false";
                try {

                    long time_millis = f.getTimeMillis();

                    if (DebugFlags.isEnabled()) {
                        ReminderLogger.debug("time:" + time_millis);
                    }

                    try {
                        // Every character other than letters, digits, underscore, hyphen and dot
                        // becomes "_", and the result is cut to 100 characters; for example, "Call
                        // Mom!" becomes "Call_Mom_". A null name throws here and the outer catch
                        // resets the base name to "false".
                        String fileName = f.name.replaceAll("[^a-zA-Z0-9_\\-\\.]", "_");
                        if(fileName.length() > 100){
                            fileName = fileName.substring(0, Math.min(fileName.length(), 100));
                        }

                        // The file name follows the pattern yyyy-MM-dd-HH-mm-<id>-<sanitized
                        // name>; reminder 12 named "Buy milk" gives "...-12-Buy_milk". The date
                        // uses the system locale, which can change the digits used.
                        newFileName = new SimpleDateFormat("yyyy-MM-dd-HH-mm", Resources.getSystem().getConfiguration().locale).format(new Date(time_millis)) + "-" + f.getId() + "-" + fileName;
                    } catch (ParseException e) {
                        if (DebugFlags.isEnabled()) {
                            ReminderLogger.debug(e.toString());
                        }

                        e.printStackTrace();


                        // The ParseException caught is android.net.ParseException, per the
                        // imports. This branch stamps the current time and uses "false" in place
                        // of the id and name.
                        try {
                            newFileName = new SimpleDateFormat("yyyy-MM-dd-HH-mm", Resources.getSystem().getConfiguration().locale).format(new Date()) + "-" + "false";
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }


                } catch (Exception e) {
                    // Any other failure, such as a null name, resets the base name to "false".
                    e.printStackTrace();
                    newFileName = "false";
                }


                // Saved copies go to AudioReminder/save, next to the recordings themselves.
                String base = Environment.getExternalStorageDirectory().getPath();
                String myDir = "AudioReminder/save";
                File dir = new File(base, myDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                

                // getReminderPath returns a path or a sentinel. "error" and "file_not_found"
                // contain no dot, so lastIndexOf gives -1 and substring(-1) throws, which the
                // outer catch reports as a failed save.
                String in = getReminderPath(f);

                String ext = in.substring(in.lastIndexOf('.'));

                // The three known extensions are kept as found. Any other extension falls back to
                // the ReminderFile's stored fileExt; without one the method returns with no
                // snackbar at all.
                if (ext.equals(".m4a")) {
                    if (DebugFlags.isEnabled()) {
                        ReminderLogger.debug("m4a");
                    }
                    ext = ".m4a";
                } else if (ext.equals(".3gp")) {
                    if (DebugFlags.isEnabled()) {
                        ReminderLogger.debug("3gp");
                    }
                    ext = ".3gp";
                } else if (ext.equals(".mp4")) {
                    if (DebugFlags.isEnabled()) {
                        ReminderLogger.debug("mp4");
                    }
                    ext = ".mp4";
                } else {
                    if (DebugFlags.isEnabled()) {
                        ReminderLogger.debug("returning due to ext not found inExt:" + ext + " inStr:" + in);
                    }

                    ReminderFile rf = ReminderFile.get(f);

                    if (rf != null) {
                        if (rf.fileExt != null) {
                            ext = "." + rf.fileExt;
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }

                }

                // Combines the save folder, the base name and the extension, for example
                // "<storage>/AudioReminder/save/<stamp>-12-Buy_milk.m4a".
                String out = dir.getAbsolutePath() + "/" + newFileName + ext;

                if (DebugFlags.isEnabled()) {
                    ReminderLogger.debug("out:" + out + " in:" + in);
                }

                InputStream fileIn = new FileInputStream(in);
                OutputStream fileOut = new FileOutputStream(out);


                if (DebugFlags.isEnabled()) {
                    ReminderLogger.debug("copying file from in:" + fileIn + " to out:" + fileOut);
                }


                copyStream(fileIn, fileOut);


                fileIn.close();
                showSaveResultSnackbar(context, true, out, layout);

                fileOut.flush();
                fileOut.close();


                if (DebugFlags.isEnabled()) {
                    ReminderLogger.debug("closing up");
                }

            }
        } catch (Exception e) {
            if (DebugFlags.isEnabled())
                ReminderLogger.debug("Exception " + ReminderLogger.describeException(e));
            e.printStackTrace();
            // Failure reports show the failed-save text followed by the reminder's string form.
            showSaveResultSnackbar(context, false, "" + f, layout);
        }
    }

    /**
     * The message is the success or failure string resource followed directly by out, shown on
     * layout for a long duration.
     */
    private static void showSaveResultSnackbar(final Context context, final boolean result, final String out, final View layout) {

        Snackbar
                .make(layout, (result ? context.getString(R.string.audio_saved_to_colon) : context.getString(R.string.save_failed)) + out, Snackbar.LENGTH_LONG)
                .show();
    }

    /**
     * Shares a reminder/recording via a chooser. Attaches the audio file.
     * f is the audiofile (from database) that is being shared
     * context is for startActivity
     */
    public static void shareReminder(final Context context, final Reminder f) {

        // Resolves the source path, derives the extension and MIME type, and builds the subject
        // and an HTML body. It then copies the recording into AudioReminder/save under the
        // sanitized name and attaches that copy, or the original file if copying fails, as a file
        // URI in a chooser.
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);

        final String shareSubject = context.getString(R.string.my_recording_from_audio_reminder);
        final String shareMessage = context.getString(R.string.here_is_a_recording_from_my_audio_reminder);

        String inStr = getRecordingPathWithFormats(f.getId());

        String inExt;

        // A sentinel path with no dot makes substring throw; the path is recorded as a Crashlytics
        // key, the exception is logged, and sharing stops.
        try {
            //string starting at last period
            inExt = inStr.substring(inStr.lastIndexOf('.'));
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.setString("inStr", inStr);
            Crashlytics.getInstance().core.logException(e);
            return;
        }


        if (DebugFlags.isEnabled()) {
            ReminderLogger.debug("checking for appends");
        }
        // The appended reminders are only read for the debug log; they are not attached.
        ArrayList appendedReminders = f.appended();
        if (DebugFlags.isEnabled()) {
            ReminderLogger.debug("appends:" + appendedReminders);
        }

        // The MIME type follows the extension: m4a gives audio/m4a, 3gp gives audio/3gpp and mp4
        // gives audio/mp4. Other extensions need the ReminderFile's fileExt and getMimeType; if
        // either is missing or fails, the method returns without sharing.
        String attachmentExt;
        if (inExt.equals(".m4a")) {
            attachmentExt = ".m4a";
            emailIntent.setType("audio/m4a");
        } else if (inExt.equals(".3gp")) {
            attachmentExt = ".3gp";
            emailIntent.setType("audio/3gpp");
        } else if (inExt.equals(".mp4")) {
            attachmentExt = ".mp4";
            emailIntent.setType("audio/mp4");
        } else {
            ReminderFile rf = ReminderFile.get(f);
            if (rf != null) {
                if (rf.fileExt != null) {
                    try {
                        //set the proper extension
                        attachmentExt = "." + rf.fileExt;
                        emailIntent.setType(rf.getMimeType());

                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.getInstance().core.logException(e);
                        if (DebugFlags.isEnabled()) {
                            ReminderLogger.debug("returning due to death inExt:" + inExt + " inStr:" + inStr);
                        }
                        return;
                    }
                } else {
                    if (DebugFlags.isEnabled()) {
                        ReminderLogger.debug("returning due to ext not found inExt:" + inExt + " inStr:" + inStr);
                    }
                    return;
                }
            } else {
                if (DebugFlags.isEnabled()) {
                    ReminderLogger.debug("returning due to ext not found inExt:" + inExt + " inStr:" + inStr);
                }
                return;
            }
        }

        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSubject);

        String link = context.getString(R.string.app_provider_share_link);

        // The body is HTML converted with Html.fromHtml, so EXTRA_TEXT carries a styled
        // CharSequence. Location reminders show the first alarm location's name, others the
        // scheduled time, and the share link follows.
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(
                shareMessage
                                + "<p>&nbsp;</p>"
                                + "<p>Reminder: "+ f.name + "</p>"
                                + (f.isLocation() ? "<p>Where: " + f.alarmLocation().location.name + "</p>" : "<p>Scheduled: " + f.time + "</p>" )
                                + "<p>(<a href=\"" + link + "\">" + link + "</a>)</p>"
                                + "")
        );

        if (DebugFlags.isEnabled()) {
            ReminderLogger.debug("init");
        }
        if (DebugFlags.isEnabled()) {
            ReminderLogger.debug("shareSubject:" + shareSubject);
        }
        if (DebugFlags.isEnabled()) {
            ReminderLogger.debug("shareMessage:" + shareMessage);
        }

        // get the location of the audio file
        String emailAttachmentLocation;
        try {

            // Sanitized the same way as in saveRecordingToFolder, but with no timestamp or id, so
            // "Buy milk" gives "Buy_milk.m4a". A later share of a reminder with the same name
            // writes to that same file.
            String fileName = f.name.replaceAll("[^a-zA-Z0-9_\\-\\.]", "_");
            if(fileName.length() > 100){
                fileName = fileName.substring(0, Math.min(fileName.length(), 100));
            }

            String base = Environment.getExternalStorageDirectory().getPath();
            String myDir = "AudioReminder/save";
            File dir = new File(base, myDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            emailAttachmentLocation = dir.getAbsolutePath() + "/" + fileName + attachmentExt;

            InputStream fileIn;
            OutputStream fileOut;

            // The copy source is the stored location or else the default m4a path; unlike inStr,
            // it skips the per-format fallback.
            String tmpIn = getRecordingPathWithExtension(f.getId(), "m4a");
            ReminderFile rf = ReminderFile.get(f);
            if (rf != null) {
                if (rf.fileLocation != null) {
                    tmpIn = rf.fileLocation;
                }
            }
            // Copies in 1 KB chunks until read returns -1.
            try {
                fileIn = new FileInputStream(tmpIn);
                fileOut = new FileOutputStream(emailAttachmentLocation);

                // copy the recording into the save folder
                byte[] buf = new byte[1024];
                int len;
                while ((len = fileIn.read(buf)) != -1) {
                    fileOut.write(buf, 0, len);
                }

                fileIn.close();

                fileOut.flush();
                fileOut.close();
            } catch (Exception e) {
                e.printStackTrace();
                // A failed copy shares the recording itself, as when the save folder can't be made.
                emailAttachmentLocation = tmpIn;
            }

        } catch (Exception e) {
            e.printStackTrace();

            // If the outer block fails, for example on a null name, the original recording is
            // attached directly: the stored location if there is one, else the default m4a path.
            emailAttachmentLocation = getRecordingPath(f.getId());
            ReminderFile rf = ReminderFile.get(f);
            if (rf != null) {
                if (rf.fileLocation != null) {
                    emailAttachmentLocation = rf.fileLocation;
                }
            }
        }

        try {

            if (DebugFlags.isEnabled()) {
                ReminderLogger.debug("Attaching for email:" + emailAttachmentLocation);
            }

            File newFile = new File(emailAttachmentLocation);
            Uri attachmentUri = Uri.fromFile(newFile);

            //add attachment
            emailIntent.putExtra(Intent.EXTRA_STREAM, attachmentUri);

            // Wraps the intent in a chooser. Any failure, including starting the activity, is only
            // logged.
            context.startActivity(Intent.createChooser(emailIntent, "Send Reminder..."));
        } catch (Exception e) {
            e.printStackTrace();
            if (DebugFlags.isEnabled()) {
                ReminderLogger.debug("Error sharing:" + ReminderLogger.describeException(e));
            }
        }
    }

    /**
     * moves the file from one location to the other.
     * An existing target is backed up first.
     */
    public static void moveFile(final File oldA, final File newA) {

        // An existing target is passed to getFileBackupPath first; the returned path is ignored
        // and errors are only printed.
        if (DebugFlags.isEnabled()) {
            ReminderLogger.debug("init with oldA:" + oldA + " newA:" + newA);
        }

        if (newA.exists()) {
            try {
                getFileBackupPath(newA);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The boolean from renameTo is discarded, so a failed move raises no error.
        oldA.renameTo(newA);

        if (DebugFlags.isEnabled()) {
            ReminderLogger.debug("moved");
        }
    }

    /**
     * Moves the temporary recording (id 0) to the reminder's recording path.
     */
    public static void moveReminderFile(final Reminder r, String extension) {

        // Id 0 serves as the temporary recording slot. For extension "3gp" and reminder 9, the
        // id-0 .3gp path is renamed to the id-9 .3gp path, after backing up any file already
        // there. A null extension means "m4a".
        if (DebugFlags.isEnabled()) {
            ReminderLogger.debug("init with reminder:" + r + " and extension:" + extension);
        }

        if (extension == null) {
            extension = "m4a";
        }

        String tempRecordingPath = getRecordingPathWithExtension(0, extension);
        String newRecordingPath = getRecordingPathWithExtension(r.getId(), extension);

        File oldA = new File(tempRecordingPath);
        File newA = new File(newRecordingPath);

        if (DebugFlags.isEnabled()) {
            ReminderLogger.debug("moving oldA:" + oldA + " to newA:" + newA);
        }

        if (newA.exists()) {
            try {
                getFileBackupPath(newA);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        oldA.renameTo(newA);

        if (DebugFlags.isEnabled()) {
            ReminderLogger.debug("moved");
        }
    }




    /**
     * Returns the extension of a file, or "m4a" if there is none.
     */
    public static String getFileExtension(final String a) {

        String ext;
        // index > 0 excludes a leading dot, so ".hidden" and "noext" both give "m4a". "a.b.mp4"
        // gives "mp4", "rec." gives an empty string, and a dot only in a folder name, as in
        // "dir.x/file", gives "x/file".
        final int index = a.lastIndexOf('.');
        if (index > 0) {
            ext = a.substring(index + 1);
        } else {
            ext = "m4a";
        }

        return ext;
    }

    /**
     * creates the pending intent for geofence broadcasts.
     */
    public static PendingIntent createGeofencePendingIntent(final Context context, final AlarmLocations alarmLocation) {

        Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);

        // Request code 0 with FLAG_UPDATE_CURRENT means every call returns the same broadcast
        // PendingIntent for GeofenceBroadcastReceiver, whatever alarmLocation is passed.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, GeofenceBroadcastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);


    }

    /**
     * Logs the start of the startup of an activity
     */
    public static void logStartup(final Context c, final String nameString) {
        if (DebugFlags.isEnabled()) {
            ReminderLogger.debug("init");
        }

    }

    /**
     * Returns a string of the measurements of a view
     * (position, width, height of both normal and measured)
     */
    public static String describeViewMeasurements(final View v) {
        // x and y come from getX and getY, which include translation. width and height are the
        // laid-out size; the measured values come from the last measure pass and can differ before
        // layout.
        StringBuilder builder = new StringBuilder();

        builder.append("Measurements for View of type:" + v.getClass().getName());
        builder.append('\n');

        builder.append("x:").append(v.getX()).append(" y:").append(v.getY());
        builder.append('\n');

        builder.append("width:").append(v.getWidth()).append(" height:").append(v.getHeight());
        builder.append('\n');

        builder.append("measuredWidth:").append(v.getMeasuredWidth()).append(" measuredHeight:").append(v.getMeasuredHeight());

        return builder.toString();
    }

    /**
     * Forwards the screen name to Analytics.Tracking, logging first when debug is on.
     */
    public static void trackScreen(final Activity activity, final String screen) {
        if (DebugFlags.isEnabled()) {
            ReminderLogger.debug("init with screen:" + screen);
        }
        Analytics.Tracking.trackScreen(activity, screen);
    }

    /**
     * Enables StrictMode logging on devices that support it.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void enableStrictMode() {
        //enable StrictMode
        if (ReminderUtils.isGingerbreadOrNewer()) {
            // Both policies detect everything and only log. On Honeycomb and newer the thread
            // policy also flashes the screen, and each listed activity class is limited to one
            // live instance, so a second live instance of any of them is logged.
            StrictMode.ThreadPolicy.Builder threadPolicyBuilder =
                    new StrictMode.ThreadPolicy.Builder()
                            .detectAll()
                            .penaltyLog();
            StrictMode.VmPolicy.Builder vmPolicyBuilder =
                    new StrictMode.VmPolicy.Builder()
                            .detectAll()
                            .penaltyLog();

            if (ReminderUtils.isHoneycombOrNewer()) {
                threadPolicyBuilder.penaltyFlashScreen();
                vmPolicyBuilder.setClassInstanceLimit(MainDrawerActivity.class, 1)
                        .setClassInstanceLimit(LocationsActivity.class, 1)
                        .setClassInstanceLimit(AlarmPopup.class, 1)
                        .setClassInstanceLimit(RecordActivity.class, 1)
                        .setClassInstanceLimit(RecordIntervalActivity.class, 1)
                        .setClassInstanceLimit(RecordScheduleActivity.class, 1)
                        .setClassInstanceLimit(ContactActivity.class, 1)
                        .setClassInstanceLimit(ContactDetailActivity.class, 1)
                        .setClassInstanceLimit(LocationsDetailActivity.class, 1)
                        .setClassInstanceLimit(LocationsSearchActivity.class, 1)
                        .setClassInstanceLimit(SettingsActivity.class, 1);
                try {
                    // The method is looked up by reflection. If it isn't present,
                    // NoSuchMethodException is printed and setup continues with the policies
                    // already built.
                    final Method m = StrictMode.class.getMethod("incrementExpectedActivityCount", Class.class);
                    if (DebugFlags.isEnabled()) {
                        ReminderLogger.info("increementing Activity Count of Locations");
                    }
                    m.invoke(null, Locations.class);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }

            // The policies are installed only after every builder step. setThreadPolicy affects
            // only the calling thread.
            StrictMode.setThreadPolicy(threadPolicyBuilder.build());
            StrictMode.setVmPolicy(vmPolicyBuilder.build());
        }

    }

    /**
     * Each of these version checks is true on the named release and every later one.
     */
    public static boolean isGingerbreadOrNewer() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean isHoneycombOrNewer() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isHoneycombMr1OrNewer() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    public static boolean isIceCreamSandwichOrNewer() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Returns whether or not GPS is enabled on a device.
     */
    public static boolean isGpsEnabled(final Context ctx) {

        // Any failure, including a missing LocationManager or a provider the app may not query,
        // leaves the result false.
        boolean gps_enabled = false;
        try {
            LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
            // exceptions will be thrown if provider is not permitted.
            try {
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
                ex.printStackTrace();
                gps_enabled = false;
            }
            if (DebugFlags.isEnabled()) {
                ReminderLogger.info("gps_enabled:" + gps_enabled);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return gps_enabled;
    }

    /**
     * checks for active network connection
     */
    public static boolean isNetworkConnected(final Context ctx) {

        // True only when there is an active network that reports itself connected; a network that
        // is still connecting counts as false.
        ConnectivityManager connMgr = (ConnectivityManager)
                ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
        boolean ret = false;

        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            ret = true;
        }
        if (DebugFlags.isEnabled()) {
            ReminderLogger.info("active Network Info out:" + ret + " for activeNetworkInfo:" + activeNetworkInfo);
        }
        return ret;
    }

    /**
     * Displays a short snackbar from an Activity context
     */
    public static void showShortActivitySnackbar(final Activity activity, final String message ) {

        // These helpers use the nispok Snackbar, built from an Activity or Context, rather than
        // the design-library Snackbar that needs a view.
        showActivitySnackbar(activity, message , com.nispok.snackbar.Snackbar.SnackbarDuration.LENGTH_SHORT);
    }

    public static void showActivitySnackbar(final Activity activity, final String message, final com.nispok.snackbar.Snackbar.SnackbarDuration length) {
        if (DebugFlags.isEnabled()) {
            ReminderLogger.debug("init with msg:"+message+" with duration:"+length);
        }
        SnackbarManager.show(com.nispok.snackbar.Snackbar.with(activity).text(message).duration(length));

    }

    /**
     * Same as showActivitySnackbar, but the duration is given in milliseconds.
     */
    public static void showActivitySnackbarMillis(final Activity activity, final String message, final long millis) {
        if (DebugFlags.isEnabled()) {
            ReminderLogger.debug("init with msg:"+message+" with duration:"+millis);
        }
        SnackbarManager.show(com.nispok.snackbar.Snackbar.with(activity).text(message).duration(millis));

    }

    public static void showShortContextSnackbar(final Context context, final String message) {
        if (DebugFlags.isEnabled()) {
            ReminderLogger.debug("init with msg:"+message);
        }
        showContextSnackbar(context, message, com.nispok.snackbar.Snackbar.SnackbarDuration.LENGTH_SHORT);
    }

    /**
     * Context-based variant of showActivitySnackbar.
     */
    public static void showContextSnackbar(final Context context, final String message, final com.nispok.snackbar.Snackbar.SnackbarDuration length) {
        if (DebugFlags.isEnabled()) {
            ReminderLogger.debug("init with msg:"+message+" with duration:"+length);
        }
        SnackbarManager.show(com.nispok.snackbar.Snackbar.with(context).text(message).duration(length));
    }

    /**
     * Schedules reminder for alarm
     */
    public static boolean scheduleReminder(final Context context, final Reminder r) {
        // Active reminders get a one-shot RTC_WAKEUP alarm at getTimeMillis that starts
        // AlarmService. Inactive reminders are not scheduled, yet the method still returns true.
        // Any exception disables, saves and cancels the reminder, and the method returns false.
        if (DebugFlags.isEnabled()) {
            ReminderLogger.debug("init with reminder:" + r);
        }

        boolean result = false;
        try {
            if (r.active){
                //an alarmmanager
                AlarmManager alarmMgr;

                context.getApplicationContext();
                alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                // AlarmManager.set replaces an earlier alarm with a matching PendingIntent. The
                // request code is the reminder id, so scheduling a reminder again moves its alarm
                // instead of adding a second one.
                alarmMgr.set(AlarmManager.RTC_WAKEUP, r.getTimeMillis(), createReminderPendingIntent(context, r));


                if (DebugFlags.isVerbose()) {
                    if (DebugFlags.isEnabled()) {
                        ReminderLogger.info("scheduleReminder id:" + r.getId().intValue() + " setting to timeMillis:" + r.getTimeMillis() + " which is date:" + new Date(r.getTimeMillis()) + " for reminder:" + r);
                    }
                }

                result = true;
            }else{
                if (DebugFlags.isEnabled()) {
                    ReminderLogger.warn("reminder not active but attempting to be scheduled");
                }
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);

            // Disables and saves first, then cancelReminder with disable true disables and saves
            // again, after cancelling the alarm and the geofence.
            r.disable(context);
            r.save();
            cancelReminder(context, r, true);
            result = false;
        }

        return result;
    }

    /**
     * Also ensures a ReminderFile record exists: when none is found, one is saved with the default
     * m4a path, so even cancelling can create a record. Errors in that step are logged and the
     * intent is still built.
     */
    public static PendingIntent createReminderPendingIntent(final Context context, final Reminder reminder) {
        ReminderLogger.info("init with c:" + context + " and r:" + reminder);

        try {
            String filePath;

            // A stored record is used as it is, even if its fileLocation is null.
            ReminderFile rem = ReminderFile.get(reminder);

            if (rem != null) {
                filePath = rem.fileLocation;
            } else {
                filePath = ReminderUtils.getRecordingPathWithExtension(reminder.getId(), "m4a");

                if (DebugFlags.isEnabled()) {
                    ReminderLogger.debug("saving reminderfile");
                }

                rem = new ReminderFile(reminder, filePath);
                rem.save();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }

        Intent alarmService = new Intent(context.getApplicationContext(), AlarmService.class);
        Bundle bundle = new Bundle();

        // The id is truncated with intValue, so ids above the int range wrap. audioFile is the
        // string form of getReminderFile.
        bundle.putInt("audioID", reminder.getId().intValue());
        bundle.putString("audioFile", reminder.getReminderFile().toString());

        alarmService.putExtras(bundle);

        // The request code is the reminder id and the flags are 0. An existing matching
        // PendingIntent is therefore returned with its original extras, and cancelReminder can
        // rebuild the same intent to cancel it.
        return PendingIntent.getService(context.getApplicationContext(), reminder.getId().intValue(), alarmService, 0);
    }

    /**
     * Rebuilds the reminder's service PendingIntent to cancel its alarm, then cancels the
     * geofence. Each step only prints its own failure, so the other still runs, and the result is
     * always true.
     */
    public static boolean cancelReminder(final Context context, final Reminder reminder, final boolean disable) {

        if (DebugFlags.isEnabled()) {
            ReminderLogger.debug("init with reminder:" + reminder);
        }

        //cancel the alarm
        try {
            context.getApplicationContext();
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            PendingIntent reminderPendingIntent = createReminderPendingIntent(context, reminder);

            alarmMgr.cancel(reminderPendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Geofences.cancelFence(context, reminder);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only with disable is the reminder marked disabled and saved; otherwise its stored state
        // is left as it was.
        if (disable) {
            reminder.disable(context);
            reminder.save();
        }

        return true;
    }

    /**
     * Returns false only when no reminder has that id; otherwise returns what cancelReminder
     * returns, which is true.
     */
    public static boolean cancelReminderById(final Context context, final Long id, final boolean disable) {
        final Reminder reminder = Reminder.getWithID(id);

        if (reminder == null) {
            return false;
        }

        return cancelReminder(context, reminder, disable);
    }

    /**
     * Sends an implicit broadcast carrying every ARWidgetListToday widget id. Any receiver
     * registered for the update action gets the ids.
     */
    public static void sendWidgetUpdateBroadcast(final Activity c) {
        if (DebugFlags.isEnabled()) {
            ReminderLogger.info("setting widget update broadcast");
        }


        Intent updateIntent = new Intent();
        int[] ids = AppWidgetManager.getInstance(c.getApplication())
                .getAppWidgetIds(new ComponentName(c.getApplication(), ARWidgetListToday.class));

        if (DebugFlags.isEnabled()) {
            ReminderLogger.info("widgetIds to update:" + ids);
        }

        if (DebugFlags.isEnabled()) {
            ReminderLogger.info("widgetIds to update textutils:" + Arrays.toString(ids));
        }
        // This is the same action the per-widget alarms in scheduleWidgetUpdate use.
        updateIntent.setAction("com.bravonor.audioreminderpro.widget.ACTION_UPDATE");

        updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);

        if (DebugFlags.isEnabled()) {
            ReminderLogger.info("done creating widget update intent:" + updateIntent);
        }
        c.sendBroadcast(updateIntent);
        if (DebugFlags.isEnabled()) {
            ReminderLogger.info("broadcast sent");
        }
    }

    /**
     * For each widget, cancels and then re-arms its repeating alarm, so repeated calls never stack
     * alarms and time becomes the new interval. With no widgets placed, nothing is scheduled.
     */
    public static void scheduleWidgetUpdates(final Context context, final long time) {
        if (DebugFlags.isEnabled()) {
            ReminderLogger.info("setting widget update broadcast");
        }

        final int[] ids = AppWidgetManager.getInstance(context.getApplicationContext())
                .getAppWidgetIds(new ComponentName(context.getApplicationContext(), ARWidgetListToday.class));

        if (DebugFlags.isEnabled()) {
            ReminderLogger.info("widgetIds to schedule:" + Arrays.toString(ids));
        }

        for (int id : ids) {
            cancelWidgetUpdate(context, id);
            scheduleWidgetUpdate(context, id, time);
        }

        if (DebugFlags.isEnabled()) {
            ReminderLogger.info("done scheduling");
        }
    }


    private static void scheduleWidgetUpdate(final Context context, final int id, final long time) {
        try{
            PendingIntent pendingUpdateIntent;


            Intent intent = new Intent(context, ARWidgetListToday.class);
            intent.setAction("com.bravonor.audioreminderpro.widget.ACTION_UPDATE");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            // The request code is the widget id, so each widget gets its own alarm.
            // cancelWidgetUpdate builds an identical intent and so matches it. RTC alarms don't
            // wake the device; they fire when it next wakes.
            pendingUpdateIntent = PendingIntent.getBroadcast(context, id, intent, 0);

            // repeat the widget update every interval, starting one interval from now
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + time, time, pendingUpdateIntent);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static void cancelWidgetUpdate(final Context context, final int id) {

        if (DebugFlags.isEnabled()) {
            ReminderLogger.info("cancelling list today widget update scheduler for context:" + context);
        }

        try{
            PendingIntent pendingUpdateIntent;

            Intent intent = new Intent(context, ARWidgetListToday.class);
            intent.setAction("com.bravonor.audioreminderpro.widget.ACTION_UPDATE");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            // PendingIntent matching compares action, component and request code, not extras, so
            // the widget id as request code is what targets one widget's alarm.
            pendingUpdateIntent = PendingIntent.getBroadcast(context, id, intent, 0);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingUpdateIntent);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Copies in 1 KB chunks and overwrites dst. An IOException, such as a missing source, is only
     * printed, and dst may be left partly written.
     */
    public static void copyFile(final String src, final String dst) {
        if (DebugFlags.isEnabled()) {
            ReminderLogger.info("init with src:" + src + " and dst:" + dst);
        }

        try {
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dst);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }





    /**
     * Locks the activity to its current orientation. On Froyo and newer the display rotation also
     * picks the reversed variant: portrait at ROTATION_90 or ROTATION_180 becomes reverse
     * portrait, and landscape at ROTATION_180 or ROTATION_270 becomes reverse landscape.
     */
    public static void lockOrientation(Resources res, Activity act) {
        try {
            switch (res.getConfiguration().orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                        act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        int rotation = act.getWindowManager().getDefaultDisplay().getRotation();
                        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_180) {
                            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        } else {
                            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    }
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                        act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        int rotation = act.getWindowManager().getDefaultDisplay().getRotation();
                        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
                            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        } else {
                            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        }
                    }
                    break;

                // An undefined or square orientation leaves the requested orientation unchanged.
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports landscape only when the configuration says so; anything else, including a failure,
     * is reported as portrait.
     */
    public static int getOrientation(Resources res) {

        try {
            switch (res.getConfiguration().orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    if (DebugFlags.isEnabled()) {
                        ReminderLogger.info("orientation portrait");
                    }
                    return Configuration.ORIENTATION_PORTRAIT;
                case Configuration.ORIENTATION_LANDSCAPE:
                    if (DebugFlags.isEnabled()) {
                        ReminderLogger.info("orientation landscape");
                    }
                    return Configuration.ORIENTATION_LANDSCAPE;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (DebugFlags.isEnabled()) {
            ReminderLogger.info("orientation failed");
        }
        // This portrait fallback also feeds shouldDisplayCompact, which then treats the screen as
        // portrait.
        return Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Undoes lockOrientation by handing the choice of orientation back to the system.
     */
    public static void unlockOrientation(Activity act) {
        try {
            act.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends an implicit broadcast with the refresh action and no extras; failures are only
     * printed.
     */
    public static void sendRefreshBroadcast(Context context) {
        if (DebugFlags.isEnabled()) {
            ReminderLogger.info("init");
        }
        try {
            context.sendBroadcast(new Intent("com.bravonor.audioreminderpro.actions.refresh"));
            if (DebugFlags.isEnabled()) {
                ReminderLogger.info("refresh broadcast sent");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Location reminders, type "l", are labelled with their first alarm location's name. A missing
     * location throws and gives "Location"; a null name gives "woops". Other reminders get a
     * relative label for r.time against now, with hour ranges on; if that fails, the label is
     * "Active" or "Completed" depending on r.active. A null titleStyle is passed as flags 0.
     */
    public static HeaderHolder getReminderTimeLabel(final Context c, final Reminder r,
                                                    @Nullable Integer titleStyle,
                                                    boolean showWeeks,
                                                    boolean showYears) {
        if (titleStyle == null) {
            titleStyle = 0;
        }
        HeaderHolder out;
        if (r.type.equals("l")) {
            try {
                if (r.alarmLocations().get(0).location.name != null) {
                    return new HeaderTitleHolder(r.alarmLocations().get(0).location.name);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
                return new HeaderTitleHolder("Location");
            }
            // Reached only when the first location exists but has a null name.
            out = new HeaderTitleHolder("woops");

        } else {
            try {
                out = ReminderUtils.getRelativeTimeLabel(r.time.getTime(), new Date().getTime(), titleStyle, c, showWeeks, showYears, true);
            } catch (Exception e) {
                e.getMessage();
                Crashlytics.getInstance().core.logException(e);
                // This fallback reflects only whether the reminder is active, not how far away its
                // time is.
                if (r.active) {
                    out = new HeaderTitleHolder("Active");
                } else {
                    out = new HeaderTitleHolder("Completed");
                }
            }
        }

        return out;
    }

    /**
     * Builds a label for the time between time and now, along with the range the label covers.
     */
    public static HeaderTimeHolder getRelativeTimeLabel(final long time, final long now, final int flags,
                                                        final Context context, final boolean showWeeks,
                                                        final boolean showYears, final boolean showHourRanges) {
        // Returns a display string plus the bounds of the bucket it came from, so callers can tell
        // which bucket each time falls in.
        final Resources res = context.getResources();
        // Equal times count as past. diff is absolute, so past and future use the same buckets and
        // differ only in the suffix.
        final boolean past = now >= time;
        final long diff = Math.abs(now - time);
        long rangeEnd = 0L;
        long rangeStart = 0L;
        Long minResolution = null;
        String label = null;

        // fixed labels for anything within an hour
        if (diff < 5 * DateUtils.MINUTE_IN_MILLIS) {
            // Each bucket records its own bounds as rangeStart and rangeEnd. For example, a diff of
            // 10 minutes gives the fifteen-minute label with range 5 to 15 minutes.
            label = res.getString(R.string.less_than_five_minutes);
            rangeEnd = 5 * DateUtils.MINUTE_IN_MILLIS;
            rangeStart = 0L;
        } else if (diff < 15 * DateUtils.MINUTE_IN_MILLIS) {
            label = res.getString(R.string.less_than_fifteen_minutes);
            rangeEnd = 15 * DateUtils.MINUTE_IN_MILLIS;
            rangeStart = 5 * DateUtils.MINUTE_IN_MILLIS;
        } else if (diff < 30 * DateUtils.MINUTE_IN_MILLIS) {
            label = res.getString(R.string.less_than_thirty_minutes);
            rangeEnd = 30 * DateUtils.MINUTE_IN_MILLIS;
            rangeStart = 15 * DateUtils.MINUTE_IN_MILLIS;
        } else if (diff < DateUtils.HOUR_IN_MILLIS) {
            label = res.getString(R.string.less_than_one_hour);
            rangeEnd = DateUtils.HOUR_IN_MILLIS;
            rangeStart = 30 * DateUtils.MINUTE_IN_MILLIS;
        }

        // With showHourRanges and a diff of 24 hours or more, nothing is set here and the day/week/year block below
        // decides. Without showHourRanges, a diff under a day gets no label, only hour resolution
        // for DateUtils, with range 1 to 24 hours.
        if (showHourRanges && label == null) {
            if (diff < 6 * DateUtils.HOUR_IN_MILLIS) {
                label = res.getString(R.string.between_one_and_six_hours);
                rangeEnd = 6 * DateUtils.HOUR_IN_MILLIS;
                rangeStart = DateUtils.HOUR_IN_MILLIS;
            } else if (diff < DateUtils.DAY_IN_MILLIS) {
                if (diff < 12 * DateUtils.HOUR_IN_MILLIS) {
                    label = res.getString(R.string.between_six_and_twelve_hours);
                    rangeEnd = 12 * DateUtils.HOUR_IN_MILLIS;
                    rangeStart = 6 * DateUtils.HOUR_IN_MILLIS;
                } else {
                    label = res.getString(R.string.between_twelve_and_twenty_four_hours);
                    rangeEnd = DateUtils.DAY_IN_MILLIS;
                    rangeStart = 12 * DateUtils.HOUR_IN_MILLIS;
                }
            }
        } else if (label == null && diff < DateUtils.DAY_IN_MILLIS) {
            // within a day: relative text in hours
            minResolution = DateUtils.HOUR_IN_MILLIS;
            rangeEnd = DateUtils.DAY_IN_MILLIS;
            rangeStart = DateUtils.HOUR_IN_MILLIS;
        }

        // The "ago" suffix goes only on fixed labels in the past. It runs before the past and
        // future labels below are chosen, so those never get it, and text from DateUtils carries
        // its own wording.
        if (label != null && past) {
            label = label + " " + res.getString(R.string.ago);
        }

        // A year here is 52 weeks (364 days). Weeks are used only when showWeeks is set, then
        // years only when showYears is set; otherwise a fixed past or future label is used. For
        // example, a diff of 400 days in the past with both flags off gives the past string with
        // range one year to one year and one hour.
        if (minResolution == null && label == null) {
            // By this point diff is at least one day, since every shorter diff got either a label
            // or hour resolution above. For example, 3 days gives day resolution with range 1 day
            // to 1 week.
            if (diff < DateUtils.WEEK_IN_MILLIS) {
                minResolution = DateUtils.DAY_IN_MILLIS;
                rangeStart = DateUtils.DAY_IN_MILLIS;
                rangeEnd = DateUtils.WEEK_IN_MILLIS;
            } else if (diff < DateUtils.YEAR_IN_MILLIS && showWeeks) {
                minResolution = DateUtils.WEEK_IN_MILLIS;
                rangeStart = DateUtils.WEEK_IN_MILLIS;
                rangeEnd = DateUtils.YEAR_IN_MILLIS;
            } else if (showYears) {
                minResolution = DateUtils.YEAR_IN_MILLIS;
                rangeStart = DateUtils.YEAR_IN_MILLIS;
                rangeEnd = DateUtils.YEAR_IN_MILLIS + DateUtils.HOUR_IN_MILLIS;
            } else if (past) {
                label = res.getString(R.string.past);
                rangeStart = DateUtils.YEAR_IN_MILLIS;
                rangeEnd = DateUtils.YEAR_IN_MILLIS + DateUtils.HOUR_IN_MILLIS;
            } else {
                label = res.getString(R.string.future);
                rangeStart = DateUtils.YEAR_IN_MILLIS;
                rangeEnd = DateUtils.YEAR_IN_MILLIS + DateUtils.HOUR_IN_MILLIS;
            }
        }

        // minResolution is never null when label is null: each path that leaves label unset
        // assigns a resolution, so the unboxing here can't fail.
        final String text = label == null
                ? DateUtils.getRelativeTimeSpanString(time, now, minResolution, flags).toString()
                : label;
        // The holder takes the end of the range before the start.
        return new HeaderTimeHolder(text, rangeEnd, rangeStart);
    }

    /**
     * Uses the default locale's number format, so 1234567 becomes "1,234,567" in an English
     * locale. A non-Number argument throws IllegalArgumentException.
     */
    public static String formatNumber(final Object obj) {
        return NumberFormat.getInstance().format(obj);
    }

    public static String formatLong(final long i) {
        return NumberFormat.getInstance().format(i);
    }

    /**
     * Each entry is parsed as an Integer and formatted with grouping. A non-numeric entry stops
     * the loop, leaving that entry and all later ones null; an empty array returns empty.
     */
    public static String[] formatNumbers(final String[] digitList) {

        String[] out = new String[digitList.length];

        try {
            if (DebugFlags.isEnabled()) {
                ReminderLogger.info("init with stringArray:" + digitList + " [0]:" + digitList[0]);
            }

            int index = 0;
            for (String digs : digitList) {
                // Indexes digitList directly; digs holds the same value.
                out[index] = formatNumber(Integer.valueOf(digitList[index]));
                index++;
            }
            if (DebugFlags.isEnabled()) {
                ReminderLogger.info("returning with out:" + out + " [0]:" + out[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * True for a normal call (MODE_IN_CALL) or VoIP-style communication (MODE_IN_COMMUNICATION);
     * other audio modes, such as ringtone, give false.
     */
    public static boolean isPhoneInCall(Context context) {
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getMode() == AudioManager.MODE_IN_CALL
                ? true
                : audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION
                ? true
                : false;
    }

    /**
     * A null name means the database name from resources. "ALL" copies the whole databases folder
     * into AudioReminder/databases/. Any other name copies that one file to
     * AudioReminder/backupname.db, overwriting the previous backup whichever database it came
     * from.
     */
    public static void backupDatabase(Context context,
                                      String dbNameIn) {
        final String dbName;
        if (dbNameIn == null) dbName = context.getString(R.string.audio_reminder_database_name);
        else dbName = dbNameIn;
        // the backup is best effort, failures are ignored
        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();
            FileChannel source = null;
            FileChannel destination = null;
            String currentDBPath;
            String backupDBPath;
            // Without write access to external storage, the method returns before touching
            // anything.
            if (!sd.canWrite()) return;
            if (dbName.equals("ALL")) {
                if (DebugFlags.isEnabled()) {
                    ReminderLogger.warn("backing up all databases");
                }
                // The doubled slashes are harmless because java.io.File collapses repeated
                // separators.
                currentDBPath = "//data//" + context.getPackageName() + "//databases";
                File dir = new File(data, currentDBPath);

                backupDBPath = "AudioReminder/" + "databases/";

                File backupDB = new File(sd, backupDBPath);
                if (DebugFlags.isEnabled()) {
                    ReminderLogger.info("checking for backupDB:" + backupDB);
                }
                if (!backupDB.exists()) {
                    ReminderLogger.info("does not exist. making dirs");
                    boolean success = backupDB.mkdirs();
                    ReminderLogger.info("madeBackupDir:" + success);

                } else {
                    ReminderLogger.info("backupDB exists:" + backupDB);
                }
                if (DebugFlags.isEnabled()) {
                    ReminderLogger.info("backupDB exists:" + backupDB.exists() + " isDirectory:" + backupDB.isDirectory());
                }

                try {
                    copyRecursively(dir, backupDB);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            } else {
                if (DebugFlags.isEnabled()) {
                    ReminderLogger.warn("backing up database:" + dbName);
                }

                currentDBPath = "//data//" + context.getPackageName() + "//databases//" + dbName;
                // Only the source depends on dbName; every single-database backup shares this one
                // target name.
                backupDBPath = "AudioReminder/" + "backupname.db";
            }
            File currentDB = new File(data, currentDBPath);
            File backupDB = new File(sd, backupDBPath);
            if (currentDB.exists()) {
                try {
                    source = new FileInputStream(currentDB).getChannel();
                    destination = new FileOutputStream(backupDB).getChannel();
                    destination.transferFrom(source, 0, source.size());
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The channels are closed in finally; an exception from close falls into the
                    // outer catch, which ignores it.
                    if (source != null) source.close();
                    if (destination != null) destination.close();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Walks the tree depth first: each target directory is created before its children are copied,
     * and files are streamed in 1 KB chunks, overwriting any existing target.
     */
    public static void copyRecursively(
            final File sourceLocation, final File targetLocation)
            throws IOException {
        if (DebugFlags.isEnabled()) {
            ReminderLogger.info("copying from sourceLocation:" + sourceLocation + " to targetLocation:" + targetLocation);
        }
        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
                // mkdir creates only the last path element, so the target's parent must already
                // exist, as backupDatabase ensures with mkdirs.
                targetLocation.mkdir();
            }

            String[] children = sourceLocation.list();
            for (int i = 0; i < sourceLocation.listFiles().length; i++) {
                copyRecursively(new File(sourceLocation, children[i]),
                        new File(targetLocation, children[i]));
            }
        } else {
            InputStream in = new FileInputStream(sourceLocation);
            OutputStream out = new FileOutputStream(targetLocation);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        }
    }

    public static boolean isEnglish(Context context) {
        final java.util.Locale locale = Resources.getSystem().getConfiguration().locale;
        final String lang = locale.getLanguage();

        if (DebugFlags.isEnabled()) {
            ReminderLogger.info("isEnglish:" + lang);
        }

        return true;
    }

    /**
     * Reads the locale from the context's resources, not the system resources.
     */
    public static boolean isRightToLeft(Context context) {
        final Locale locale = context.getResources().getConfiguration().locale;
        boolean result = isLocaleRtl(locale);

        if (DebugFlags.isEnabled()) {
            ReminderLogger.info("isRTL:" + result);
        }

        return result;
    }

    public static boolean isLocaleRtl(Locale locale) {
        if (DebugFlags.isEnabled()) {
            ReminderLogger.info("init with locale:" + locale);
        }

        // Decides by the bidi direction of the first character of the locale's display name, which
        // is rendered in the default locale. Arabic rendered in an Arabic default locale starts
        // with an Arabic letter and gives true; rendered in English it reads "Arabic" and gives
        // false. An empty display name, as for the root locale, makes charAt throw.
        final String test = locale.getDisplayName();
        final char firstChar = test.charAt(0);
        final byte directionality = Character.getDirectionality(firstChar);
        boolean result = false;
        switch (directionality) {
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                result = true;
                break;
        }
        return result;
    }

    /**
     * Only logs, and only when screen debugging is on: first the size class, then the density
     * bucket. Each part catches its own failure.
     */
    public static void logScreenInfo(final Activity c) {

        if (DebugFlags.isScreenDebug()) {
            try {

                // The mask keeps only the size bits of screenLayout.
                switch (c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
                    case Configuration.SCREENLAYOUT_SIZE_LARGE:
                        if (DebugFlags.isEnabled()) {
                            ReminderLogger.info("large screen");
                        }
                        break;
                    case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                        if (DebugFlags.isEnabled()) {
                            ReminderLogger.info("Normal sized screen");
                        }
                        break;
                    case Configuration.SCREENLAYOUT_SIZE_SMALL:
                        if (DebugFlags.isEnabled()) {
                            ReminderLogger.info("Small sized screen");
                        }
                        break;
                    case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                        if (DebugFlags.isEnabled()) {
                            ReminderLogger.info("x-large sized screen");
                        }
                        break;
                    case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
                        if (DebugFlags.isEnabled()) {
                            ReminderLogger.info("undefined sized screen");
                        }
                        break;
                    default:
                        if (DebugFlags.isEnabled()) {
                            ReminderLogger.info("Screen size is neither large, normal or small");
                        }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                // Reads the metrics of the activity's default display into a fresh DisplayMetrics.
                DisplayMetrics metrics = new DisplayMetrics();
                c.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int density = metrics.densityDpi;
                if (density == DisplayMetrics.DENSITY_HIGH) {
                    if (DebugFlags.isEnabled()) {
                        ReminderLogger.info("DENSITY_HIGH... Density is " + String.valueOf(density));
                    }
                } else if (density == DisplayMetrics.DENSITY_LOW) {
                    if (DebugFlags.isEnabled()) {
                        ReminderLogger.info("DENSITY_LOW... Density is " + String.valueOf(density));
                    }
                } else if (density == DisplayMetrics.DENSITY_XHIGH) {
                    if (DebugFlags.isEnabled()) {
                        ReminderLogger.info("DENSITY_XHgigh... Density is " + String.valueOf(density));
                    }
                } else if (density == DisplayMetrics.DENSITY_XXHIGH) {
                    if (DebugFlags.isEnabled()) {
                        ReminderLogger.info("DENSITY_XXHigh... Density is " + String.valueOf(density));
                    }
                } else if (density == DisplayMetrics.DENSITY_MEDIUM) {
                    if (DebugFlags.isEnabled()) {
                        ReminderLogger.info("DENSITY_MEDIUM... Density is " + String.valueOf(density));
                    }
                } else if (density == DisplayMetrics.DENSITY_XXXHIGH) {
                    if (DebugFlags.isEnabled()) {
                        ReminderLogger.info("DENSITY_XXXHight... Density is " + String.valueOf(density));
                    }
                } else {
                    if (DebugFlags.isEnabled()) {
                        ReminderLogger.info("Density is neither HIGH, MEDIUM OR LOW.  Density is " + String.valueOf(density));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the display's densityDpi, or 0 if reading the metrics fails. The density logging
     * below happens only when screen debugging is on.
     */
    public static int getDensityDpi(final Context c) {
        //density
        int metrics = 0;
        try {


            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);

            metrics = displayMetrics.densityDpi;
            if (DebugFlags.isScreenDebug()) {

                if (metrics == DisplayMetrics.DENSITY_HIGH) {
                    if (DebugFlags.isEnabled()) {
                        ReminderLogger.info("DENSITY_HIGH... Density is " + String.valueOf(metrics));
                    }
                } else if (metrics == DisplayMetrics.DENSITY_XHIGH) {
                    if (DebugFlags.isEnabled()) {
                        ReminderLogger.info("DENSITY_XHgigh... Density is " + String.valueOf(metrics));
                    }
                } else if (metrics == DisplayMetrics.DENSITY_XXHIGH) {
                    if (DebugFlags.isEnabled()) {
                        ReminderLogger.info("DENSITY_XXHigh... Density is " + String.valueOf(metrics));
                    }
                } else if (metrics == DisplayMetrics.DENSITY_MEDIUM) {
                    if (DebugFlags.isEnabled()) {
                        ReminderLogger.info("DENSITY_MEDIUM... Density is " + String.valueOf(metrics));
                    }
                } else if (metrics == DisplayMetrics.DENSITY_XXXHIGH) {
                    if (DebugFlags.isEnabled()) {
                        ReminderLogger.info("DENSITY_XXXHight... Density is " + String.valueOf(metrics));
                    }
                } else if (metrics == DisplayMetrics.DENSITY_LOW) {
                    if (DebugFlags.isEnabled()) {
                        ReminderLogger.info("DENSITY_LOW... Density is " + String.valueOf(metrics));
                    }
                } else {
                    if (DebugFlags.isEnabled()) {
                        ReminderLogger.info("Density is neither HIGH, MEDIUM OR LOW.  Density is " + String.valueOf(metrics));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return metrics;

    }

    /**
     * Returns the masked size constant; an unrecognised value or a failure gives
     * SCREENLAYOUT_SIZE_UNDEFINED.
     */
    public static int getScreenSizeCategory(Resources res) {
        if (DebugFlags.isEnabled()) {
            ReminderLogger.info("init");
        }

        try {
            if ((res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                    == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                if (DebugFlags.isEnabled()) {
                    ReminderLogger.info("Normal sized screen");
                }
                return Configuration.SCREENLAYOUT_SIZE_NORMAL;
            } else if ((res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                    == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                if (DebugFlags.isEnabled()) {
                    ReminderLogger.info("large screen");
                }
                return Configuration.SCREENLAYOUT_SIZE_LARGE;
            } else if ((res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                    == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                if (DebugFlags.isEnabled()) {
                    ReminderLogger.info("x-large sized screen");
                }
                return Configuration.SCREENLAYOUT_SIZE_XLARGE;
            } else if ((res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                    == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                if (DebugFlags.isEnabled()) {
                    ReminderLogger.info("Small sized screen");
                }
                return Configuration.SCREENLAYOUT_SIZE_SMALL;
            } else if ((res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                    == Configuration.SCREENLAYOUT_SIZE_UNDEFINED) {
                if (DebugFlags.isEnabled()) {
                    ReminderLogger.info("undefined sized screen");
                }
                return Configuration.SCREENLAYOUT_SIZE_UNDEFINED;
            } else {
                if (DebugFlags.isEnabled()) {
                    ReminderLogger.info("Screen size is neither large, normal or small");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return Configuration.SCREENLAYOUT_SIZE_UNDEFINED;
    }

    /**
     * Expanding always means compact, and large or x-large screens never are. Smaller screens are
     * compact in portrait, or in landscape when density is at most DENSITY_HIGH (240 dpi). A
     * normal phone in landscape at 320 dpi therefore gives false.
     */
    public static boolean shouldDisplayCompact(final boolean expanding, final Context context) {
        if (DebugFlags.isEnabled()) {
            ReminderLogger.info("expanding:" + expanding);
        }
        if (expanding) {
            if (DebugFlags.isEnabled()) {
                ReminderLogger.info("expanding so returning true");
            }
            return true;
        } else {
            final int sizeCategory = getScreenSizeCategory(context.getResources());
            final int orientation = getOrientation(context.getResources());
            if (DebugFlags.isEnabled()) {
                ReminderLogger.info("size:" + sizeCategory + " orientation:" + orientation);
            }
            //xlarge or large
            if ((sizeCategory == Configuration.SCREENLAYOUT_SIZE_LARGE) || (sizeCategory == Configuration.SCREENLAYOUT_SIZE_XLARGE)) {
                if (DebugFlags.isEnabled()) {
                    ReminderLogger.info("size large or xlarge");
                }
                return false;
            } else {
                if (DebugFlags.isEnabled()) {
                    ReminderLogger.info("size smaller than large");
                }
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (DebugFlags.isEnabled()) {
                        ReminderLogger.info("orientation portrait returning");
                    }
                    return true;

                } else {
                    // A failed density read returns 0, which passes the DENSITY_HIGH test and
                    // gives compact.
                    final int res = getDensityDpi(context);
                    if (DebugFlags.isEnabled()) {
                        ReminderLogger.info("res:" + res);
                    }
                    if (res <= DisplayMetrics.DENSITY_HIGH) {
                        if (DebugFlags.isEnabled()) {
                            ReminderLogger.info("res:" + res + " lower than DENSITY_HIGH:" + DisplayMetrics.DENSITY_HIGH);
                        }
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }

    }

    /**
     * Plain int codes returned by getNetworkType: 0 none, 1 Wi-Fi, 2 mobile.
     */
    public static class NetworkType {
        public static int WIFI = 1;
        public static int MOBILE = 2;
        public static int NONE = 0;

        /**
         * Only Wi-Fi and mobile active networks are told apart; no active network and every other
         * type, such as Ethernet, give NONE.
         */
        public static int getNetworkType(final Context c) {
            ConnectivityManager connectivityManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            int out = NONE;

            if (networkInfo != null) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    out = WIFI;
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    out = MOBILE;
                }
            }

            return out;

        }
    }


    /**
     * Strips the {braces} in a string {like this}.
     */
    public static String stripBraces(final String in) {
        // Each brace group and the whitespace around it becomes one space, with no trimming: "Call
        // {x} now" gives "Call now", while "{a}b" gives " b". Null passes through as null.
        return in == null ? null : in.replaceAll("\\s*\\{[^\\}]*\\}\\s*", " ");
    }

    /**
     * Zips a list of keys and a list of values to a Map.
     * <p/>
     * Eg:
     * ks = {'a', 'b', 'c'}
     * vs = {1, 2, 3}
     * returns: {'a' : 1, 'b' : 2, 'c' : 3}
     *
     * @param ks The list of keys.
     * @param vs The list of values.
     * @return A Map with keys ks and values vs.
     */
    public static <K, V> Map<K, V> zipToMap(K[] ks, V[] vs) {
        // Iterates over ks.length: a shorter vs throws ArrayIndexOutOfBoundsException, extra
        // values are ignored, and a repeated key keeps its last value.
        final Map<K, V> map = new HashMap<K, V>();

        for (int i = 0; i < ks.length; ++i) {
            map.put(ks[i], vs[i]);
        }

        return map;
    }


    /**
     * Text that is empty or only whitespace counts as empty.
     */
    public static boolean isEditTextEmpty(final EditText editText) {

        boolean result = false;

        if ((editText.getText() == null) || (editText.getText().toString().trim().length() < 1) || (editText.getText().toString().isEmpty())) {
            result = true;
            if (DebugFlags.isEnabled()) {
                ReminderLogger.debug("et is empty");
            }
        }
        return result;
    }

    /**
     * Recursively clears background drawable callbacks and then removes the children, so use it
     * only on views being discarded. AdapterView is skipped because its removeAllViews throws
     * UnsupportedOperationException.
     */
    public static void recycleView(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        // Children are recycled before removeAllViews detaches them.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                recycleView(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    public static boolean isLollipopOrNewer() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Assumes the package exists and returns false only when the package manager throws
     * NameNotFoundException.
     */
    public static boolean isPackageInstalled(final Context context, final String packageName) {
        boolean packageExists = true;
        PackageManager pm = context.getApplicationContext().getPackageManager();
        //expected format is "com.package.name"
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            packageExists = false;
        }
        return packageExists;
    }

    /**
     * Clears the notification for a reminder
     */
    public static void cancelNotification(Context context, Reminder reminder) {
        // Cancels the notification whose id is the reminder id cast to int; a null reminder is
        // ignored.
        if (reminder != null) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(reminder.getId().intValue());
        }
    }

    /**
     * Returns the extension with its leading dot, in lower case, or null when there is no dot. For
     * "a/b/song.MP3?x=1", the query is dropped and ".mp3" comes back. Unlike getFileExtension, the
     * dot is kept.
     */
    public static String getUrlExtension(String url) {
        /** Remove Query Params */
        if(url.indexOf("?") > -1) {
            url = url.substring(0, url.indexOf("?"));
        }

        /**
         * Get the last portion of the URL so that we will get the title portion of the URL only. This will
         * prevent the incorrect extension for dots that may be found in the query portion of the URL
         */
        String extension;
        if(url.lastIndexOf(".") == -1) {
            extension = null;
        } else {
            // The last dot may fall in the host name: "host.name/dir/" gives ".name/dir/", which
            // the slash cut below reduces to ".name".
            extension = url.substring(url.lastIndexOf("."));
            /** Remove trailing '%' characters */
            if(extension.indexOf("%") > -1) {
                extension = extension.substring(0, extension.indexOf("%"));
            }
            /** Remove trailing '/' characters */
            if(extension.indexOf("/") > -1) {
                extension = extension.substring(0, extension.indexOf("/"));
            }
            extension = extension.toLowerCase();
        }

        return extension;
    }

    /**
     * Posts a refresh event on the default EventBus only when something subscribes to
     * ARFragmentEvent; otherwise it only logs. The init log needs both the trace and debug flags.
     */
    public static void postFragmentRefreshEvent() {
        if(DebugFlags.isTraceEnabled())
            if (DebugFlags.isEnabled()) {
                ReminderLogger.info("init");
            }
        if(EventBus.getDefault().hasSubscriberForEvent(ARFragmentEvent.class)) {
            EventBus.getDefault().post(new ARFragmentEvent(ARFragmentEvent.ACTION_REFRESH));
        }else{
            if(DebugFlags.isEnabled()) {
                ReminderLogger.info("no subscriber for event ARFragmentEvent");
            }
        }
    }

    public static View.OnClickListener createAppSettingsListener(final Activity activity){
        if (DebugFlags.isEnabled()) {
            ReminderLogger.info("init with activity:"+activity);
        }
        return new AppSettingsListener(activity);
    }

    /**
     * Opens this app's details page in system settings. FLAG_ACTIVITY_NEW_TASK starts it as its
     * own task, and failures are logged to Crashlytics.
     */
    private static class AppSettingsListener implements View.OnClickListener {

        private final Activity activity;

        public AppSettingsListener(final Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            try {

                // The settings page is addressed with a "package:" URI built from the activity's
                // package name.
                Intent appSettingsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                appSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(appSettingsIntent);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.getInstance().core.logException(e);
            }
        }
    }

    /**
     * Maps each known permission to its explanation string; any other permission gets the generic
     * permission error string.
     */
    public static String getPermissionRationale(final String permission, final Resources res) {

        String rationale;

        if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
            rationale = res.getString(R.string.recording_permission_required_to_create_audio_reminders);
        } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            rationale = res.getString(R.string.storage_write_permission_required_to_create_audio_reminders);
        } else if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            rationale = res.getString(R.string.storage_read_permission_required_to_access_audio_reminders);
        } else if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            rationale = res.getString(R.string.permissions_location_required_for_location_based_reminders);
        } else if (permission.equals(Manifest.permission.READ_CONTACTS)) {
            rationale = res.getString(R.string.contacts_permission_required_to_search_for_contacts_address);
        } else if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
            rationale = res.getString(R.string.permissions_read_phone_state_needed_to_keep_reminders_from_playing_while_on_a_phone_call);
        } else {
            rationale = res.getString(R.string.permission_error);
        }

        return rationale;
    }

    /**
     * Lists the raw permission names marked never-ask-again after the prefix. The snackbar's
     * action opens the app settings, the only place such permissions can then be granted.
     */
    public static void showPermanentlyDeniedSnackbar(final Activity activity, final ViewGroup layout, final List<DeniedPermission> deniedPermissionList, final Resources res) {

        final StringBuilder sb = new StringBuilder();

        final String prefix = res.getString(R.string.never_show_again_for_colon);
        sb.append(prefix);

        for (final DeniedPermission permission : deniedPermissionList) {
            if (permission.isNeverAskAgainChecked()) {
                sb.append(permission.getPermission());
                sb.append(" ");
            }
        }

        // Nothing was added after the prefix when no permission is marked never-ask-again.
        if( sb.length() == prefix.length()) return;

        // The action label comes from the permissions string; clicking runs an AppSettingsListener
        // for this activity.
        final Snackbar snackbar = Snackbar.make(layout, sb.toString(), Snackbar.LENGTH_LONG)
                .setAction(res.getString(R.string.permissions), ReminderUtils.createAppSettingsListener(activity));

        snackbar.show();
    }

    /**
     * Writes one rationale per line, in list order; a repeated permission is explained again. OK
     * retries the request and Cancel only logs, so the request is not retried after a cancel.
     */
    public static void showPermissionRationaleDialog(final Activity activity, final List<String> permissionList, final RuntimePermissionRequest request, final Resources res) {

        final StringBuilder builder = new StringBuilder(permissionList.size() * 2);

        for (String permission : permissionList) {
            builder.append(getPermissionRationale(permission, res))
                    .append("\n");
        }

        if (DebugFlags.isEnabled()) {
            ReminderLogger.info("checking dialog showing:" + (permissionDialog != null ? permissionDialog.isShowing() : "null"));
        }
        // Only one dialog is kept on screen: one still showing from an earlier call is dismissed
        // before the new one is created.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            if (DebugFlags.isEnabled()) {
                ReminderLogger.info("dismissing dialog");
            }
            permissionDialog.dismiss();
        }
        // The new dialog replaces the stored one even if the old dialog was already closed.
        permissionDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_required)
                .setMessage(builder.toString())
                .setPositiveButton(R.string.ok, new RetryListener(request))
                .setNegativeButton(R.string.cancel, new CancelListener(permissionList, request))
                .create();
        if (DebugFlags.isEnabled()) {
            ReminderLogger.info("showing dialog:" + permissionDialog);
        }
        permissionDialog.show();
    }

    /**
     * Holds the list and request only for the log line; clicking does not retry the request.
     */
    private static class CancelListener implements DialogInterface.OnClickListener {

        private final List<String> permissionList;
        private final RuntimePermissionRequest permissionRequest;

        public CancelListener(final List<String> permissionList, RuntimePermissionRequest permissionRequest) {
            this.permissionList = permissionList;
            this.permissionRequest = permissionRequest;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (DebugFlags.isEnabled()) {
                ReminderLogger.info("cancel clicked permissionList:" + permissionList + " permissionRequest:" + permissionRequest);
            }
        }
    }

    /**
     * Holds the pending permission request so the OK button can ask for it again.
     */
    private static class RetryListener implements DialogInterface.OnClickListener {

        private final RuntimePermissionRequest request;

        public RetryListener(RuntimePermissionRequest request) {
            this.request = request;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ReminderLogger.info("positive permission retry with which:" + which);
            // retry on the held request asks for the same permissions again.
            request.retry();
        }
    }

    /**
     * Null-safe: a null path is false.
     */
    public static boolean fileExists(final String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Null and whitespace-only strings are both empty.
     */
    public static boolean isNullOrEmpty(final String text) {
        return text == null || text.trim().isEmpty();
    }

    /** "{key=value, ...}" for logging; "null" for no bundle. */
    public static String bundleToString(final Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        final StringBuilder sb = new StringBuilder("{");
        for (final String key : bundle.keySet()) {
            // sb.length() > 1 means an entry has already been written, so separators appear only
            // between entries; for example {a=1, b=x}. The order follows the bundle's keySet.
            sb.append(sb.length() > 1 ? ", " : "").append(key).append('=').append(bundle.get(key));
        }
        return sb.append('}').toString();
    }

    /**
     * Formats in the default locale, with a medium date and a short time.
     */
    public static String formatDateTime(final long millis) {
        return java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM, java.text.DateFormat.SHORT)
                .format(new Date(millis));
    }

    /** Shows a message from an activity, short or long. */
    public static void showActivityMessage(final Activity activity, final String message, final boolean isShort) {
        // isShort picks LENGTH_SHORT, otherwise LENGTH_LONG.
        showActivitySnackbar(activity, message, isShort ? com.nispok.snackbar.Snackbar.SnackbarDuration.LENGTH_SHORT
                : com.nispok.snackbar.Snackbar.SnackbarDuration.LENGTH_LONG);
    }

    /**
     * Whether a new location fix is better than the current one: a fix two minutes newer wins, one two
     * minutes older loses; otherwise the more accurate wins, or a newer one no less accurate, or a
     * newer one from the same provider that is not much less accurate.
     */
    public static boolean isBetterLocation(final Location location, final Location currentBestLocation) {
        if (currentBestLocation == null) {
            return true;
        }
        final long twoMinutes = 2 * 60 * 1000;
        // A delta of exactly two minutes matches neither branch and goes on to the accuracy
        // checks.
        final long timeDelta = location.getTime() - currentBestLocation.getTime();
        if (timeDelta > twoMinutes) {
            return true;
        } else if (timeDelta < -twoMinutes) {
            return false;
        }
        // Accuracy is in metres and the difference is truncated to int, so a new fix 0.6 m less
        // accurate counts as equal.
        final int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        final boolean sameProvider = location.getProvider() == null ? currentBestLocation.getProvider() == null
                : location.getProvider().equals(currentBestLocation.getProvider());
        // Traced: a fix 30 s newer, 50 m less accurate, from the same provider, gives true; at 300
        // m less accurate it gives false. Two null providers count as the same provider.
        return accuracyDelta < 0 || (timeDelta > 0 && accuracyDelta == 0)
                || (timeDelta > 0 && accuracyDelta <= 200 && sameProvider);
    }
}
