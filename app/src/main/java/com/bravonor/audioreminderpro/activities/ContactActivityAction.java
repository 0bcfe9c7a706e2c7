package com.bravonor.audioreminderpro.activities;

/**
 * Calls logContactsInit with state[0] as the ContactActivity and state[1], then returns null.
 */
public class ContactActivityAction extends org.a.b.a.a_2 {

    public ContactActivityAction(Object[] SJP_args) {
        super(SJP_args);
    }

    @Override
    public Object a(Object[] SJP_args) {
        Object[] state = this.a;
        ContactActivity.logContactsInit((ContactActivity) state[0], (org.a.a.a_2) state[1]);
        return null;
    }
}
