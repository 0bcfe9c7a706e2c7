/*
 * Shows the actions for one reminder in a paged grid built from the id, name and date extras the
 * list screen passes. Actions report back through ReminderActionListener: onPendingAction fires a
 * PendingIntent at once and finishes only when asked, while onRequestIntent keeps an intent to
 * send and opens another activity for a result. When that result comes back with request code 2001
 * and RESULT_OK, the kept intent gets a "schedule" time, is broadcast, and the screen closes.
 */
package com.bravonor.audioreminderpro.wear;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.DotsPageIndicator;
import android.support.wearable.view.GridViewPager;

import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.wear.actions.ReminderActionListener;
import com.bravonor.audioreminderpro.wear.util.AppLogger;

public class ReminderActionsActivity extends Activity implements ReminderActionListener {

	private Intent sendIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reminder_actions);

		String date = null;
		String name = null;
		Long id = null;
		if (getIntent() != null) {
			date = getIntent().getStringExtra("date");
			name = getIntent().getStringExtra("name");
			// A missing id extra gives -1; with no intent at all, id stays null.
			id = getIntent().getLongExtra("id", -1);
		}

		final GridViewPager pager = (GridViewPager) findViewById(R.id.pager);

		pager.setAdapter(new ReminderActionsAdapter(
                this,
                getFragmentManager(),
                id,
                name,
                date
        ));

		DotsPageIndicator dotsPageIndicator = (DotsPageIndicator) findViewById(R.id.indicator);

		dotsPageIndicator.setPager(pager);
	}

	@Override
	public void onPendingAction(PendingIntent pendingIntent, boolean close) {

		AppLogger.info("init with pendingIntent:" + pendingIntent);

		try {
			pendingIntent.send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}

		if (close) {
			AppLogger.info("close is true so closing");
			finish();
		} else {
			AppLogger.info("close is false not closing");
		}
	}

	@Override
	public void onRequestIntent(Intent intent, Intent wear, int requestCode) {

		AppLogger.info("init with intent:" + wear + " send:" + intent + " request:" + requestCode);

		// Kept until onActivityResult; the 2001 branch adds the schedule to it and broadcasts it,
		// so this call must come before that result.
		sendIntent = intent;
		startActivityForResult(wear, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		AppLogger.info("init with requestCode:" + requestCode + " resultCode:" + resultCode + " data:" + data);

		//see if this was schedule
		if (requestCode == 2001) {
			AppLogger.info("is request schedule");

			if (resultCode == RESULT_OK) {
				AppLogger.info("is ok");
				try {
					// Falls back to now plus fifteen minutes when the result has no schedule
					// extra. FLAG_UPDATE_CURRENT with request code 0 replaces the extras of a
					// matching pending intent, so the new schedule is the one delivered.
					Long schedule = data.getLongExtra("schedule", System.currentTimeMillis() + AlarmManager.INTERVAL_FIFTEEN_MINUTES);
					sendIntent.putExtra("schedule", schedule);
					PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, sendIntent, PendingIntent.FLAG_UPDATE_CURRENT);

					AppLogger.info("pendingIntent created about to send:"+pendingIntent);
					try {
						pendingIntent.send();
					} catch (PendingIntent.CanceledException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// finish runs even if building or sending the broadcast threw; a non-OK result
				// skips this branch and leaves the screen open.
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
