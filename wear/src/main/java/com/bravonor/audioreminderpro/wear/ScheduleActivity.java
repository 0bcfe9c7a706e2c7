/*
 * Lets the user pick a delay from a list and returns the chosen time to the caller. Labels come
 * from the time_choices array, and the list is wired up by StubInflatedListener once the
 * WatchViewStub inflates. A tap turns the item's position into an absolute time in milliseconds
 * and finishes with RESULT_OK and a "schedule" extra, which RecordActivity reads on request 4002.
 */
package com.bravonor.audioreminderpro.wear;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.support.wearable.view.WearableListView;
import android.view.View;

import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.wear.util.AppLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class ScheduleActivity extends Activity implements WearableListView.ClickListener,View.OnClickListener {

	WearableListView listView;
	TimeAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule);

		final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);

		final ArrayList<String> elements = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.time_choices)));

		adapter = new TimeAdapter(this, elements);

		stub.setOnLayoutInflatedListener(new StubInflatedListener(this));
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onClick(WearableListView.ViewHolder itemHolder) {

		Long out = null;

		try {
			Integer pos = (Integer)itemHolder.itemView.getTag();
			int[] values = getResources().getIntArray(R.array.time_values);
			if (pos < values.length) {
				AppLogger.info("pos is less than values.length");
				// Each time_values entry is taken as seconds: an entry of 300 gives now plus
				// 300000 ms.
				out = System.currentTimeMillis() + (values[pos] * 1000);
			} else {
				AppLogger.warn("pos is > values length:" + values.length);
				// A position past the end of time_values, or a missing resource below, falls back
				// to now plus fifteen minutes, that is 900000 ms.
				out = System.currentTimeMillis() + AlarmManager.INTERVAL_FIFTEEN_MINUTES;
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			AppLogger.error("died");
			out = System.currentTimeMillis() + AlarmManager.INTERVAL_FIFTEEN_MINUTES;
		}
		AppLogger.info("out:"+out + " as date:" + new Date(out));

		final Intent intent = new Intent();
		intent.putExtra("schedule", out);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onTopEmptyRegionClick() {

	}
}
