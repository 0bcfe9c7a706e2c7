/*
 * Checked exception for failures tied to a data model; the two-argument constructor keeps only the
 * reason as its message and, when logging is enabled, logs the model's string form as an error.
 */
package com.bravonor.audioreminderpro.exceptions;

import com.activeandroid.sebbia.Model;
import com.bravonor.audioreminderpro.g.DebugConfig;
import com.bravonor.audioreminderpro.utils.ReminderLogger;

/**
 * Entity Exceptions
 */
public class ModelException extends Exception {
    public ModelException(String reason, Model model) {
        super(reason);
        if (DebugConfig.DebugFlags.isLoggingEnabled()) {
	        ReminderLogger.logError("EXCEPTION with model:" + model);
        }
    }
    public ModelException() {}

	@Override
	public void printStackTrace() {
		super.printStackTrace();
	}
}
