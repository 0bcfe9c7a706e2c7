package com.bravonor.audioreminderpro.fragments;

/**
 * Runs AudioReminderFragment.doPermissionsAccepted with the arguments stored in the closure state
 * array.
 */
public class FragmentActionF extends org.a.b.a.a_2 {
    public FragmentActionF(Object[] aroundClosureState) {
        super(aroundClosureState);
    }

    @Override
    public Object a(Object[] state) {
        // Slot 0 must hold the fragment and slot 1 an org.a.a.a_2; any other types make the casts
        // throw ClassCastException.
        Object[] closureState = this.a;
        AudioReminderFragment.doPermissionsAccepted((AudioReminderFragment) closureState[0], (org.a.a.a_2) closureState[1]);
        return null;
    }
}
