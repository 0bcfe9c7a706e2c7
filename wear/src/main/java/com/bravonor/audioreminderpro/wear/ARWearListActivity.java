/*
 * Shows the watch's reminder list and keeps it in step with reminders pushed over the Data API.
 * onCreate takes the list held by the application object, wraps it in a ReminderAdapter and
 * registers two local broadcast receivers. onDataChanged stores each "/reminders" item back into
 * the application, and the static refreshReminders re-reads it and hands it to the adapter. The
 * views, adapter, list and application reference are static so refreshReminders runs without an
 * instance, and it does nothing once onDestroy has cleared app.
 */
package com.bravonor.audioreminderpro.wear;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.BoxInsetLayout;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.widget.TextView;

import com.bravonor.audioreminderpro.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ARWearListActivity extends WearableActivity implements
		WearableListView.ClickListener,
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		DataApi.DataListener {

	/**
	 * Static so the static helpers updateEmptyState and updateAdapter can reach the views; they
	 * refer to whichever instance last ran onCreate.
	 */
	private static WearableListView listView;
	private static TextView emptyView;
	private BoxInsetLayout container;

	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
	
	static ReminderAdapter adapter;
	static ArrayList reminders;
	private boolean firstRun = true;
	/**
	 * Set in onCreate and cleared in onDestroy; refreshReminders checks it for null, so calls made
	 * after the activity is gone do nothing.
	 */
	private static AudioReminderWearApplication app = null;
	private BroadcastReceiver updateReceiver = new UpdateReceiver(this);
	private SendReceiver sendReceiver;
	
	/**
	 * Bound to the main looper, so runnables posted by updateAdapter run on the UI thread whatever
	 * thread called it.
	 */
	public static Handler handler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ar_wear_list_activity);
		setAmbientEnabled();

		((AudioReminderWearApplication)getApplicationContext()).wearConnection.getApiClient();

		app = ((AudioReminderWearApplication)getApplicationContext());
		
		container = (BoxInsetLayout) findViewById(R.id.container);
		listView = (WearableListView) findViewById(R.id.wearable_list);
		emptyView = (TextView) findViewById(R.id.empty);

		reminders = ((AudioReminderWearApplication)getApplicationContext()).getReminders();
		// The adapter must exist before updateAdapter runs just below, since updateAdapter uses
		// the static field directly.
		adapter = new ReminderAdapter(this, reminders);
		listView.setAdapter(adapter);
		updateAdapter();
		listView.setClickListener(this);

		IntentFilter sendFilter = new IntentFilter(Intent.ACTION_SEND);
		sendReceiver = new SendReceiver(this);
		LocalBroadcastManager.getInstance(this).registerReceiver(sendReceiver, sendFilter);

		// The same action that AudioReminderWearApplication.setReminders broadcasts, so each
		// stored reminder list reaches updateReceiver.
		IntentFilter updateFilter = new IntentFilter("com.bravonor.audioreminderpro.wear.update");
		LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, updateFilter);
	}

	@Override
	public void onEnterAmbient(Bundle bundle) {
		super.onEnterAmbient(bundle);
		refreshList();
	}
	
	@Override
	public void onUpdateAmbient() {
		super.onUpdateAmbient();

		//refresh the reminders
		refreshList();
	}

	@Override
	public void onExitAmbient() {
		refreshList();
		super.onExitAmbient();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(sendReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
		app = null;
		super.onDestroy();
	}

	// the list itself is refreshed through refreshReminders()
	private void refreshList() {
	}

	@Override
	public void onClick(WearableListView.ViewHolder itemHolder) {
		ReminderTag tag = (ReminderTag)itemHolder.itemView.getTag();
		// An id of 0 marks the entry that starts a new recording; any other id opens the actions
		// screen with the reminder's id, name and date as extras, which ReminderActionsActivity
		// reads back.
		if (tag.id == 0) {
			final Intent i = new Intent(this, RecordActivity.class);
			startActivity(i);
		} else {
			final Intent i = new Intent(this, ReminderActionsActivity.class);
			i.putExtra("id", tag.id);
			i.putExtra("name", tag.name);
			i.putExtra("date", tag.date);

			startActivity(i);
		}
	}

	@Override
	public void onTopEmptyRegionClick() {
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Wearable.DataApi.addListener(((AudioReminderWearApplication)getApplicationContext()).wearConnection.getApiClient(), this);
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onDataChanged(DataEventBuffer dataEvents) {
		for (DataEvent event : dataEvents) {
			if (event.getType() == DataEvent.TYPE_CHANGED) {
				// DataItem changed
				DataItem item = event.getDataItem();
				// Only changed items at "/reminders" are handled; their REMINDER_KEY list replaces
				// the application's list, which also fires the update broadcast, before
				// refreshReminders redraws.
				if (item.getUri().getPath().compareTo("/reminders") == 0) {
					ArrayList reminderList;

					reminderList = DataMapItem.fromDataItem(item).getDataMap().getDataMapArrayList("REMINDER_KEY");

					((AudioReminderWearApplication)getApplicationContext()).setReminders(reminderList);

					refreshReminders();
				}
			} else if (event.getType() == DataEvent.TYPE_DELETED) {
				//nothing happens on delete... 
			}
		}
	}

	public static void refreshReminders() {
		//get updated list from app
		if (app != null) {
			reminders = app.getReminders();
			updateAdapter();
		}
		
	}
	
	/**
	 * Gives the current list to the adapter, then posts RefreshRunnable to the main-thread
	 * handler; adapter must already be assigned.
	 */
	private static void updateAdapter() {
		adapter.setItems(reminders);
		handler.post(new RefreshRunnable());
	}

	/**
	 * A size above zero shows the list and hides the empty text; zero or less does the reverse, so
	 * only one of the two is visible.
	 */
	static void updateEmptyState(int size) {
		if (size > 0) {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}

	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		((AudioReminderWearApplication)getApplicationContext()).wearConnection.addListener(this);

		// Sent on every resume, not just the first; an exception from the send is printed and the
		// list already held stays on screen.
		try {
			//send message to support pull of data
			((AudioReminderWearApplication)getApplicationContext()).wearConnection.sendMessage("/message/request/refresh", "request.refresh.oncreate");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		((AudioReminderWearApplication)getApplicationContext()).wearConnection.removeListener(this);
		Wearable.DataApi.removeListener(((AudioReminderWearApplication)getApplicationContext()).wearConnection.getApiClient(), this);
	}
}
