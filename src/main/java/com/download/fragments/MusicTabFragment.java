package com.download.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.download.adapter.TabPagerAdapter;
import com.download.fragments2.AlbumFragment;
import com.download.fragments2.ArtistFragment;
import com.download.fragments2.FolderAudioFragment;
import com.download.fragments2.SongAudioFragment;
import com.download.fvd.activity.R;

/**
 * The audio library screen, added over the main tabs by AllLocalMusicFragment: songs, artists,
 * albums and audio folders as pages. Each page writes its count into its tab of the static tabLayout (the tab
 * texts hold the base titles).
 */
public class MusicTabFragment extends Fragment {

    public static TabLayout tabLayout;
    /**
     * The pager adapter of the screen on show, static so that the action-mode callbacks, which call
     * getFragment on a new instance, reach the live pages.
     */
    private static TabPagerAdapter pagerAdapter;

    // Created once per screen, so the pager restores these same pages when the view is rebuilt.
    private Fragment[] pages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pages = new Fragment[]{new SongAudioFragment(), new ArtistFragment(), new AlbumFragment(), new FolderAudioFragment()};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tabs, container, false);
        // The main toolbar carries the pages' search; a pushed screen may have taken the action bar.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        if (toolbar != null) ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        pagerAdapter.addFragment(pages[0], getString(R.string.fragment_songs));
        pagerAdapter.addFragment(pages[1], getString(R.string.tab_artists));
        pagerAdapter.addFragment(pages[2], getString(R.string.fragment_album));
        pagerAdapter.addFragment(pages[3], getString(R.string.tab_folders));
        ViewPager viewPager = rootView.findViewById(R.id.media_pager);
        // Every page stays alive, so a page is never rebuilt by paging and its count stays.
        viewPager.setOffscreenPageLimit(pages.length - 1);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = rootView.findViewById(R.id.media_tabs);
        tabLayout.setupWithViewPager(viewPager);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pagerAdapter != null && pagerAdapter.getCount() > 0 && pagerAdapter.getItem(0) == pages[0]) {
            pagerAdapter = null;
        }
    }

    /**
     * The live page at position (0 songs, 1 artists, 2 albums, 3 folders) of the screen on show, or
     * null when no audio library screen is open.
     */
    public Fragment getFragment(int position) {
        return pagerAdapter == null ? null : pagerAdapter.getItem(position);
    }
}
