/*
 * Registers the app's data with Android's key/value backup when the agent is created: a series of
 * shared-preferences files, three database files and the direct entries of two folders, each under
 * its own helper key. Database and folder entries go through FileBackupHelper, which names files
 * relative to the app's files folder, so every absolute path is first rewritten by relative().
 * Folders with more than 512 entries are split across several helpers, and an exception while
 * listing a folder is logged and that folder is skipped.
 */
package com.bravonor.audioreminderpro.utils;

import android.app.backup.BackupAgentHelper;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.Environment;

import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.g.DebugConfig.DebugFlags;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class ARBackupAgent extends BackupAgentHelper {
    // Allocate a helper and add it to the backup agent
    @Override
    public void onCreate() {
        // Each addHelper key labels that helper's data in the backup, and on restore the data
        // stored under a key is handed to the helper registered under the same key.
        String settingsName = "AudioReminderPrefs";
        SharedPreferencesBackupHelper settings = new SharedPreferencesBackupHelper(this, settingsName);
        addHelper("settings", settings);

        String defaultValuesName = "_has_set_default_values";
        SharedPreferencesBackupHelper defaultValues = new SharedPreferencesBackupHelper(this, defaultValuesName);
        addHelper("has_set_default_values", defaultValues);

        String prefsName = "AudioReminderPrefs";
        SharedPreferencesBackupHelper prefsKey = new SharedPreferencesBackupHelper(this, prefsName);
        addHelper(prefsName, prefsKey);

        String admobName = "admob";
        SharedPreferencesBackupHelper admobKey = new SharedPreferencesBackupHelper(this, admobName);
        addHelper("admob", admobKey);

        // The package name plus "_preferences" is the file name Android uses for an app's default
        // shared preferences.
        String packageName= getPackageName();
        String twitterName = packageName + "_preferences";
        SharedPreferencesBackupHelper twitter = new SharedPreferencesBackupHelper(this, twitterName);
        addHelper(twitterName, twitter);

        String crashlyticsApiKey = "com.crashlytics.prefs";
        SharedPreferencesBackupHelper crashlytics = new SharedPreferencesBackupHelper(this, crashlyticsApiKey);
        addHelper(crashlyticsApiKey, crashlytics);

        //ANSWERS
        String core = "com.crashlytics.sdk.android_answers_settings";
        SharedPreferencesBackupHelper crashlyticsCore = new SharedPreferencesBackupHelper(this, core);
        addHelper(core, crashlyticsCore);

        //GOOGLE ANALYTICS
        String gaName = "com.google.android.gms.analytics.prefs";
        SharedPreferencesBackupHelper GAkey = new SharedPreferencesBackupHelper(this, gaName);
        addHelper(gaName, GAkey);

        String measurementPrefs = "com.google.android.gms.measurement.prefs";
        SharedPreferencesBackupHelper mKey = new SharedPreferencesBackupHelper(this, measurementPrefs);
        addHelper(measurementPrefs, mKey);

        //INSTABUG
        String InstabugName = "instabug";
        SharedPreferencesBackupHelper InstabugKey = new SharedPreferencesBackupHelper(this, InstabugName);
        addHelper(InstabugName, InstabugKey);

        //FABRIC
        String fabricName =  "io.fabric.sdk.android_fabric_io.fabric.sdk.android.Onboarding";
        SharedPreferencesBackupHelper fabricKey = new SharedPreferencesBackupHelper(this, fabricName);
        addHelper(fabricName, fabricKey);

        //TWITTER
        String twitterAdvertisingName = "TwitterAdvertisingInfoPreferences";
        SharedPreferencesBackupHelper TwitterAdvertisingInfoPreferences = new SharedPreferencesBackupHelper(this, twitterAdvertisingName);
        addHelper(twitterAdvertisingName, TwitterAdvertisingInfoPreferences);

        //WEBVIEW
        String webVewChromiumName = "WebViewChromiumPrefs";
        SharedPreferencesBackupHelper WebViewChromiumPrefs = new SharedPreferencesBackupHelper(this, webVewChromiumName);
        addHelper(webVewChromiumName, WebViewChromiumPrefs);

        //BACKUP "DATABASES" WITH FILE HELPERS
        String dbName = getString(R.string.audio_reminder_database_name);
        addDatabaseHelper(dbName);

        //INSTABUG DATABASE
        String instabugdb = "instabugdb";
        addDatabaseHelper(instabugdb);

        //ANALYTICSDB
        String analyticsdb = "google_analytics_v4.db";
        addDatabaseHelper(analyticsdb);

        // A folder in shared external storage; if it is not a directory when this runs,
        // addFolderHelper registers a single-file helper for the path instead.
        File dir = new File(Environment.getExternalStorageDirectory(), "AudioReminder");
        addFolderHelper(dir.getAbsolutePath());

        File fapidir = new File(Environment.getDataDirectory(), ".Fabric");
        addFolderHelper(fapidir.getAbsolutePath());
    }

    /**
     * The database file that the app opens under this name. The helper key is the bare database
     * name, so two databases with the same name would clash.
     */
    private void addDatabaseHelper(String DbName){
        Environment.getExternalStorageDirectory();
        File file;
        if(DebugFlags.isDebugEnabled()) ReminderLogger.warn("backing up database:" + DbName);
        file = getDatabasePath(DbName);
        FileBackupHelper Dbase = new FileBackupHelper(this,
                relative(file.getAbsolutePath()));
        addHelper(DbName, Dbase);
    }

    private void addFolderHelper(String name){
        try{
            File fi = new File(name);
            // A path that is not a directory, including one that does not exist, gets one helper
            // keyed by its full absolute path.
            if(!fi.isDirectory()){
                FileBackupHelper helper = new FileBackupHelper(this, relative(name));
                addHelper(name, helper);
                return;
            }
            if(DebugFlags.isDebugEnabled()) ReminderLogger.debug("Filebackup list size::" + fi.list().length + " for path:" + fi.getName());
            // Only the folder's direct entries are taken, so a subfolder is passed on as one path
            // and its contents are not listed; a null listing ends in the catch below.
            File[] filesPath = fi.listFiles();
            List<String> fPaths = new Vector<>(filesPath.length);
            for (int i = 0; i < filesPath.length; i++) {
                fPaths.add(relative(filesPath[i].getAbsolutePath()));
            }
            // Folders with more than 512 files are split into helpers of 511 paths each
            int itTimes = 1;
            // A folder with exactly 512 entries still takes the single-helper branch. With 1200
            // entries, 1200/511 is 2 with remainder 178, so itTimes is 3 and the chunks cover
            // indexes 0–510, 511–1021 and 1022–1199.
            if(fPaths.size() > 512){
                itTimes = fPaths.size()/511;
                if(fPaths.size()%511 > 0 ){
                    itTimes += 1;
                }
                if(DebugFlags.isDebugEnabled()) ReminderLogger.debug("should break up the paths in to " + itTimes + " chunks!");
                String[] filesPathArray = new String[fPaths.size()];
                fPaths.toArray(filesPathArray);
                String defName = fi.getName();

                for (int x = 0; x < itTimes; x++) {
                    if(DebugFlags.isDebugEnabled()) ReminderLogger.debug("adding helper for path:" + defName + x);
                    int end = Math.min(x*511+511, filesPathArray.length);
                    String[] xPaths =  Arrays.copyOfRange(filesPathArray, x*511, end);
                    FileBackupHelper someHelper = new FileBackupHelper(this,  xPaths);
                    // Chunk keys are the folder's own name plus the chunk index, such as
                    // AudioReminder0 and AudioReminder1, unlike the single-helper branch, which is
                    // keyed by the full absolute path.
                    addHelper(defName + x, someHelper);
                }
            }else{
                String[] filesPathArray = new String[fPaths.size()];
                fPaths.toArray(filesPathArray);
                FileBackupHelper someHelper = new FileBackupHelper(this,  filesPathArray);
                addHelper(name, someHelper);
            }
        }catch(Exception e){
            // An exception here skips only this folder's helpers; helpers already added stay
            // registered and onCreate goes on to the next call.
            ReminderLogger.error("ERROR: AddFolderHelper:");
            e.printStackTrace();
        }
    }

    /** A path as FileBackupHelper takes it: relative to the app's files folder. */
    private String relative(String absolutePath) {
        StringBuilder up = new StringBuilder();
        // Counts the files folder's ancestors: for /a/b/c/files the loop runs for files, c, b and
        // a, adding four "../" steps, and stops at / because it has no parent.
        for (File dir = getFilesDir(); dir.getParentFile() != null; dir = dir.getParentFile()) {
            up.append("../");
        }
        // substring(1) drops the leading slash, so /mnt/x becomes ../../../../mnt/x from that
        // files folder; the input must therefore be an absolute path.
        return up + absolutePath.substring(1);
    }
}
