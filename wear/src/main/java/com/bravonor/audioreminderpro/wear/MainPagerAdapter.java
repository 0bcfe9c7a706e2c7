/*
 * Gives a grid pager zero rows and zero columns, so a pager using it has no cell to request from
 * getFragment.
 */
package com.bravonor.audioreminderpro.wear;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.wearable.view.FragmentGridPagerAdapter;

/** The pages of MainActivity's pager: it has none, the screen only records and sends. */
public class MainPagerAdapter extends FragmentGridPagerAdapter {

    MainPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getFragment(int row, int column) {
        // Returns null for every cell, so any nonzero count below would need real fragments here.
        return null;
    }

    @Override
    public int getRowCount() {
        return 0;
    }

    @Override
    public int getColumnCount(int row) {
        return 0;
    }
}
