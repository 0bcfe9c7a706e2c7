/*
 * Lists, by display name, every contact that has at least one postal address, and asks for the
 * contacts permission through the Let library before loading. The loader returns one row per
 * address, so onLoadFinished collapses the rows to one per contact id before the adapter sees
 * them. Tapping a contact opens ContactDetailActivity for it. When that screen returns RESULT_OK,
 * its result intent becomes this activity's result and the picker closes; any other result leaves
 * the list open for another pick.
 */
package com.bravonor.audioreminderpro.activities;

import android.Manifest;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.main.ReminderUtils;
import com.canelmas.let.AskPermission;
import com.canelmas.let.DeniedPermission;
import com.canelmas.let.Let;
import com.canelmas.let.RuntimePermissionListener;
import com.canelmas.let.RuntimePermissionRequest;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Picks a contact that has a postal address; its addresses open in ContactDetailActivity, and the
 * location made from the one chosen ("lid") goes back to the caller.
 */
public class ContactActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, RuntimePermissionListener {
    /**
     * Request code that ties onActivityResult to the detail screen started from onItemClick.
     */
    private static final int REQUEST_ADDRESS = 1;

    private SimpleCursorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        ListView list = (ListView) findViewById(android.R.id.list);
        list.setEmptyView(findViewById(android.R.id.empty));
        // The adapter starts with no cursor, so the list shows the empty view until onLoadFinished
        // swaps one in. Only the display name is bound, to the row's single text view.
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME}, new int[]{android.R.id.text1}, 0);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        loadContacts();
    }

    /**
     * The annotation makes Let check READ_CONTACTS before the body runs. The answer comes back
     * through onRequestPermissionsResult, which must forward to Let.handle, and denials end in the
     * rationale or snackbar callbacks below.
     */
    @AskPermission(Manifest.permission.READ_CONTACTS)
    void loadContacts() {
        // Loader id 0 is the only loader here. initLoader reuses an existing loader with that id,
        // so a recreated activity gets the loaded data back instead of starting a new query.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Data._ID comes first because a cursor adapter needs an _id column. onLoadFinished reads
        // the three columns by position 0, 1 and 2, so the projection order must not change.
        return new CursorLoader(this, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
                new String[]{ContactsContract.Data._ID, ContactsContract.Data.CONTACT_ID, ContactsContract.Contacts.DISPLAY_NAME},
                null, null, ContactsContract.Contacts.DISPLAY_NAME);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // One row per contact, however many addresses it has: ContactDetailActivity shows those.
        MatrixCursor contacts = new MatrixCursor(cursor.getColumnNames());
        // Set.add returns false for a contact id already seen, so only the first address row of
        // each contact is copied. Example: rows (10, 5, Ann), (11, 5, Ann), (12, 7, Bob) become
        // (10, 5, Ann) and (12, 7, Bob).
        Set<Long> listed = new HashSet<>();
        while (cursor.moveToNext()) {
            if (listed.add(cursor.getLong(1))) {
                contacts.addRow(new Object[]{cursor.getLong(0), cursor.getLong(1), cursor.getString(2)});
            }
        }
        // The new cursor replaces whatever the adapter held, so a reload never leaves old rows
        // mixed in with new ones.
        adapter.swapCursor(contacts);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor when the loader's data goes away, so the list stops reading
        // from it.
        adapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = adapter.getCursor();
        cursor.moveToPosition(position);
        // The column is looked up by name, not by position. The id is then turned into a Contacts
        // content URI, which ContactDetailActivity hands to its fragment.
        long contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
        startActivityForResult(new Intent(this, ContactDetailActivity.class)
                .setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId)), REQUEST_ADDRESS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed detail screen falls through here, so the user stays on this list.
        if (requestCode == REQUEST_ADDRESS && resultCode == RESULT_OK) {
            // The intent carries the "lid" extra set by ContactDetailActivity and is forwarded
            // unchanged.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Let.handle(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onShowPermissionRationale(List<String> permissionList, RuntimePermissionRequest permissionRequest) {
        ReminderUtils.showPermissionRationaleDialog(this, permissionList, permissionRequest, getResources());
    }

    @Override
    public void onPermissionDenied(List<DeniedPermission> deniedPermissionList) {
        // The snackbar is attached to the activity's content view.
        ReminderUtils.showPermanentlyDeniedSnackbar(this, (ViewGroup) findViewById(android.R.id.content),
                deniedPermissionList, getResources());
    }
}
