package com.bravonor.audioreminderpro.fragments.b;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravonor.audioreminderpro.R;
import com.bravonor.audioreminderpro.g.DebugConfig;
import com.bravonor.audioreminderpro.utils.ReminderLogger;

/**
 * Keeps "type" and "name" from the arguments, and copies them into a "testRXSavedState" bundle
 * inside those same arguments so they outlive the view.
 */
public abstract class RxTestBaseFragment extends Fragment {

    protected int type;
    protected String name;
    protected Bundle savedState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must have been set before the fragment is added, as newInstance does, or
        // getArguments() returns null and this throws.
        type = getArguments().getInt("type");
        name = getArguments().getString("name");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DebugConfig.DebugFlags.isVerboseEnabled()){
            ReminderLogger.debug("init");
        }
        View v = inflater.inflate(R.layout.fragment_test_rx, container, false);
        // Subclasses get the inflated root before it is attached, since setupViews runs before the
        // view is returned.
        setupViews(v);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When a saved bundle exists, its values replace the ones read from the arguments in
        // onCreate.
        if (!restoreState()) {
            // no state to restore
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        saveState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Also saving here covers a view that is destroyed while the fragment instance is kept, as
        // on the back stack.
        saveState();
    }

    /**
     * Called when the view is about to be recycled to save the state of the view in memory.
     * 
     * Saves the savedState off in the arguments of the Fragment.
     */
    protected void saveState() {
        // buildState in this class never returns null, so the arguments always get the bundle
        // unless a subclass overrides it.
        savedState = buildState();
        if (savedState != null) {
            getArguments().putBundle("testRXSavedState", savedState);
        }
    }

    /**
     * Restores the savedState from the saved off arguments of the Fragment.
     * 
     * @return true if state was restored, false otherwise
     */
    protected boolean restoreState() {
        savedState = getArguments().getBundle("testRXSavedState");
        if (savedState != null) {
            applySavedState();

            return true;
        }

        return false;
    }

    /**
     * Takes the savedState member var and applies it to the fragment's fields
     */
    protected void applySavedState() {
        if (savedState != null) {
            type = savedState.getInt("type");
            name = savedState.getString("name");
        }
    }

    /**
     * Builds a Bundle holding the fragment's type and name
     * 
     * @return Bundle to be saved (savedState)
     */
    protected Bundle buildState() {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("name", name);

        return bundle;
    }

    public abstract void setupViews(View view);
}
