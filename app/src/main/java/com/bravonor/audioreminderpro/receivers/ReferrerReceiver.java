/*
 * Forwards Play Store install referral data inside the app. The incoming broadcast's referrer
 * details are added to a new intent, whose action is the app's shortened Play Store string
 * resource, and that intent is sent as a local broadcast.
 */
package com.bravonor.audioreminderpro.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.g.DebugConfig;
import com.bravonor.audioreminderpro.utils.ReminderLogger;
import com.google.android.gms.appinvite.AppInviteReferral;

public class ReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(DebugConfig.DebugFlags.isDebugEnabled()) ReminderLogger.info("init withy context:"+context+" intent:"+intent);
        // addPlayStoreReferrerToIntent copies the referral extras from the received intent into
        // the new intent and returns it.
        Intent launchIntent = AppInviteReferral.addPlayStoreReferrerToIntent(
                intent, new Intent(context.getString(R.string.audio_reminder_shortened_google_play)));
        LocalBroadcastManager.getInstance(context).sendBroadcast(launchIntent);
    }
}
