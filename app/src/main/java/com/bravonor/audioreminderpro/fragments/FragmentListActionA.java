package com.bravonor.audioreminderpro.fragments;

import java.util.ArrayList;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Runs AudioReminderFragment.doPlayAudio with four stored arguments and returns its result.
 */
public class FragmentListActionA extends AroundClosure {
    public FragmentListActionA(Object[] aroundClosureState) {
        super(aroundClosureState);
    }

    @Override
    public Object run(Object[] args) {
        // Expects four slots in this order: fragment, audio path String, ArrayList, then
        // JoinPoint. Any other order fails the casts.
        return Conversions.intObject(AudioReminderFragment.doPlayAudio((AudioReminderFragment) state[0], (String) state[1], (ArrayList) state[2], (JoinPoint) state[3]));
    }
}
