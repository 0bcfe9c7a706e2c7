/*
 * Builds a pager of one row and three columns for a single reminder. Each column is an
 * ActionFragment whose arguments carry the column index as its action, plus the reminder's id,
 * name and date. That index picks the same slot in the fragment's LABELS, ACTIONS and PATHS
 * arrays, so those arrays and the PLAY, CANCEL and RESCHEDULE constants must stay in one order. A
 * click builds a broadcast to WearActionReceiver and hands it to the hosting activity. That
 * activity must implement ReminderActionListener, or the cast in onClick throws.
 */
package com.bravonor.audioreminderpro.wear;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.FragmentGridPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.wear.actions.ReminderActionListener;
import com.bravonor.audioreminderpro.wear.receivers.WearActionReceiver;

/**
 * One row of pages for a synced reminder: play it on the phone, cancel it, or pick a new time.
 * Each page's button goes through WearActionReceiver, which passes the request to the phone.
 */
public class ReminderActionsAdapter extends FragmentGridPagerAdapter {

    /**
     * These are column indexes that also index the fragment's three arrays, so column 2 is
     * reschedule in every one of them.
     */
    static final int PLAY = 0, CANCEL = 1, RESCHEDULE = 2;

    private final Long id;
    private final String name;
    private final String date;

    ReminderActionsAdapter(Context context, FragmentManager fragmentManager, Long id, String name, String date) {
        super(fragmentManager);
        this.id = id;
        this.name = name;
        this.date = date;
    }

    @Override
    public Fragment getFragment(int row, int column) {
        // A fresh fragment is built on every call, and all of its state lives in arguments, so
        // Android can recreate it from the Bundle alone.
        Bundle args = new Bundle();
        args.putInt("action", column);
        args.putLong("id", id);
        args.putString("name", name);
        args.putString("date", date);
        Fragment page = new ActionFragment();
        page.setArguments(args);
        return page;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public int getColumnCount(int row) {
        return 3;
    }

    public static class ActionFragment extends Fragment implements View.OnClickListener {

        private static final int[] LABELS = {R.string.play, R.string.cancel, R.string.reschedule};
        private static final String[] ACTIONS = {"com.bravonor.audioreminderpro.wear.play",
                "com.bravonor.audioreminderpro.wear.cancel", "com.bravonor.audioreminderpro.wear.schedule"};
        private static final String[] PATHS = {"/message/request/play", "/message/request/cancel", "/schedule"};

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View page = inflater.inflate(R.layout.action_page, container, false);
            ((TextView) page.findViewById(R.id.title)).setText(getArguments().getString("name") + "\n" + getArguments().getString("date"));
            Button action = (Button) page.findViewById(R.id.action);
            action.setText(LABELS[getArguments().getInt("action")]);
            action.setOnClickListener(this);
            return page;
        }

        @Override
        public void onClick(View v) {
            int action = getArguments().getInt("action");
            long id = getArguments().getLong("id");
            // Action and path come from the same index, so a play click on column 0 sends action
            // ...wear.play with path /message/request/play.
            Intent send = new Intent(getActivity(), WearActionReceiver.class)
                    .setAction(ACTIONS[action])
                    .putExtra("path", PATHS[action]);
            ReminderActionListener listener = (ReminderActionListener) getActivity();
            // Reschedule needs a time first. The id travels as a long extra, and the listener is
            // given ScheduleActivity to open under request code 2001.
            if (action == RESCHEDULE) {
                listener.onRequestIntent(send.putExtra("id", id), new Intent(getActivity(), ScheduleActivity.class), 2001);
            } else {
                // Play and cancel send the id as text in "message". The column doubles as the
                // PendingIntent request code, and FLAG_UPDATE_CURRENT replaces the extras of a
                // matching earlier PendingIntent, so another reminder's id is not lost. Only
                // cancel asks the screen to close.
                send.putExtra("message", String.valueOf(id));
                listener.onPendingAction(PendingIntent.getBroadcast(getActivity(), action, send, PendingIntent.FLAG_UPDATE_CURRENT),
                        action == CANCEL);
            }
        }
    }
}
