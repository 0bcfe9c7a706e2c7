package com.google.android.gms.appinvite;

import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for App Invites (a Google Play services screen, absent here): the intent that asks the
 * host to send an invitation.
 */
public final class AppInviteInvitation {
    public static final String ACTION = "com.google.android.gms.appinvite.ACTION_APP_INVITE";

    private AppInviteInvitation() {
    }

    public static final class IntentBuilder {
        private final Intent intent = new Intent(ACTION).setPackage("com.google.android.gms");

        public IntentBuilder(CharSequence title) {
            intent.putExtra("title", title);
        }

        public IntentBuilder setMessage(CharSequence message) {
            intent.putExtra("message", message);
            return this;
        }

        public IntentBuilder setDeepLink(Uri deepLink) {
            intent.putExtra("deepLink", deepLink);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
