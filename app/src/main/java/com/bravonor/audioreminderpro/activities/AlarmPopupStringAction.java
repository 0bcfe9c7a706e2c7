package com.bravonor.audioreminderpro.activities;

/**
 * Calls playStreamAudio with state[0] as the popup, state[1] as a String, then state[2].
 */
public class AlarmPopupStringAction extends org.a.b.a.a_2 {

    public AlarmPopupStringAction(Object[] SJP_args) {
        super(SJP_args);
    }

    @Override
    public Object a(Object[] SJP_args) {
        Object[] state = this.a;
        return org.a.b.a.b_2.a(AlarmPopup.playStreamAudio((AlarmPopup) state[0], (String) state[1], (org.a.a.a_2) state[2]));
    }
}
