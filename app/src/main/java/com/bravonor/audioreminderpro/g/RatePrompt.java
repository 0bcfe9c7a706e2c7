/*
 * Decides on each launch whether to ask the user to rate the app, using a launch counter and a
 * first-launch time kept in shared preferences. The dialog appears once at least 25 launches and 7
 * days since the recorded first launch have both passed. Its rate and never buttons set a
 * permanent opt-out flag, with rate also opening the store page, while later restarts both the
 * count and the clock. A static dialog reference keeps a second dialog from opening over one that
 * is still showing.
 */
package com.bravonor.audioreminderpro.g;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.g.DebugConfig;
import com.bravonor.audioreminderpro.utils.ReminderLogger;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.RatingEvent;

public class RatePrompt {

  /**
   * Holds the last dialog shown; each button's handling sets it back to null, so it serves only as
   * a guard against stacking dialogs.
   */
  private static MaterialDialog sharedDialog;

  /**
   * Meant to run once per launch; each call that gets past the opt-out check counts as one launch.
   */
  public static void checkRatePrompt(final Context context) {
    if (DebugConfig.DebugFlags.isDebugEnabled()) {
      ReminderLogger.info("app_launched init");
    }

    SharedPreferences prefs = context.getSharedPreferences("AudioReminderPrefs",
                                                           Context.MODE_MULTI_PROCESS);
    // "Never" and "rate" opt out for good.
    if (prefs.getBoolean("dontshowagain", false)) {
      // Returns before counting, so the counter stops growing once the user has opted out.
      return;
    }

    // Get shared preferences
    SharedPreferences.Editor editor = prefs.edit();
    // Get the number of times they should launch the app before prompting for
    // rate.
    long launches = 25;
    // Get their number of launches from their shared preferences.
    long launch_count = prefs.getLong("launch_count", 0);
    // Increment the number of launches.
    ++launch_count;
    // Put the number back in their shared preferences.
    editor.putLong("launch_count", launch_count);
    // Get the date they should be prompted.
    Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
    // If their shared preferences don't know when they first launched the
    // app, set to now and save it.
    if (date_firstLaunch == 0) {
      // The first counted launch stamps the current time, which starts the 7-day wait.
      date_firstLaunch = System.currentTimeMillis();
      editor.putLong("date_firstlaunch", date_firstLaunch);
    }
    // Saves the count asynchronously before deciding, so the launch is counted whether or not the
    // dialog shows.
    editor.apply();

    if (DebugConfig.DebugFlags.isDebugEnabled()) {
      ReminderLogger.info("date_firstLauch:" + date_firstLaunch);
    }
    // If they've launched the app enough times and it's been long enough.
    // And also make sure the dialog isn't already showing.
    long daysUntilPrompt = 7;
    // 7 days is 604,800,000 ms; the long literal makes the final product a long.
    long millisecondsUntilPrompt = daysUntilPrompt * 24 * 60 * 60 * 1000L; // days_hrs_min_seconds_millis
    // Both must hold: launch 25 on day 8 prompts, but launch 40 on day 3 or launch 10 on day 30
    // does not.
    if (launch_count >= launches
             && System.currentTimeMillis() >= date_firstLaunch + millisecondsUntilPrompt) {
      // Skips showing when a dialog from an earlier call is still on screen.
      if (sharedDialog == null || (sharedDialog != null && (!sharedDialog.isShowing()))) {
        showRateDialog(context);
      }
    }
    if (DebugConfig.DebugFlags.isDebugEnabled()) {
      ReminderLogger.info("launch_count:" + launch_count);
    }
  }

  public static void resetRatePrompt(Context context) {
    try {
      SharedPreferences prefs = context.getSharedPreferences("AudioReminderPrefs",
                                                             Context.MODE_MULTI_PROCESS);
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        // Store the new first launch count and the new date to prompt
        editor.putLong("date_firstlaunch", System.currentTimeMillis());
        // Starting at 1 rather than 0 means 24 more counted launches and 7 more days before the
        // next prompt.
        editor.putLong("launch_count", 1);
        // Apply the edits
        editor.apply();
      }

      try {
        sharedDialog = null;
      }
      catch (Exception e) {
        e.printStackTrace();
        Crashlytics.getInstance().core.logException(e);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      Crashlytics.getInstance().core.logException(e);
    }
  }

  public static void dismissRatePrompt(Context context) {
    try {
      SharedPreferences prefs = context.getSharedPreferences("AudioReminderPrefs",
                                                             Context.MODE_MULTI_PROCESS);
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        // Makes checkRatePrompt return early on every later call.
        editor.putBoolean("dontshowagain", true);
        editor.apply();
      }

      try {
        sharedDialog = null;
      }
      catch (Exception e) {
        e.printStackTrace();
        Crashlytics.getInstance().core.logException(e);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      Crashlytics.getInstance().core.logException(e);
    }
  }

  public static void openMarketPage(Context context) {
    try {
      String marketGenericPre = context.getResources().getString(R.string.app_provider_market_pre);
      String appId = context.getResources().getString(R.string.app_provider_market_app_id);
      // The URI is the market prefix string followed directly by the app id string.
      Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                                       Uri.parse(marketGenericPre
                                           + appId));
      // NEW_TASK lets this activity start from a context that is not an activity.
      marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
      context.startActivity(marketIntent);
      try {
        sharedDialog = null;
      }
      catch (Exception e) {
        e.printStackTrace();
        Crashlytics.getInstance().core.logException(e);
      }
    }
    catch (Exception e) {
      // Failures such as having no app to handle the URI are logged and swallowed, and the opt-out
      // stays saved.
      e.printStackTrace();
      Crashlytics.getInstance().core.logException(e);
    }
  }

  public static void showRateDialog(final Context context) {

    // Not cancelable, so the only way out is one of the three buttons, each of which updates the
    // prompt state.
    sharedDialog = new MaterialDialog.Builder(context)
        .title(R.string.rate_audio_reminder_features)
        .content(R.string.dialog_rate_msg_features)
        .cancelable(false)
        .positiveText(R.string.rate_audio_reminder)
        .neutralText(R.string.later)
        .negativeText(R.string.never)
        .callback(new MaterialDialog.ButtonCallback() {
          @Override
          public void onPositive(MaterialDialog dialog) {
            super.onPositive(dialog);
            if (DebugConfig.DebugFlags.isDebugEnabled()) {
              ReminderLogger.info("init");
            }
            dialog.cancel();
            // The opt-out is saved before the store opens, so it holds even if opening the store
            // fails.
            dismissRatePrompt(context);
            try {
              // Analytics errors are caught so they cannot stop the store page from opening.
              Answers.getInstance()
                     .logRating(
                         new RatingEvent()
                             .putCustomAttribute("from", "rater"));
            }
            catch (Exception e) {
              e.printStackTrace();
              Crashlytics.getInstance().core.logException(e);
            }
            openMarketPage(context);
          }

          @Override
          public void onNegative(MaterialDialog materialDialog) {
            super.onNegative(materialDialog);
            dismissRatePrompt(context);
            materialDialog.dismiss();
          }

          @Override
          public void onNeutral(MaterialDialog materialDialog) {
            super.onNeutral(materialDialog);
            resetRatePrompt(context);
            materialDialog.dismiss();
          }
        }).show();
  }
}
