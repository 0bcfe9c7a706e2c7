/*
 * Static entry points that start, end or pause a session for an activity through SessionHelper,
 * and only when DebugConfig.BuildFlags.isEnabled() is true. Each one catches any exception, prints
 * it and reports it to Crashlytics, so callers never see a failure.
 */
package com.bravonor.audioreminderpro.session;

import android.app.Activity;
import android.content.Context;

import com.bravonor.audioreminderpro.g.DebugConfig;
import com.bravonor.audioreminderpro.utils.SessionHelper;
import com.crashlytics.android.Crashlytics;

public class SessionTracker {

	public static void startSession(Activity activity) {
		try {
			if (DebugConfig.BuildFlags.isEnabled()) {
				// The activity also serves as the Context used to obtain the helper.
				SessionHelper.of((Context) activity).start(activity);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.getInstance().core.logException(e);
		}
	}

	public static void endSession(Activity activity) {
		try {
			if (DebugConfig.BuildFlags.isEnabled()) {
				SessionHelper.of((Context) activity).end(activity);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.getInstance().core.logException(e);
		}
	}

	public static void pauseSession(Activity activity) {
		try {
			if (DebugConfig.BuildFlags.isEnabled()) {
				SessionHelper.of((Context) activity).pause(activity);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.getInstance().core.logException(e);
		}
	}
}
