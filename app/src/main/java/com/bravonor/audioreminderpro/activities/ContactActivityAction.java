/*
 * AroundClosure whose run passes the ContactActivity and join point stored in state to
 * ContactActivity.logContactsInit and returns null.
 */
package com.bravonor.audioreminderpro.activities;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ContactActivityAction extends AroundClosure {

    public ContactActivityAction(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        ContactActivity.logContactsInit((ContactActivity) state[0], (JoinPoint) state[1]);
        return null;
    }
}
