/*
 * Static helpers that build file paths under a named folder of the external storage root, creating
 * the folder on each call. They also make timestamped copies of files and convert three distance
 * units. Every path is the folder, then the numeric id, then an optional suffix and the extension.
 */
package com.bravonor.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where an app keeps its files on external storage, <storage>/FOLDER/ID.EXT, with temporary,
 * merge and dated backup copies beside them, and the distance conversions of its settings.
 */
public class StorageUtils {

    /** What registers with initialize(): the app class that uses these paths. */
    public interface Host {
    }

    /** The date in a backup copy's name. */
    protected static final String datePattern = "yyyyMMdd_HHmmss";

    /** The folder that buildDefaultPath uses. */
    private static final String DEFAULT_FOLDER = "AudioReminder";

    private static Context context;
    private static Host host;

    public static void initialize(Context appContext, Host appHost) {
        context = appContext;
        host = appHost;
    }

    private static File folder(String folderName) {
        File dir = new File(Environment.getExternalStorageDirectory(), folderName);
        // mkdirs runs on every lookup; a folder that already exists is left as it is.
        dir.mkdirs();
        return dir;
    }

    private static String extension(String ext) {
        // "m4a" and ".m4a" both give ".m4a".
        return ext.startsWith(".") ? ext : "." + ext;
    }

    public static String getFilePath(long id, String folderName, String ext) {
        // ext is appended as given, so it must bring its dot: id 7 with ".m4a" gives
        // <storage>/FOLDER/7.m4a.
        return new File(folder(folderName), id + ext).getAbsolutePath();
    }

    public static String getTempFilePath(long id, String folderName, String ext) {
        // Same folder as getFilePath with "_tmp" before the extension, e.g. 7_tmp.m4a.
        return new File(folder(folderName), id + "_tmp" + ext).getAbsolutePath();
    }

    public static String getMergeFilePath(long id, String folderName, String ext) {
        // Likewise with "_merge", e.g. 7_merge.m4a.
        return new File(folder(folderName), id + "_merge" + ext).getAbsolutePath();
    }

    /** The default path of a recording in one format; the extension may come with or without its dot. */
    public static String buildDefaultPath(long id, String ext) {
        return getFilePath(id, DEFAULT_FOLDER, extension(ext));
    }

    /** Copies the file to <storage>/FOLDER/SUBFOLDER/NAME_DATE.EXT and returns the copy's path. */
    public static String backupFile(File file, String pattern, String folderName, String subFolder) throws IOException {
        File dir = new File(folder(folderName), subFolder);
        dir.mkdirs();
        String name = file.getName();
        // The stamp goes before the last dot, so "a.b.m4a" becomes "a.b_STAMP.m4a"; a name without
        // a dot gets the stamp at its end.
        int dot = name.lastIndexOf('.');
        // Locale.US keeps the digits ASCII in any device language. With datePattern, two backups
        // of one file in the same second get the same name, and the second overwrites the first.
        String stamp = new SimpleDateFormat(pattern, Locale.US).format(new Date());
        File copy = new File(dir, dot < 0 ? name + "_" + stamp : name.substring(0, dot) + "_" + stamp + name.substring(dot));
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(copy)) {
            copyStream(in, out);
        }
        return copy.getAbsolutePath();
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        // Copies until end of stream; neither stream is closed here, so the caller owns both.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public static float feetToMeters(Float feet) {
        // The Float parameters are unboxed, so a null argument throws NullPointerException.
        return feet * 0.3048f;
    }

    public static float kilometersToMeters(Float kilometers) {
        return kilometers * 1000f;
    }

    public static float milesToKilometers(Float miles) {
        // The result is in kilometres, not metres.
        return miles * 1.609344f;
    }
}
