package com.bravonor.audioreminderpro.g;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.g.DebugConfig;
import com.bravonor.audioreminderpro.main.MainDrawerActivity;
import com.bravonor.audioreminderpro.utils.ReminderLogger;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.InviteEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.google.android.gms.appinvite.AppInviteInvitation;

/**
 * Each checkPromotions call counts a launch toward a share prompt and an invite prompt. A prompt
 * shows only when both its launch count and its 12-day wait are met. All state lives in
 * "AudioReminderPrefs".
 */
public class InvitePromo {

  /**
   * One reference shared by both prompts. A prompt is skipped while the last one built is still
   * showing.
   */
  private static MaterialDialog sharedDialog;

  public static void checkPromotions(Context context) {
    if (DebugConfig.DebugFlags.isDebugEnabled())
      ReminderLogger.info("app_launched init");
    // Get shared preferences
    final SharedPreferences prefs = context.getSharedPreferences("AudioReminderPrefs",
                                                                 Context.MODE_MULTI_PROCESS);
    final SharedPreferences.Editor editor = prefs.edit();
    // These hold the "never" flags written by dontShowAgain: true means stop counting and
    // prompting for that kind.
    boolean showInvite = prefs.getBoolean("promote_dontshowagain_invite", false);
    boolean showShare = prefs.getBoolean("promote_dontshowagain_share", false);
    // With both flags set, nothing is counted or written.
    if (showInvite && showShare) {
      if (DebugConfig.DebugFlags.isDebugEnabled())
        ReminderLogger.debug("showInvite and showShare are both never returning");
      return;
    }
    if (!showShare) {
      // Get the number of times they should launch the app before prompting for
      // sharing.
      final int launchesShare = prefs.getInt("promote_launches_share", 50);
      // Get their number of launches from their shared preferences.
      long launch_count_share = prefs.getLong("promote_launch_count_share", 0);
      // Increment the number of launches.
      ++launch_count_share;
      // Put the number back in their shared preferences.
      editor.putLong("promote_launch_count_share", launch_count_share);
      // Get the date they should be prompted.
      Long date_firstLaunch_share = prefs.getLong("promote_date_firstlaunch_share", 0);
      // If their shared preferences don't know when they first launched the
      // app, set to now and save it.
      if (date_firstLaunch_share == 0) {
        // Zero means unset, so the first counted launch starts the 12-day clock.
        date_firstLaunch_share = System.currentTimeMillis();
        editor.putLong("promote_date_firstlaunch_share", date_firstLaunch_share);
      }
      // If they've launched the app enough times and it's been long enough.
      // And also make sure the dialog isn't already showing.
      final long daysUntilShare = 12;
      // 12 * 24 * 60 * 60 * 1000 = 1,036,800,000 ms. The 1000L keeps the product in long.
      final long minTimeBeforeShareDialog = daysUntilShare * 24 * 60 * 60 * 1000L; // days_hrs_min_seconds_millis
      // Both conditions must hold. For example, a 50th launch on day 3 waits until day 12.
      if (launch_count_share >= launchesShare
                                             && System.currentTimeMillis() >= date_firstLaunch_share
                                                                                                    + minTimeBeforeShareDialog) {
        if (sharedDialog == null || (sharedDialog != null && (!sharedDialog.isShowing())))
          showShareDialog(context);
      }
      if (DebugConfig.DebugFlags.isDebugEnabled())
        ReminderLogger.info("promote_launch_count_share:" + launch_count_share);
    }
    if (!showInvite) {
      // Get the number of times they should launch the app before prompting for
      // an invite.
      final int launchesInvite = prefs.getInt("promote_launches_invite", 75);
      // Get their number of launches from their shared preferences.
      long launch_count_invite = prefs.getLong("promote_launch_count_invite", 0);
      // Increment the number of launches.
      ++launch_count_invite;
      // Put the number back in their shared preferences.
      editor.putLong("promote_launch_count_invite", launch_count_invite);
      // Get the date they should be prompted.
      Long date_firstLaunch_invite = prefs.getLong("promote_date_firstlaunch_invite", 0);
      // If their shared preferences don't know when they first launched the
      // app, set to now and save it.
      if (date_firstLaunch_invite == 0) {
        date_firstLaunch_invite = System.currentTimeMillis();
        editor.putLong("promote_date_firstlaunch_invite", date_firstLaunch_invite);
      }
      // If they've launched the app enough times and it's been long enough.
      // And also make sure the dialog isn't already showing.
      final long daysUntilInviteApp = 12;
      final long minTimeBeforeAppDialog = daysUntilInviteApp * 24 * 60 * 60 * 1000L; // days_hrs_min_seconds_millis
      // Same gate as share, but with the invite count of 75 launches.
      if (launch_count_invite >= launchesInvite
                                               && System.currentTimeMillis() >= date_firstLaunch_invite
                                                                                                       + minTimeBeforeAppDialog) {
        if (sharedDialog == null || (sharedDialog != null && (!sharedDialog.isShowing())))
          showInviteDialog(context);
      }
      if (DebugConfig.DebugFlags.isDebugEnabled())
        ReminderLogger.info("promote_launch_count_invite:" + launch_count_invite);
    }
    // Finally, apply the shared prefs changes.
    editor.apply();
  }

