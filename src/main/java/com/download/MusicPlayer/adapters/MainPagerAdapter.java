/*
 * Provides two pages to a ViewPager: a fragment with all local music and a playlist fragment. Page
 * titles come from the array given to the constructor.
 */
package com.download.MusicPlayer.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.download.MusicPlayer.fragments.PlaylistFragment;
import com.download.fragments2.AllLocalMusicFragment;

public class MainPagerAdapter extends FragmentStatePagerAdapter {

    private String[] titles;

    public MainPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // The count is fixed at 2, so titles needs at least two entries.
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 or 1 returns null.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new AllLocalMusicFragment();
                break;
            case 1:
                fragment = new PlaylistFragment();

                break;
        }
        return fragment;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged.
        return POSITION_NONE;
    }
}
