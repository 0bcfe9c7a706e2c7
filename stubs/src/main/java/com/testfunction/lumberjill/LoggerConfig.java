package com.testfunction.lumberjill;

/**
 * Stand-in for lumberjill's logger settings (the library is not served): what a logger subclass
 * tells the logger.
 */
public interface LoggerConfig {
    boolean shouldForcePrint();

    int getLogLevel();

    String formatMessage(Object msg);
}
