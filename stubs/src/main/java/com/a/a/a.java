package com.a.a;

import com.testfunction.lumberjill.LoggerConfig;

/**
 * Stand-in for the watch app's logger registration (an obfuscated library that can't be told, so
 * it keeps the name the code uses): holds the settings the app registers.
 */
public final class a {
    private static LoggerConfig config;

    private a() {
    }

    public static void a(LoggerConfig loggerConfig) {
        config = loggerConfig;
    }
}
