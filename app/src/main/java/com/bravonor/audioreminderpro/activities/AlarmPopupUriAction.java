package com.bravonor.audioreminderpro.activities;

import android.net.Uri;

/**
 * Calls playPingUriBody with popup, Uri, then state[2], and always returns null afterward.
 */
public class AlarmPopupUriAction extends org.a.b.a.a_2 {

    public AlarmPopupUriAction(Object[] SJP_args) {
        super(SJP_args);
    }

    @Override
    public Object a(Object[] SJP_args) {
        Object[] state = this.a;
        AlarmPopup.playPingUriBody((AlarmPopup) state[0], (Uri) state[1], (org.a.a.a_2) state[2]);
        return null;
    }
}