  /**
   * inviteOrShare is 0 for invite and 1 for share; any other value writes nothing. The 12-day
   * clock restarts now.
   */
  public static void restartPromoCount(Context context, int inviteOrShare) {
    final SharedPreferences prefs = context.getSharedPreferences("AudioReminderPrefs",
                                                                 Context.MODE_MULTI_PROCESS);
    final SharedPreferences.Editor editor = prefs.edit();
    final long now = System.currentTimeMillis();
    if (inviteOrShare == 0) {
      // Store the new first launch count and the new date to prompt
      editor.putLong("promote_date_firstlaunch_invite", now);
      editor.putLong("promote_launch_count_invite", 1);
    }
    else if (inviteOrShare == 1) {
      // Store the new first launch count and the new date to prompt
      editor.putLong("promote_date_firstlaunch_share", now);
      // Stored as 1, so each later check adds one. A share prompt needs 1 + n >= 50, which is
      // reached on the 49th further call.
      editor.putLong("promote_launch_count_share", 1);
    }
    editor.apply();
  }

  /**
   * After this, checkPromotions skips that kind for good. Values other than 0 or 1 set no flag.
   */
  public static void dontShowAgain(Context context, int inviteOrShare) {
    final SharedPreferences prefs = context.getSharedPreferences("AudioReminderPrefs",
                                                                 Context.MODE_MULTI_PROCESS);
    final SharedPreferences.Editor editor = prefs.edit();
    if (editor != null) {
      // dontshow
      if (inviteOrShare == 0)
        editor.putBoolean("promote_dontshowagain_invite", true);
      else if (inviteOrShare == 1)
        editor.putBoolean("promote_dontshowagain_share", true);
      // Apply the edits
      editor.apply();
    }
  }

  /**
   * Writes the same keys and values as restartPromoCount.
   */
  public static void restartPromoCountChecked(Context context, int inviteOrShare) {
    final SharedPreferences prefs = context.getSharedPreferences("AudioReminderPrefs",
                                                                 Context.MODE_MULTI_PROCESS);
    final SharedPreferences.Editor editor = prefs.edit();
    final long now = System.currentTimeMillis();
    if (editor != null) {
      if (inviteOrShare == 0) {
        // Store the new first launch count and the new date to prompt
        editor.putLong("promote_date_firstlaunch_invite", now);
        editor.putLong("promote_launch_count_invite", 1);
      }
      else if (inviteOrShare == 1) {
        // Store the new first launch count and the new date to prompt
        editor.putLong("promote_date_firstlaunch_share", now);
        editor.putLong("promote_launch_count_share", 1);
      }
      // Apply the edits
      editor.apply();
    }
  }

