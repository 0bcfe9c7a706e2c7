/*
 * Keeps only the shown page's fragment, removing the previous one, while the library's adapter
 * also keeps nearby pages ready for swiping.
 */
package android.support.wearable.view;

import android.app.Fragment;
import android.app.FragmentManager;

/**
 * Stand-in for the wearable support library's FragmentGridPagerAdapter (not served): the pages
 * of a GridViewPager are fragments, put into the pager while shown.
 */
public abstract class FragmentGridPagerAdapter {
    private final FragmentManager fragmentManager;

    public FragmentGridPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract Fragment getFragment(int row, int column);

    public abstract int getRowCount();

    public abstract int getColumnCount(int row);

    Fragment showPage(GridViewPager pager, Fragment shown, int row, int column) {
        if (shown != null) {
            fragmentManager.beginTransaction().remove(shown).commitAllowingStateLoss();
        }
        Fragment page = getFragment(row, column);
        fragmentManager.beginTransaction().add(pager.getId(), page).commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
        return page;
    }
}
