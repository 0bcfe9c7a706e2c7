package com.bravonor.audioreminderpro.fragments;

/**
 * Runs AudioReminderFragment.doPlayAudioHandler and returns its result instead of null.
 */
public class FragmentActionA extends org.a.b.a.a_2 {
    public FragmentActionA(Object[] aroundClosureState) {
        super(aroundClosureState);
    }

    @Override
    public Object a(Object[] state) {
        Object[] closureState = this.a;
        // Unlike the void actions, the handler's result is passed through b_2.a and returned.
        return org.a.b.a.b_2.a(AudioReminderFragment.doPlayAudioHandler((AudioReminderFragment) closureState[0], (org.a.a.a_2) closureState[1]));
    }
}