  public static void shareApp(Context context) {
    try {
      // Analytics failures are only logged, so sharing still goes ahead.
      Answers.getInstance().logShare(new ShareEvent()
                                         .putCustomAttribute("from", "promote"));
    }
    catch (Exception e) {
      e.printStackTrace();
      Crashlytics.getInstance().core.logException(e);
    }
    // The shared text is the share message, one space, then the store link string.
    Intent sendIntent = new Intent();
    sendIntent.setAction(Intent.ACTION_SEND);
    sendIntent.putExtra(Intent.EXTRA_TEXT,
                        context.getResources().getString(R.string.help_out_share_text) + " "
                            + context.getResources().getString(R.string.audio_reminder_shortened_google_play));
    sendIntent.setType("text/plain");
    context.startActivity(sendIntent);
  }

  public static void inviteFriends(Context context) {
    try {
      Answers.getInstance()
             .logInvite(new InviteEvent()
                            .putCustomAttribute("from", "promote"));
    }
    catch (Exception e) {
      e.printStackTrace();
      Crashlytics.getInstance().core.logException(e);
    }
    // context must be a MainDrawerActivity or the cast below throws. The result comes back to that
    // activity with request code 20002.
    Intent intent = new AppInviteInvitation.IntentBuilder(context.getString(R.string.invitation_title))
        .setMessage(context.getString(R.string.invitation_message))
        .setDeepLink(Uri.parse(context.getString(R.string.audio_reminder_shortened_google_play))).build();
    ((MainDrawerActivity) context).startActivityForResult(intent, 20002);
  }

  /**
   * Callback b cancels the dialog, restarts the invite count and opens the invite. c sets the
   * invite "never" flag. d only restarts the count.
   */
  public static void showInviteDialog(final Context context) {
    sharedDialog = new MaterialDialog.Builder(context)
        .title(R.string.google_appinvite)
        .content(R.string.dialog_invite_msg_features)
        .cancelable(false)
        .positiveText(R.string.google_appinvite)
        .neutralText(R.string.later)
        .negativeText(R.string.never)
        .callback(new MaterialDialog.ButtonCallback() {
          @Override
          public void onPositive(MaterialDialog dialog) {
            super.onPositive(dialog);
            if (DebugConfig.DebugFlags.isDebugEnabled())
              ReminderLogger.info("init");
            dialog.cancel();
            // The reset is applied before the invite is launched, so it stands even if launching
            // fails.
            restartPromoCountChecked(context, 0);
            inviteFriends(context);
          }

          @Override
          public void onNegative(MaterialDialog materialDialog) {
            super.onNegative(materialDialog);
            dontShowAgain(context, 0);
            materialDialog.dismiss();
          }

          @Override
          public void onNeutral(MaterialDialog materialDialog) {
            super.onNeutral(materialDialog);
            restartPromoCount(context, 0);
            materialDialog.dismiss();
          }
        }).show();
  }

  /**
   * Same button layout as the invite dialog, but acting on the share keys (1) and opening the
   * share sheet.
   */
  public static void showShareDialog(final Context context) {
    sharedDialog = new MaterialDialog.Builder(context)
        .title(R.string.share)
        .content(R.string.dialog_share_msg_features)
        .cancelable(false)
        .positiveText(R.string.share)
        .neutralText(R.string.later)
        .negativeText(R.string.never)
        .callback(new MaterialDialog.ButtonCallback() {
          @Override
          public void onPositive(MaterialDialog dialog) {
            super.onPositive(dialog);
            if (DebugConfig.DebugFlags.isDebugEnabled())
              ReminderLogger.info("init");
            dialog.cancel();
            restartPromoCountChecked(context, 1);
            shareApp(context);
          }

          @Override
          public void onNegative(MaterialDialog materialDialog) {
            super.onNegative(materialDialog);
            dontShowAgain(context, 1);
            materialDialog.dismiss();
          }

          @Override
          public void onNeutral(MaterialDialog materialDialog) {
            super.onNeutral(materialDialog);
            restartPromoCount(context, 1);
            materialDialog.dismiss();
          }
        }).show();
  }
}
