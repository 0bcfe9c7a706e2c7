/*
 * Each logging call prints String.valueOf of its message through android.util.Log at one priority:
 * verbose, debug, info, warn or error. The helpers return a throwable's full stack trace, or its
 * class name and message.
 */
package com.testfunction.lumberjill;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Stand-in for lumberjill's logger (the library is not served): static logging calls handed on to
 * android.util.Log, tagged with the calling class.
 */
public abstract class BaseLogger {

    private static String tag() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        String name = trace.length > 2 ? trace[2].getClassName() : "lumberjill";
        return name.substring(name.lastIndexOf('.') + 1);
    }

    private static void print(int priority, Object msg) {
        Log.println(priority, tag(), String.valueOf(msg));
    }

    public static void verbose(Object msg) { print(Log.VERBOSE, msg); }
    public static void trace(Object msg) { print(Log.VERBOSE, msg); }
    public static void debug(Object msg) { print(Log.DEBUG, msg); }
    public static void logDebug(Object msg) { print(Log.DEBUG, msg); }
    public static void logDump(Object msg) { print(Log.DEBUG, msg); }
    public static void log(Object msg) { print(Log.INFO, msg); }
    public static void info(Object msg) { print(Log.INFO, msg); }
    public static void logInfo(Object msg) { print(Log.INFO, msg); }
    public static void breadcrumb(Object msg) { print(Log.INFO, msg); }
    public static void warn(Object msg) { print(Log.WARN, msg); }
    public static void warning(Object msg) { print(Log.WARN, msg); }
    public static void logWarning(Object msg) { print(Log.WARN, msg); }
    public static void error(Object msg) { print(Log.ERROR, msg); }
    public static void logError(Object msg) { print(Log.ERROR, msg); }

    public static String stackTraceString(Throwable t) {
        StringWriter out = new StringWriter();
        t.printStackTrace(new PrintWriter(out));
        return out.toString();
    }

    public static String stackTraceToString(Throwable t) {
        return stackTraceString(t);
    }

    public static String describe(Throwable t) {
        return t.getClass().getName() + ": " + t.getMessage();
    }

    public static String describeException(Throwable t) {
        return describe(t);
    }
}
