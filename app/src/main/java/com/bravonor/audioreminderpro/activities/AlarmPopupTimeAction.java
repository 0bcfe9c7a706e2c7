package com.bravonor.audioreminderpro.activities;

/**
 * Calls playAudioBody with popup, Long, String and state[3], in exactly this array order.
 */
public class AlarmPopupTimeAction extends org.a.b.a.a_2 {

    public AlarmPopupTimeAction(Object[] SJP_args) {
        super(SJP_args);
    }

    @Override
    public Object a(Object[] SJP_args) {
        Object[] state = this.a;
        return org.a.b.a.b_2.a(AlarmPopup.playAudioBody((AlarmPopup) state[0], (Long) state[1], (String) state[2], (org.a.a.a_2) state[3]));
    }
}
