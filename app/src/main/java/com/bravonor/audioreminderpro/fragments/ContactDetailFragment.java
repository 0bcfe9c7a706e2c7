/*
 * Shows one contact's name as the activity title, its photo and a row per postal address; each row
 * can open the address in a map app or pass it to the host activity. The contact URI comes from
 * the arguments on first start or from saved state later. showContact stores it, starts the photo
 * load through an ImageFetcher whose processBitmap calls loadContactPhoto, and restarts two
 * loaders. onCreateLoader builds a CursorLoader per id, and bindCursor uses the name result to set
 * contactName and the title and the address result to rebuild detailsLayout. showContact needs the
 * views and imageLoader created in onCreate and onCreateView.
 */
package com.bravonor.audioreminderpro.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.g.DebugConfig;
import com.bravonor.audioreminderpro.main.ReminderUtils;
import com.bravonor.audioreminderpro.utils.ImageFetcher;
import com.bravonor.audioreminderpro.utils.ReminderLogger;
import com.crashlytics.android.Crashlytics;

import java.io.FileNotFoundException;
import java.io.IOException;

public class ContactDetailFragment extends Fragment
        implements LoaderManager.LoaderCallbacks

{

    /**
     * The contact URI that every loader queries and the photo load reads; written by showContact
     * and saved in onSaveInstanceState.
     */
    private Uri contactUri;
    private ImageView contactImage;
    private LinearLayout detailsLayout;
    private TextView emptyView;
    private TextView nameView;
    private ImageFetcher imageLoader;


    /**
     * Set only when the name query returns a row; it stays null before that and is what the
     * use-address button reports.
     */
    String contactName;


    /**
     * The host activity, cast in onAttach.
     */
    ContactSelectionListener listener;
    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface ContactSelectionListener {
        /**
         * Callback for when an address of the contact has been chosen.
         */
        public void onAddressChosen(String name,String addressType,String address);
    }

    /**
     * The raw LoaderCallbacks type passes data as Object; both loaders made in onCreateLoader are
     * CursorLoaders, so the cast holds.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        bindCursor(loader, (Cursor) data);
    }

    public static ContactDetailFragment newInstance (Uri contactUri)
    {
        ContactDetailFragment f = new ContactDetailFragment();

        Bundle args = new Bundle();
        // The same key is read in onActivityCreated and written in onSaveInstanceState, so all
        // three must stay identical.
        args.putParcelable("com.example.android.contactslist.ui.EXTRA_CONTACT_URI", contactUri);

        f.setArguments(args);

        return f;
    }

    public void showContact(Uri contactUri) {
        // When isHoneycombOrNewer returns false, lookupContact turns the incoming URI into a
        // contact content URI before it is stored; otherwise it is stored unchanged.
        if ((ReminderUtils.isHoneycombOrNewer()))
        {
            this.contactUri=contactUri;
        }
        else
        {
            this.contactUri=ContactsContract.Contacts.lookupContact(getActivity().getContentResolver(),contactUri);
        }
        // A null URI clears the screen: the photo is hidden, the empty view is shown and every
        // address row is removed.
        if (contactUri != null) {
            imageLoader.loadImage(this.contactUri, contactImage);
            contactImage.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            // restartLoader drops any earlier result for the same id, so choosing another contact
            // replaces the title and rows instead of keeping old data; ids 1 and 2 select the
            // query in onCreateLoader and the binding in bindCursor.
            getLoaderManager().restartLoader(ContactNameProjection.NAME_QUERY_ID, null, this);
            getLoaderManager().restartLoader(ContactAddressProjection.ADDRESS_QUERY_ID, null, this);

        } else {
            contactImage.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            detailsLayout.removeAllViews();
            if (nameView != null) {
                nameView.setText("");
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The cache size is the longer screen side. processBitmap receives the object passed to
        // loadImage, here the contact URI, and decodes it at getImageSize() pixels square.
        imageLoader =new ImageFetcher(getActivity(), getLargestScreenDimension())
        {
            @Override
            protected Bitmap processBitmap(Object data) {
                return loadContactPhoto((Uri)data, getImageSize());

            }
        };
        imageLoader.setLoadingImage(R.drawable.ic_contact_picture_180_holo_light);
        imageLoader.setFadeIn(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // contactImage, detailsLayout and emptyView are used by showContact, so they must be found
        // before onActivityCreated runs.
        View detailView =inflater.inflate(R.layout.fragment_contact_detail, container, false);
        contactImage = (ImageView) detailView.findViewById(R.id.contact_image);
        detailsLayout = (LinearLayout) detailView.findViewById(R.id.contact_details_layout);
        emptyView = (TextView) detailView.findViewById(android.R.id.empty);
        return detailView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fresh start reads the URI from the arguments; a restore reads the one
        // onSaveInstanceState wrote. Either can be null, which shows the empty view.
        if (savedInstanceState == null) {
            Uri contactUri =
                    getArguments() != null
                            ? (Uri) getArguments().getParcelable("com.example.android.contactslist.ui.EXTRA_CONTACT_URI") : null;

            showContact(contactUri);

        }
        else
        {
            showContact((Uri) savedInstanceState.getParcelable("com.example.android.contactslist.ui.EXTRA_CONTACT_URI"));
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try
        {
            // A host that does not implement ContactSelectionListener fails here. The cast error
            // is logged to Crashlytics and rethrown as a ClassCastException, so the fragment
            // cannot attach without a listener.
            listener = (ContactSelectionListener) activity;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
            throw new ClassCastException("onContactAddressSelected must be implemented");

        }



    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        outstate.putParcelable("com.example.android.contactslist.ui.EXTRA_CONTACT_URI", contactUri);
    }



    // Menu callbacks
    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        // No menu item is handled here; every selection goes on to the superclass.
        switch (menuitem.getItemId()) {

        }
        return super.onOptionsItemSelected(menuitem);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuinflater) {
        super.onCreateOptionsMenu(menu, menuinflater);
        menuinflater.inflate(R.menu.menu_contact_test_detail, menu );
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Stays null for any id other than the two projection ids.
        CursorLoader cursorLoader=null;
        switch(i)
        {
            case ContactNameProjection.NAME_QUERY_ID:
                cursorLoader=new CursorLoader(getActivity(),contactUri,
                        ContactNameProjection.NAME_PROJECTION,
                        null,
                        null,
                        null);
                break;

            case ContactAddressProjection.ADDRESS_QUERY_ID:

                // The address query reads the contact's Data subdirectory and keeps only rows
                // whose MIME type is the structured postal type, so other data kinds such as phone
                // numbers are left out.
                Uri uri=Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
                cursorLoader=new CursorLoader(getActivity(),uri,
                        ContactAddressProjection.ADDRESS_PROJECTION,
                        ContactsContract.Data.MIMETYPE + "='"
                                + ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE + "'",
                        null,
                        null);
                break;

        }
        return cursorLoader;
    }

    public void bindCursor(Loader<Cursor> cursorloader,Cursor cursor)
    {
        // A result can arrive after showContact(null) has cleared the screen; it is ignored so the
        // cleared view stays empty.
        if (contactUri == null) {
            return;
        }
        switch (cursorloader.getId()) {

            case ContactNameProjection.NAME_QUERY_ID:
                // If the name query returns no row, contactName and the title keep their previous
                // values.
                if (cursor.moveToFirst() ) {
                    contactName = cursor.getString(ContactNameProjection.NAME_DISPLAY_NAME);
                    getActivity().setTitle(contactName);
                }
                break;
            case ContactAddressProjection.ADDRESS_QUERY_ID:


                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                // Old rows are removed first, because every reload adds the full set again.
                detailsLayout.removeAllViews();

                if (cursor.moveToFirst()) {
                    LinearLayout itemLayout;
                    do {
                        // Column positions come from ContactAddressProjection: the type code is at
                        // 2, the custom label at 3 and the formatted address at 1.
                        itemLayout =
                                createAddressRow(
                                        cursor.getInt(ContactAddressProjection.ADDRESS_TYPE),
                                        cursor.getString(ContactAddressProjection.ADDRESS_TYPE_LABEL),
                                        cursor.getString(ContactAddressProjection.FORMATTED_ADDRESS)
                                );
                        detailsLayout.addView(itemLayout, layoutParams);

                    } while(cursor.moveToNext());
                } else {

                    // When there is no postal address, one placeholder row is shown instead.
                    detailsLayout.addView(createEmptyAddressRow(), layoutParams);
                }
                break;


        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    private LinearLayout createEmptyAddressRow() {

        // Type 0 with a null label is the combination createAddressRow treats as no address.
        return createAddressRow(0,null,null);
    }


    private LinearLayout createAddressRow(int typeCode, String typeLabel, final String formattedAddress) {
        LinearLayout itemLayout =
                (LinearLayout) LayoutInflater.from(getActivity()).inflate(
                        R.layout.contact_detail_item, detailsLayout, false);
        TextView headerTextView =
                (TextView) itemLayout.findViewById(R.id.contact_detail_header);
        TextView detailTextView =
                (TextView) itemLayout.findViewById(R.id.contact_detail_item);
        View buttonView=itemLayout.findViewById(R.id.button_view_address);
        View useButtonView=itemLayout.findViewById(R.id.button_use_address);
        // This branch hides the header and both buttons and shows the no-address text.
        if (typeLabel == null && typeCode==0) {
            headerTextView.setVisibility(View.GONE);
            useButtonView.setVisibility(View.GONE);
            buttonView.setVisibility(View.GONE);
            detailTextView
                    .setText(R.string.no_address);

        } else {
            // getTypeLabel turns the type code into a localized label and uses typeLabel when the
            // type is custom.
            final CharSequence contentDescription =
                    ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabel(
                            getResources(),typeCode, typeLabel);
            headerTextView.setText(contentDescription);
            detailTextView.setText(formattedAddress);
            buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Intent intent =
                            new Intent(Intent.ACTION_VIEW, geoUri(formattedAddress));
                    // Starting an intent that no app can handle throws ActivityNotFoundException,
                    // so the intent is resolved first and a toast is shown when nothing matches.
                    if (getActivity().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        startActivity(intent);
                    } else {

                        Toast.makeText(getActivity(), R.string.no_intent_found, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            useButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (DebugConfig.flags.isEnabled())
                        ReminderLogger.debug("init with view:"+view);

                    if (DebugConfig.flags.isEnabled())
                        ReminderLogger.debug("init with contact name:"+contactName);

                    // contactName is null when the name query has not finished or found no row, so
                    // the listener must accept a null name.
                    listener.onAddressChosen(contactName,contentDescription.toString(),formattedAddress);
                }
            });
        }
        return itemLayout;
    }
    static Uri geoUri(String query) {
        // Encodes the free text as a geo query: for 10 Main St the result is
        // geo:0,0?q=10%20Main%20St.
        return Uri.parse("geo:0,0?q=" + Uri.encode(query));
    }



    // Obtain the largest screen dimension
    private int getLargestScreenDimension() {

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;

        // For a 1080 by 1920 screen this returns 1920, and the value is the same in portrait and
        // landscape.
        int largestDimension = height > width ? height : width;
        return largestDimension;

    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    Bitmap loadContactPhoto(Uri contactUri, int imageSize) {
        // A detached fragment has no activity whose content resolver could be read, so no bitmap
        // is produced.
        if (isAdded() == false || getActivity() == null) {
            return null;
        }

        // Gets the content resolver for this Context.
        final ContentResolver contentResolver = getActivity().getContentResolver();

        AssetFileDescriptor afd = null;


        // For Android 4.0 and later, try the full size display photo first
        if (ReminderUtils.isIceCreamSandwichOrNewer()) {


            // The full-size display photo is tried first, and a missing file or any other error
            // falls through to the thumbnail below. A successful decode returns at once, and
            // finally still closes the descriptor before the method returns.
            try {
                // Appends the directory for a contact display photo to 'contactUri'
                Uri displayPhotoUri = Uri.withAppendedPath(
                        contactUri, ContactsContract.Contacts.Photo.DISPLAY_PHOTO);

                // Get an AssetFileDescriptor from the content provider
                afd = contentResolver.openAssetFileDescriptor(displayPhotoUri, "r");

                // If the file exists
                if (afd != null) {
                    // Slightly less memory-intensive way of generating a Bitmap at the requested size
                    // for a display photo
                    return ImageFetcher.decodeSampledBitmapFromDescriptor(
                            afd.getFileDescriptor(), imageSize, imageSize);
                }

            } catch (FileNotFoundException e) {

                // No display photo, the thumbnail below is tried instead.
            } catch (Exception e) {


                // Any other failure is logged, and the thumbnail is still tried.
                Crashlytics.getInstance().core.logException(e);

            } finally {
                // Ensures that contact photo data won't leak from the AssetFileDescriptor
                if (afd != null) {
                    try {
                        afd.close();
                    } catch (IOException e) {
                        Crashlytics.getInstance().core.logException(e);
                    }
                }

            }
        }

        // Falls back to the contact's thumbnail photo
        try {
            // The thumbnail lives in the contact's photo subdirectory.
            Uri photoUri = Uri.withAppendedPath(
                    contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

            afd = getActivity().getContentResolver().openAssetFileDescriptor(photoUri, "r");

            if (afd != null) {
                return ImageFetcher.decodeSampledBitmapFromDescriptor(
                        afd.getFileDescriptor(), imageSize, imageSize);
            }
        } catch (FileNotFoundException e) {

            // The contact has no photo, so nothing is returned.
        } finally {
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    Crashlytics.getInstance().core.logException(e);
                }
            }
        }

        // Reached when no photo exists, or when the display photo was not returned and the
        // thumbnail could not be opened.
        return null;
    }



    /**
     * NAME_DISPLAY_NAME is 1 because the name column is the second entry of NAME_PROJECTION, after
     * _ID; both branches of the ternary keep it there.
     */
    public interface ContactNameProjection {
        int NAME_QUERY_ID = 1;

        /**
         * The subset of columns to select and return from the query.
         */

        @SuppressLint("InlinedApi")
        String[] NAME_PROJECTION = {
                ContactsContract.Contacts._ID,
                ReminderUtils.isHoneycombOrNewer() ? ContactsContract.Contacts.DISPLAY_NAME
                        : ContactsContract.Contacts.DISPLAY_NAME_PRIMARY,
        };


        // The column index for the display name
        public static final int NAME_DISPLAY_NAME = 1;
    }


    /**
     * Each index constant below is that column's position in ADDRESS_PROJECTION, with _ID at 0, so
     * reordering the array means updating them.
     */
    public interface ContactAddressProjection {
        int ADDRESS_QUERY_ID = 2;
        String[] ADDRESS_PROJECTION = new String[] {

                ContactsContract.CommonDataKinds.StructuredPostal._ID,

                ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
                ContactsContract.CommonDataKinds.StructuredPostal.TYPE,

                ContactsContract.CommonDataKinds.StructuredPostal.LABEL
        };


        public static final int FORMATTED_ADDRESS = 1;

        public static final int ADDRESS_TYPE = 2;
        // The column index for the custom label of the address type
        public static final int ADDRESS_TYPE_LABEL = 3;
    }
}
