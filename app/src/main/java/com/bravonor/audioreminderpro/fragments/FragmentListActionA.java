package com.bravonor.audioreminderpro.fragments;

import java.util.ArrayList;

/**
 * Runs AudioReminderFragment.doPlayAudio with four stored arguments and returns its result.
 */
public class FragmentListActionA extends org.a.b.a.a_2 {
    public FragmentListActionA(Object[] aroundClosureState) {
        super(aroundClosureState);
    }

    @Override
    public Object a(Object[] state) {
        // Expects four slots in this order: fragment, audio path String, ArrayList, then
        // org.a.a.a_2. Any other order fails the casts.
        Object[] closureState = this.a;
        return org.a.b.a.b_2.a(AudioReminderFragment.doPlayAudio((AudioReminderFragment) closureState[0], (String) closureState[1], (ArrayList) closureState[2], (org.a.a.a_2) closureState[3]));
    }
}
