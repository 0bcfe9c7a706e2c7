package com.bravonor.audioreminderpro.activities;

/**
 * Calls loopAudioBody with state[0] as the AlarmPopup and state[1] as its second argument.
 */
public class AlarmPopupFetchAction extends org.a.b.a.a_2 {

    public AlarmPopupFetchAction(Object[] SJP_args) {
        super(SJP_args);
    }

    @Override
    public Object a(Object[] SJP_args) {
        Object[] state = this.a;
        return org.a.b.a.b_2.a(AlarmPopup.loopAudioBody((AlarmPopup) state[0], (org.a.a.a_2) state[1]));
    }
}
