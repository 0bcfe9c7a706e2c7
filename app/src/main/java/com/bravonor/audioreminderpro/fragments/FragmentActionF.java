package com.bravonor.audioreminderpro.fragments;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Runs AudioReminderFragment.doPermissionsAccepted with the arguments stored in the closure state
 * array.
 */
public class FragmentActionF extends AroundClosure {
    public FragmentActionF(Object[] aroundClosureState) {
        super(aroundClosureState);
    }

    @Override
    public Object run(Object[] args) {
        // Slot 0 must hold the fragment and slot 1 a JoinPoint; any other types make the casts
        // throw ClassCastException.
        AudioReminderFragment.doPermissionsAccepted((AudioReminderFragment) state[0], (JoinPoint) state[1]);
        return null;
    }
}
