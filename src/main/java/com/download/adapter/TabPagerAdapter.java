/*
 * Serves a tab pager from fragments and titles registered in pairs; position i yields the i-th
 * added fragment and its title.
 */
package com.download.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> fragments=new ArrayList<>();
    private final List<String> titles=new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }
    /**
     * Both lists grow together, so getItem(i) and getPageTitle(i) always match. Fragments must be
     * added before the adapter is attached, because no change is notified.
     */
    public void addFragment(Fragment fragment, String title){
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
