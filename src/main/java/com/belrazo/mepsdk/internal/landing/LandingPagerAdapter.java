/*
 * Supplies the landing ViewPager's pages by passing count, titles, fragment creation and fragment
 * classes through to a LandingTabs helper that the constructor builds once. The host activity can
 * rebuild that helper's tabs and then call notifyDataSetChanged. Because getItemPosition returns
 * POSITION_NONE, that call makes the pager drop and recreate every page. instantiateItem reports
 * each fragment to the helper, and findFragment searches the fragment manager for a live fragment
 * of a given class.
 */
package com.belrazo.mepsdk.internal.landing;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

public class LandingPagerAdapter extends FragmentStatePagerAdapter {

    private final FragmentManager fragmentManager;


    private LandingTabs tabHelper;

    public LandingPagerAdapter(FragmentManager fm, boolean isLite) {
        super(fm);
        fragmentManager = fm;
        tabHelper = new LandingTabs();
        tabHelper.buildTabs(isLite);
    }

    public LandingTabs getTabHelper() {
        return tabHelper;
    }

    // creates the fragment shown at the given tab position
    @Override
    public Fragment getItem(int position) {
        return tabHelper.createTabFragment(position);
    }

    public Class<? extends Fragment> getTabClass(int position) {
        return tabHelper.getTabFragmentClass(position);
    }


    @Override
    public int getCount() {
        return tabHelper.getTabCount();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabHelper.getTabTitle(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass returns either a fragment restored from saved state or a new one from
        // getItem, and the helper is told about it in both cases.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        tabHelper.onTabFragmentAttached(fragment);
        return fragment;
    }


    /**
     * Returns the first fragment in the manager's list that is an instance of the class,
     * subclasses included, or null when none is attached.
     */
    public Fragment findFragment(Class<? extends Fragment> clazz) {
        for (Fragment f : fragmentManager.getFragments()) {
            if (clazz.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    /**
     * POSITION_NONE makes the pager destroy and re-instantiate all pages on notifyDataSetChanged,
     * so a rebuilt tab list takes effect.
     */
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
