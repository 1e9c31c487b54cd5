/*
 * Feeds a ViewPager with fragments and titles supplied through addFragment, in the order they were
 * added, using a state-saving pager adapter.
 */
package com.download.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentTabAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public FragmentTabAdapter(FragmentManager fm) {
        super(fm);

        fragmentManager=fm;
    }
    FragmentManager fragmentManager;
    ArrayList<Fragment> cachedFragments;

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        Fragment fragment = (Fragment)object;
        // A fragment still held by the FragmentManager returns POSITION_NONE. On
        // notifyDataSetChanged the pager then drops it and asks getItem again, and fragments not
        // held there stay in place.
        cachedFragments = new ArrayList<>(fragmentManager.getFragments());
        if (cachedFragments.contains(fragment)) {
            return POSITION_NONE;
        } else {
            return POSITION_UNCHANGED;
        }
    }
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
