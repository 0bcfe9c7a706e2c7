/*
 * Shows a two-row list of donation details and copies the address from a tapped row to the
 * clipboard, then confirms with a snackbar. onCreate builds the adapter from string resources, and
 * onCreateView attaches it to the inflated list, so onCreate must run first. While it is shown,
 * the fragment hides the main menu group. onAttach stores the host activity as its listener and
 * onDetach clears it.
 */
package com.bravonor.audioreminderpro.fragments;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.g.DebugConfig.DebugFlags;
import com.bravonor.audioreminderpro.main.MainDrawerActivity;

import static com.bravonor.audioreminderpro.utils.ReminderLogger.debug;
import static com.bravonor.audioreminderpro.utils.ReminderLogger.error;
import static com.bravonor.audioreminderpro.utils.ReminderLogger.info;
import static com.bravonor.audioreminderpro.utils.ReminderLogger.warn;

public class DonateFragment extends Fragment implements AbsListView.OnItemClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private OnDonateFragmentInteractionListener listener;
    private AbsListView listView;
    private ListAdapter adapter;

    private View rootView;

    public DonateFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called for this fragment and the main menu
        // group would stay visible.
        setHasOptionsMenu(true);
        // The cast throws if the host is not a MainDrawerActivity, and a missing support action
        // bar also throws here. Either exception is only printed, so creation continues.
        // Invalidating makes the menu rebuild so the group gets hidden.
        try {
            ActionBar ab = ((MainDrawerActivity) super.getActivity()).getSupportActionBar();
            ab.invalidateOptionsMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (getArguments() != null) {
            getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }

        // Each row fills only text1 with a short label, a colon, a newline and then the address.
        // The array order must match onItemClick, which maps position 0 to the bitcoin address and
        // 1 to the paypal address.
        ArrayAdapter<String> dAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1,
                new String[]{getResources().getString(R.string.donate_bitcoin_short_message) + ":\n" + getResources().getString(R.string.donate_bitcoin_address),
                        getResources().getString(R.string.donate_paypal_short_message) + ":\n" + getResources().getString(R.string.donate_paypal_address)});

        adapter  = dAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_donateitem, container, false);

        // The layout must hold an AbsListView with id android.R.id.list, or the cast throws. The
        // adapter set here is the one built in onCreate.
        listView = (AbsListView) view.findViewById(android.R.id.list);
        ((AdapterView<ListAdapter>) listView).setAdapter(adapter);

        listView.setOnItemClickListener(this);

        // Kept so onItemClick has an anchor view for the snackbar.
        rootView = view;

        return view;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement OnDonateFragmentInteractionListener. Otherwise the
            // ClassCastException is rethrown with a message naming the activity.
            listener = (OnDonateFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    activity + " must implement OnDonateFragmentInteractionListener");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (DebugFlags.isLoggingEnabled()) {
            info("init");
        }

        // A null menu is only logged. Otherwise every item in main_menu_group is hidden while this
        // fragment shows.
        if (menu == null) {
            error("menu is null");
        }
        else {
            menu.setGroupVisible(R.id.main_menu_group, false);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference once the fragment leaves its activity.
        listener = null;
    }

    /**
     * The host activity must implement this type. It declares no methods, so the check in onAttach
     * only tests the host's type.
     */
    public interface OnDonateFragmentInteractionListener {
    }

    @Override
    public void onStop() {
        if (DebugFlags.isLoggingEnabled()) info("init");
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (DebugFlags.isLoggingEnabled()) info("init");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (DebugFlags.isLoggingEnabled()) {
            debug("init with parent:" + parent + " view:" + view + " position:" + position + " id:" + id);
        }

        String strCopy = "";

        // Position 0 copies the bitcoin address and 1 the paypal address. Any other position
        // leaves strCopy empty, logs a warning, and an empty clip is still set.
        if (position == 0) {
            strCopy = getResources().getString(R.string.donate_bitcoin_address);
        }
        else if (position == 1) {
            strCopy = getResources().getString(R.string.donate_paypal_address);
        }

        if (DebugFlags.isLoggingEnabled()) debug("strCopy:" + strCopy);

        if (strCopy.isEmpty() && DebugFlags.isLoggingEnabled()) {
            warn("strCopy is empty");
        }

        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip holds only the address, not the label shown in the row, under the clip label
        // audio_reminder_donate.
        ClipData clip = ClipData.newPlainText("audio_reminder_donate", strCopy);
        clipboard.setPrimaryClip(clip);

        // rootView from onCreateView serves as the snackbar anchor.
        Snackbar.make(rootView, R.string.copied, Snackbar.LENGTH_LONG).show();
    }

}
