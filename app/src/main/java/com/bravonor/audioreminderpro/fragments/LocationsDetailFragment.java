/*
 * Shows one saved location: its name and address, a map centred on it, and buttons to rename it or
 * hand it back to the host activity. onActivityCreated takes the location URI from the saved state
 * or the fragment arguments and passes it to initWithUri, which restarts loader 2. onLoadFinished
 * then hands the cursor to showLoadedData, which rebuilds the detail row and moves the map. The
 * MapController in mapHandler is dropped in onPause and rebuilt in onResume, and lifecycle calls
 * are forwarded to the child map fragment with id mapView.
 */
package com.bravonor.audioreminderpro.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activeandroid.sebbia.content.ContentProvider;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.g.DebugConfig.DebugFlags;
import com.bravonor.audioreminderpro.database.helpers.UriHelper;
import com.bravonor.audioreminderpro.database.models.Locations;
import com.bravonor.audioreminderpro.editions.MapController;
import com.bravonor.audioreminderpro.editions.SupportMapFragmentHandler;
import com.bravonor.audioreminderpro.main.ReminderUtils;
import com.bravonor.audioreminderpro.utils.ImageFetcher;
import com.bravonor.audioreminderpro.utils.ReminderLogger;
import com.crashlytics.android.Crashlytics;

import java.io.IOException;

