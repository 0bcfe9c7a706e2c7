/*
 * Lists saved locations from the app's content provider through a loader, newest first, and
 * narrows them to a search string. The loader (id 0) starts once the adapter exists and restarts
 * on each search; onCreateLoader reads the current query. The finished cursor is swapped into the
 * adapter before the host is told. The host activity must implement LocationSelectionListener: it
 * gets the chosen row's URI on a tap and a call after each load.
 */
package com.bravonor.audioreminderpro.fragments;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ListView;

import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.database.models.Locations;

/**
 * The saved locations, newest first, by name and address, read from the app's content provider;
 * search(query) keeps those whose name or address holds the query. A tap opens the location's
 * detail through the activity (LocationSelectionListener).
 */
public class LocationsListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public interface LocationSelectionListener {
        void openLocationDetail(Uri locationsUri);

        void onListEvent();
    }

    private LocationSelectionListener listener;
    private SimpleCursorAdapter adapter;
    private String query;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that doesn't implement the listener fails here with a ClassCastException.
        listener = (LocationSelectionListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, null,
                new String[]{Locations.NAME, Locations.FULL_ADDRESS}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
        setListAdapter(adapter);
        setEmptyText(getString(R.string.no_saved_locations));
        // The loader reads the current query field, so a query set before this point is already
        // applied.
        getLoaderManager().initLoader(0, null, this);
    }

    public void search(String query) {
        this.query = query;
        // Before onActivityCreated there is no adapter and no loader yet, so the query is only
        // stored and the first initLoader uses it.
        if (adapter != null) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        if (listener != null) {
            listener.openLocationDetail(ContentUris.withAppendedId(Locations.CONTENT_URI, id));
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A null query loads every row; otherwise a row matches on name or address, and "park"
        // becomes the pattern "%park%" for both placeholders.
        String selection = query == null ? null : Locations.NAME + " LIKE ? OR " + Locations.FULL_ADDRESS + " LIKE ?";
        String[] selectionArgs = query == null ? null : new String[]{"%" + query + "%", "%" + query + "%"};
        return new CursorLoader(getActivity(), Locations.CONTENT_URI,
                new String[]{"_id", Locations.NAME, Locations.FULL_ADDRESS}, selection, selectionArgs, "_id DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        adapter.swapCursor(cursor);
        if (listener != null) {
            // Called after every load, including each restart caused by a search.
            listener.onListEvent();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor the loader is about to close, so the list no longer reads from it.
        adapter.swapCursor(null);
    }
}
