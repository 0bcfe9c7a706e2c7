package com.bravonor.audioreminderpro.wear.util;

import com.testfunction.lumberjill.BaseLogger;

/** The watch's static log calls. */
public class Logger extends BaseLogger {
}
