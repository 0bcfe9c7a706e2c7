/*
 * Puts every debug and logging switch behind one value, read from a system property once when the
 * class loads. The nested classes add nothing of their own. As subclasses they reach the same
 * static getters under other names, so LogFlags.isVerbose() is DebugConfig.isVerbose(). The three
 * static fields all hold one DebugFlags object.
 */
package com.bravonor.audioreminderpro.g;

/**
 * The app's debug, logging and build flags, under every name the code reads them by
 * (DebugConfig.flags / debugFlags / instance, DebugFlags, BuildFlags, Flags, LogFlags, DelayFlags).
 * All are off unless the system property "audioreminderpro.debug" is set to true.
 */
public class DebugConfig {
    /**
     * Boolean.getBoolean is true only when the property exists and equals "true", case ignored;
     * any other value, or none, gives false.
     */
    private static final boolean ON = Boolean.getBoolean("audioreminderpro.debug");

    /**
     * Static getters can be called through this instance as well; this field and its two aliases
     * share one object.
     */
    public static final DebugFlags flags = new DebugFlags();
    public static final DebugFlags debugFlags = flags;
    public static final DebugFlags instance = flags;

    /**
     * Empty subclasses; through inheritance each exposes every static getter below under its own
     * name.
     */
    public static class DebugFlags extends DebugConfig {
    }

    public static class BuildFlags extends DebugConfig {
    }

    public static class Flags extends DebugConfig {
    }

    public static class LogFlags extends DebugConfig {
    }

    public static class DelayFlags extends DebugConfig {
    }

    /**
     * Every getter returns the same value, so all switches go on or off together and can't change
     * after class load.
     */
    public static boolean isCrashlyticsLogEnabled() { return ON; }
    public static boolean isDebug() { return ON; }
    public static boolean isDebugBuild() { return ON; }
    public static boolean isDebugEnabled() { return ON; }
    public static boolean isDebugLogging() { return ON; }
    public static boolean isDebuggable() { return ON; }
    public static boolean isDetailLogging() { return ON; }
    public static boolean isDetailed() { return ON; }
    public static boolean isDevBuild() { return ON; }
    public static boolean isDiagnosticLogging() { return ON; }
    public static boolean isEnabled() { return ON; }
    public static boolean isInitMethodsDetailed() { return ON; }
    public static boolean isInstrumented() { return ON; }
    public static boolean isLocationLogEnabled() { return ON; }
    public static boolean isLogEnabled() { return ON; }
    public static boolean isLogging() { return ON; }
    public static boolean isLoggingEnabled() { return ON; }
    public static boolean isReminderLogging() { return ON; }
    public static boolean isScreenDebug() { return ON; }
    public static boolean isStrictModeEnabled() { return ON; }
    public static boolean isTimeLogging() { return ON; }
    public static boolean isTraceEnabled() { return ON; }
    public static boolean isTraceLogging() { return ON; }
    public static boolean isTracing() { return ON; }
    public static boolean isTracingEnabled() { return ON; }
    public static boolean isVerbose() { return ON; }
    public static boolean isVerboseEnabled() { return ON; }
    public static boolean isVerboseLoggingEnabled() { return ON; }
    public static boolean isWearLogEnabled() { return ON; }
}
