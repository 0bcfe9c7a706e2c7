/*
 * AroundClosure that calls RecordActivity.showLocationSection with the activity, View and join
 * point stored in state, ignoring run's own args and returning null.
 */
package com.bravonor.audioreminderpro.activities;

import android.view.View;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RecordActivityViewAction extends AroundClosure {

    public RecordActivityViewAction(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        RecordActivity.showLocationSection((RecordActivity) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
