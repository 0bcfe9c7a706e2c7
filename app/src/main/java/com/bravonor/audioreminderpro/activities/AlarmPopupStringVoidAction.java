package com.bravonor.audioreminderpro.activities;

/**
 * Calls playPingSoundBody with popup, String, then state[2], and always returns null afterward.
 */
public class AlarmPopupStringVoidAction extends org.a.b.a.a_2 {

    public AlarmPopupStringVoidAction(Object[] SJP_args) {
        super(SJP_args);
    }

    @Override
    public Object a(Object[] SJP_args) {
        Object[] state = this.a;
        AlarmPopup.playPingSoundBody((AlarmPopup) state[0], (String) state[1], (org.a.a.a_2) state[2]);
        return null;
    }
}