public class LocationsDetailFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

	 /**
	  * Column order matters: showLoadedData reads index 0 as the row id passed to
	  * Locations.getWithID.
	  */
	 public static interface FullAddressProjection {

	        public static final String[] PROJECTION = {
	        	"_id",
	            "full_address",
	            "name",
	            "description",
	            "place_id",
	            "latitude",
	            "longitude",
	            "created",
	            "active"
	        };
	    }
	/**
	 * Key used both for the fragment arguments set in newInstance and for the URI written in
	 * onSaveInstanceState, so onActivityCreated reads it the same way in either case.
	 */
	public static final String EXTRA_LOCATIONS_URI = "com.bravonor.audioreminderpro.locationslist.ui.EXTRA_LOCATIONS_URI";
	 private MapController mapHandler;
	 private Locations location;
	 String locationsName;

	 /**
	  * Used by loader 1, whose result handler reads column index 1 as the name.
	  */
	 public static interface NameProjection {

	        @SuppressLint("InlinedApi")
	        public static final String[] PROJECTION = {
	            "_id",
	            "name"
	        };
	    }
	 
    /**
     * Stores the URI in the arguments rather than in a field, so it reaches onActivityCreated
     * again after the system recreates the fragment.
     */
    public static LocationsDetailFragment newInstance(Uri locationsUri) {
        final LocationsDetailFragment f = new LocationsDetailFragment();

        final Bundle args = new Bundle();
        args.putParcelable(LocationsDetailFragment.EXTRA_LOCATIONS_URI, locationsUri);
        f.setArguments(args);

        return f;
    }

	/**
	 * Uses mEmptyView, so it must run after onCreateView. A null URI hides the edit item and
	 * starts no loader, because onCreateLoader calls ContentUris.parseId on the URI.
	 */
	public void initWithUri(Uri mLocationsLookupUri) {
		if(DebugFlags.isLoggingEnabled())ReminderLogger.debug("init with locationsLookupUri:" + mLocationsLookupUri);
		if(ReminderUtils.isHoneycombOrNewer()){
			mLocationsUri = mLocationsLookupUri;
		}else{
			// Before Honeycomb the incoming URI goes through UriHelper.UriResolver.resolveId
			// against Locations.CONTENT_URI before it is stored.
			mLocationsUri = UriHelper.UriResolver.resolveId(Locations.CONTENT_URI, getActivity()
					.getContentResolver(), mLocationsLookupUri);	
		}
		if(DebugFlags.isLoggingEnabled())ReminderLogger.debug("mLocationsUri:" + mLocationsUri);
		
		mEmptyView.setVisibility(View.GONE);
		// The menu may be created before or after this call, so visibility is set both here and in
		// onCreateOptionsMenu.
		if (mMenuItemEdit != null) {
			mMenuItemEdit.setVisible(mLocationsUri != null);
		}
		if(mLocationsUri!=null){
			// restartLoader rather than initLoader, so a new URI replaces any earlier result for
			// id 2.
			getLoaderManager().restartLoader(2,
					null, this);
		}
	}

	/**
	 * Callback notified when an address is chosen.
	 */
	AddressSelectedListener listener;

	
	
	/**
	 * Layout root of location details
	 */
	private LinearLayout mDetailsLayout;

	/**
	 * Empty view to show when no locations are available.
	 */
	private TextView mEmptyView;

	/**
	 * Menu item to edit locations.
	 */
	private MenuItem mMenuItemEdit;

	
	/**
	 * URI of the shown location; null means nothing is selected, and it gates the edit item,
	 * loader start and showLoadedData.
	 */
	private Uri mLocationsUri;

	/**
	 * Runs from both onCreateView and onResume. The null checks make a repeat call do nothing once
	 * a controller and map exist. Setup failures are logged to Crashlytics instead of crashing the
	 * view.
	 */
	private void initMapHandler() {
		if(DebugFlags.isLoggingEnabled()){
			ReminderLogger.debug("init");
		}
		
		try{
			if(mapHandler == null)mapHandler = new MapController();
			if(mapHandler.getMap() == null)mapHandler.setupMap(this, null);
		}catch(Exception e){
			e.printStackTrace();
			Crashlytics.getInstance().core.logException(e);
		}

		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(false);
		setHasOptionsMenu(true);
		// processBitmap forwards each request to loadThumbnail with the fetcher's image size. The
		// fetcher is built with the larger screen side from getLargerDimension.
		ImageFetcher imageFetcher = new ImageFetcher(getActivity(), getLargerDimension()) {

            /**
             * Handle decoding image Uri's efficiently.
             */
            @Override
            protected Bitmap processBitmap(Object data) {
                return loadThumbnail((Uri) data, getImageSize());
            }
        };
		imageFetcher.setLoadingImage(R.drawable.ic_contact_picture_180_holo_light);
        // Disable the cross-fade effect
		imageFetcher.setFadeIn(false);

	}

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		final View root = inflater.inflate(
				R.layout.fragment_locations_detail, container, false);

		initMapHandler();

		mDetailsLayout = (LinearLayout) root.findViewById(R.id.locations_details_layout);
		mEmptyView = (TextView) root.findViewById(android.R.id.empty);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		initMapHandler();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState == null) {
			final Bundle args = getArguments();
			final Uri locationsUri = args != null ? (Uri) args
					.getParcelable(LocationsDetailFragment.EXTRA_LOCATIONS_URI)
					: null;
			initWithUri(locationsUri);
		} else {
			final Uri locationsUri = savedInstanceState
					.getParcelable(LocationsDetailFragment.EXTRA_LOCATIONS_URI);
			initWithUri(locationsUri);
		}
		
		
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		 try {
			 listener = (LocationsDetailFragment.AddressSelectedListener) activity;
			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.getInstance().core.logException(e);
				throw new ClassCastException(
						"onLocationsAddressSelected must be implemented");
			}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		try {
			super.onSaveInstanceState(outState);
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.getInstance().core.logException(e);
		}
		try {
			SupportMapFragmentHandler mMap = ((SupportMapFragmentHandler) getChildFragmentManager()
					.findFragmentById(R.id.mapView));
			if (mMap != null)
				mMap.onSaveInstanceState(outState);
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.getInstance().core.logException(e);
		}
		outState.putParcelable(LocationsDetailFragment.EXTRA_LOCATIONS_URI, mLocationsUri);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_edit_locations: {

			// Launch activity to edit the currently selected
			// location.
			final Intent intent = new Intent(Intent.ACTION_EDIT, mLocationsUri);
			intent.putExtra("finishActivityOnSaveCompleted",
					true);
			startActivity(intent);
			return true;
		}

		
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.menu_locations_test_detail, menu);

		// Kept in a field so initWithUri can toggle the item later.
		mMenuItemEdit = menu.findItem(R.id.menu_edit_locations);
		mMenuItemEdit.setVisible(mLocationsUri != null);

	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		CursorLoader loader = null;
		switch (loaderId) {
		case 1:
			// Both loaders query the Locations table by id. For a URI ending in /42, parseId gives
			// 42, so the selection arg is "42". They differ only in their projection.
			loader = new CursorLoader(
					getActivity(),
					ContentProvider.createUri(Locations.class, null),
					LocationsDetailFragment.NameProjection.PROJECTION,
					"_id=?",
					new String[] { String.valueOf(ContentUris.parseId(mLocationsUri)) }, null);
			break;
		case 2:
			loader = new CursorLoader(
					getActivity(),
					ContentProvider.createUri(Locations.class, null),
					LocationsDetailFragment.FullAddressProjection.PROJECTION,
					"_id=?",
					new String[] { String.valueOf(ContentUris.parseId(mLocationsUri)) }, null);
			break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> l, Cursor data) {
		showLoadedData(l, data);

	}

	/**
	 * Loader 1 only sets the activity title. Loader 2 clears mDetailsLayout and adds exactly one
	 * row: the address row if the cursor has a first row, otherwise the empty row.
	 */
	public void showLoadedData(Loader<Cursor> l, Cursor data) {
		if(DebugFlags.isLoggingEnabled()){ReminderLogger.debug("init with loader:"+l+" data:"+data);}
		if(DebugFlags.isLoggingEnabled()){ReminderLogger.debug("mLocationsUri:" + mLocationsUri);}
		if (mLocationsUri == null) {
			// Without a selected locations, there is nothing to show.

		} else {
			if(DebugFlags.isLoggingEnabled())ReminderLogger.warn("testing mContactUri id:" + ContentUris.parseId(mLocationsUri));
			switch (l.getId()) {
			case 1:
				if (data.moveToFirst()) {
					locationsName = data.getString(1);
					getActivity().setTitle(locationsName);
				}

				break;
			case 2:
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// Cleared first so that a repeat load replaces the row instead of adding a second
				// one.
				mDetailsLayout.removeAllViews();
				// if we don't have data we show the empty view
				if (data.moveToFirst()) {
					if (DebugFlags.isLoggingEnabled())ReminderLogger.debug("pre location creation");
					// The stored field is also what setLocationName reads after a rename.
					location = Locations.getWithID(data.getLong(0));
					if (DebugFlags.isLoggingEnabled())ReminderLogger.debug("post location creation l:" + location);
					
					// Any exception from the map step is logged, and the address row is still
					// built below.
					try {
						if (DebugFlags.isLoggingEnabled())ReminderLogger.debug("is Map null:"+mapHandler.getMap());
						if (mapHandler.getMap() != null) {

							if (DebugFlags.isLoggingEnabled())ReminderLogger.debug("map not null setting address");
							mapHandler.showLocation(location);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Crashlytics.getInstance().core.logException(e);
						if (DebugFlags.isLoggingEnabled())ReminderLogger.error("getChildFragmentManager():"+getChildFragmentManager());
					}
					final LinearLayout l1 = buildAddressLayout(location);
					mDetailsLayout.addView(l1, params);
					// This break skips the empty-layout lines that follow.
					break;

				}
				final LinearLayout l1 = buildEmptyLayout();
				mDetailsLayout.addView(l1, params);

				break;
			}

		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(DebugFlags.isLoggingEnabled()){
			ReminderLogger.debug("init");
		}
		 
		
	}
	@Override
	public void onDestroy() {
		try{
			
			SupportMapFragmentHandler mMap = ((SupportMapFragmentHandler) getChildFragmentManager()
					.findFragmentById(R.id.mapView));
			if(mMap!=null)mMap.onDestroy();
		}catch(Exception e){
			e.printStackTrace();
			Crashlytics.getInstance().core.logException(e);
		}
		super.onDestroy();

	}
	 
	@Override
	public void onPause() {
		super.onPause();
		try{
			
			SupportMapFragmentHandler mMap = ((SupportMapFragmentHandler) getChildFragmentManager()
					.findFragmentById(R.id.mapView));
			if(mMap!=null)mMap.onPause();
		}catch(Exception e){
			e.printStackTrace();
			Crashlytics.getInstance().core.logException(e);
		}
		mapHandler = null;
	}
	
	private LinearLayout buildEmptyLayout() {
		final LinearLayout container = buildAddressLayout((Locations)null);
		return container;
	}

	/**
	 * Inflated with attachToRoot false, so the caller adds the row with its own layout params. A
	 * null location gives the empty row: only the no_address text shows, and the name, rename and
	 * use buttons are hidden.
	 */
	private LinearLayout buildAddressLayout(final Locations l) {
		if(DebugFlags.isLoggingEnabled()){ReminderLogger.debug("init buildAddressLayout with l:" + l);}
		final LinearLayout container = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
				R.layout.locations_detail_item, mDetailsLayout, false);
		final TextView name = (TextView) container.findViewById(R.id.locations_detail_header);
		final TextView address = (TextView) container.findViewById(R.id.locations_detail_item);
		final View rename = container.findViewById(R.id.button_rename);
		final View setThis = container.findViewById(R.id.button_use_address);
		try {
			if (DebugFlags.isLoggingEnabled())ReminderLogger.debug("testing action:"+getActivity().getIntent().getAction());
			// the "use address" button is only offered when picking for a recording
			if(!"com.bravonor.audioreminderpro.actions.record".equals(getActivity().getIntent().getAction())){
				if (DebugFlags.isLoggingEnabled())ReminderLogger.debug("is action_record");
				setThis.setVisibility(View.GONE);
				container.findViewById(R.id.button_use_address_text).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.getInstance().core.logException(e);
		}
		if (l == null) {
			name.setVisibility(View.GONE);
			setThis.setVisibility(View.GONE);
			rename.setVisibility(View.GONE);
			address.setText(R.string.no_address);
		} else {
			String myText = l.name;
			name.setText(l.name);
			address.setText(l.address);
			
			final Activity activity = super.getActivity();
			rename.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					// The name field is filled after show(), when the dialog's custom view exists.
					// On save, the typed text replaces l.name as is, the row is written with
					// save(), and the header is refreshed.
					final MaterialDialog dialog = new MaterialDialog.Builder(activity)
					.customView(R.layout.dialog_address_edit, true)
					.title("Rename Location")
					.positiveText(R.string.save).negativeText(R.string.cancel)
					.callback(new MaterialDialog.ButtonCallback() {

								@Override
								public void onPositive(MaterialDialog dialog) {
									super.onPositive(dialog);
									if(DebugFlags.isLoggingEnabled())ReminderLogger.debug("init");
									l.name = ((EditText) dialog
											.getCustomView().findViewById(R.id.etAddressName)).getText().toString();
									l.save();
									setLocationName(name);
								}

								@Override
								public void onNegative(MaterialDialog dialog) {
									super.onNegative(dialog);
									if(DebugFlags.isLoggingEnabled()){
										ReminderLogger.debug("init");
									}
									dialog.dismiss();
								}

								
							})
					.show();
					((EditText) dialog
							.getCustomView().findViewById(R.id.etAddressName)).setText(l.name);
				}
				
			});
			setThis.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					if(DebugFlags.isLoggingEnabled())ReminderLogger.info("init with view:" + view);
					if(DebugFlags.isLoggingEnabled())ReminderLogger.info("init with locationsName:"+locationsName+" and l.name:" + l.name);
					// Hands this exact Locations object to the host activity set in onAttach.
					listener.onAddressSelected(l);

				}
				
			});
		}
		return container;
	}
	/**
	 * Reads the location field, not the dialog's object. When the row comes from showLoadedData,
	 * the two are the same object, so the header shows the saved name.
	 */
	void setLocationName(TextView name){
		if(DebugFlags.isLoggingEnabled()){
			ReminderLogger.debug("init");
		}
		name.setText(location.name);
	}

	@Override
	public void onDetach() {
		if(DebugFlags.isLoggingEnabled()){
			ReminderLogger.debug("init");
		}
		super.onDetach();
		
	}
	public static interface AddressSelectedListener {
        public void onAddressSelected(Locations locations);
    }
	/**
	 * Returns the longer screen side in pixels. For 1080x1920 it returns 1920; when the two sides
	 * are equal, it returns the width.
	 */
	private int getLargerDimension() {
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int height = metrics.heightPixels;
		int width = metrics.widthPixels;
		if(height>width){
			return height;
		}else{
			return width;
		}
	}

	 /**
     * Decodes a thumbnail from an asset file descriptor; returns null when the
     * fragment is not attached or no descriptor is available.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	Bitmap loadThumbnail(Uri photoUri, int imageSize) {
        // Checked before any use of getActivity, which returns null once the fragment is detached.
        if (!isAdded() || getActivity() == null) {
            return null;
        }
        AssetFileDescriptor afd = null;
        getActivity().getContentResolver();
        Bitmap b = null;

        try {
        	if(afd != null){
	             b = ImageFetcher.decodeSampledBitmapFromDescriptor(afd.getFileDescriptor(), imageSize, imageSize);
        	}
          
        } catch (Exception e) {
        	Crashlytics.getInstance().core.logException(e);
        } finally {
            // The descriptor is closed in finally, so it is released on every path. A close
            // failure is only logged, and b is still returned.
            try {
                if (afd != null) {
                    afd.close();
                }
            } catch (IOException e) {
            	Crashlytics.getInstance().core.logException(e);
            }
        }
        return b;

    }
}
