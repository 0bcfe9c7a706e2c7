package com.google.android.gms.appinvite;

import android.content.Intent;

/**
 * Stand-in for App Invites (Google Play services, absent here): the invitation's referral that the
 * Play Store's INSTALL_REFERRER broadcast carries in its "referrer" extra.
 */
public final class AppInviteReferral {
    public static final String EXTRA_REFERRER = "referrer";

    private AppInviteReferral() {
    }

    public static Intent addPlayStoreReferrerToIntent(Intent playStoreIntent, Intent target) {
        String referrer = playStoreIntent.getStringExtra(EXTRA_REFERRER);
        if (referrer != null) {
            target.putExtra(EXTRA_REFERRER, referrer);
        }
        return target;
    }

    public static boolean hasReferral(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_REFERRER);
    }
}
