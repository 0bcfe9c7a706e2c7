package com.bravonor.audioreminderpro.fragments;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Runs AudioReminderFragment.doPlayAudioHandler and returns its result instead of null.
 */
public class FragmentActionA extends AroundClosure {
    public FragmentActionA(Object[] aroundClosureState) {
        super(aroundClosureState);
    }

    @Override
    public Object run(Object[] args) {
        // Unlike the void actions, the handler's result is passed through Conversions.intObject and returned.
        return Conversions.intObject(AudioReminderFragment.doPlayAudioHandler((AudioReminderFragment) state[0], (JoinPoint) state[1]));
    }
}
