/*
 * Loads each font asset once and returns the same Typeface for later requests on the same path.
 */
package com.bravonor.audioreminderpro.g;

import android.content.Context;
import android.graphics.Typeface;

import com.bravonor.audioreminderpro.utils.ReminderLogger;
import com.crashlytics.android.Crashlytics;

import java.util.Hashtable;
import java.util.Map;

public class TypefaceCache {
	
    private static final Map<String, Typeface> typefaces = new Hashtable<>();

    public static Typeface loadTypeface(final Context context, final String assetPath) {
        // The lock covers both the check and the put, so two threads cannot load the same path
        // twice.
        synchronized (typefaces) {
            if (!typefaces.containsKey(assetPath)) {
                try {
                    Typeface t = Typeface.createFromAsset(context.getAssets(), assetPath);
                    typefaces.put(assetPath, t);
                } catch (Exception e) {
                    ReminderLogger.error("Could not get typeface '" + assetPath + "' because "
                            + e.getMessage());

                    Crashlytics.getInstance().core.setString("assetPath", assetPath);
                    Crashlytics.getInstance().core.logException(e);
                    // Nothing is cached on failure, so a later call for the same path tries the
                    // load again.
                    return null;
                }
            }
            return typefaces.get(assetPath);
        }
    }
}
