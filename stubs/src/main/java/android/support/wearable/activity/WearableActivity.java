/*
 * Enabling ambient mode here only sets a flag, unlike the library.
 */
package android.support.wearable.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the wearable support library's WearableActivity (not served): an Activity that may
 * opt into ambient mode; the watch's system (absent here) calls the ambient hooks.
 */
public class WearableActivity extends Activity {
    private boolean ambientEnabled;

    public final void setAmbientEnabled() {
        ambientEnabled = true;
    }

    public final boolean isAmbientEnabled() {
        return ambientEnabled;
    }

    public void onEnterAmbient(Bundle ambientDetails) {
    }

    public void onUpdateAmbient() {
    }

    public void onExitAmbient() {
    }
}
