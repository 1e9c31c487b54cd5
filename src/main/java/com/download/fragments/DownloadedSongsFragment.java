/*
 * Shows the files of one video folder, passed in as a list of title and path maps; each map
 * becomes a VideoFile, in the same order. The fragment keeps three lists: songMaps from the
 * arguments, videos built from songMaps, and shown, which is either videos or the current search
 * result. A search builds a new shown list and hands it to the adapter. A delete removes the entry
 * from songMaps and rebuilds videos and a new adapter, which drops any search in progress.
 */
package com.download.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.download.adapter.SongListAdapter2;
import com.download.fvd.activity.R;
import com.download.media.decoration.DividerItemDecoration;
import com.download.media.model.VideoFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One video folder's files, opened by PlaylistAdapter with the folder "name" and its "list" of maps
 * with songTitle and songPath keys, as SongsFragment shows an audio folder. Each delete reported by
 * the adapter rebuilds the list.
 */
public class DownloadedSongsFragment extends Fragment implements SearchView.OnQueryTextListener, SongListAdapter2.SongDeleteListener {

    /**
     * The folder's list as it was passed in; deletes change it, and loadSongs always rebuilds from
     * it.
     */
    private ArrayList<HashMap<String, String>> songMaps;
    private SongListAdapter2 adapter;
    private ArrayList<VideoFile> videos;
    /** What the adapter shows: videos, or the search result. */
    private List<VideoFile> shown;
    private Context context;
    private RecyclerView recyclerView;
    private View rootView;
    private TextView emptyView;

    private void setupViews() {
        recyclerView = rootView.findViewById(R.id.songsListContainer);
        emptyView = rootView.findViewById(R.id.no_downlloaded_video);

        Toolbar myToolbar = rootView.findViewById(R.id.toolbar);
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        // The toolbar becomes the action bar before the title is set, so getSupportActionBar
        // returns this toolbar.
        appCompatActivity.setSupportActionBar(myToolbar);
        if (appCompatActivity.getSupportActionBar() != null) {
            appCompatActivity.getSupportActionBar().setTitle(getArguments().getString("name"));
        }
        myToolbar.setNavigationIcon(R.drawable.ic_back);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        songMaps = (ArrayList<HashMap<String, String>>) getArguments().getSerializable("list");
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, 75));
        // Runs last, since it needs recyclerView, emptyView and songMaps to be set.
        loadSongs();
    }

    private void loadSongs() {
        videos = new ArrayList<>();
        // A missing list gives an empty videos list, and so the empty state.
        if (songMaps != null) {
            for (HashMap<String, String> map : songMaps) {
                VideoFile video = new VideoFile();
                video.setTitle(map.get("songTitle"));
                video.setPath(map.get("songPath"));
                videos.add(video);
            }
        }
        // Resetting shown to the full list keeps the position lookup in onSongDeleted correct
        // after a rebuild.
        shown = videos;
        adapter = new SongListAdapter2(context, this, videos, this);
        recyclerView.setAdapter(adapter);
        if (videos.size() < 1) {
            // false keeps whatever text the empty view already holds.
            showEmptyState(false);
        } else {
            showSongs();
        }
    }

    public void showSongs() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    /** Pass true only for an empty search result, which shows the no-results text. */
    public void showEmptyState(boolean emptySearchQuery) {
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        if (emptySearchQuery) {
            emptyView.setText(getString(R.string.no_search_result));
        }
    }

    @Override
    public void onSongDeleted(int position) {
        // position is a row of what the adapter shows; the folder's list is in the order of videos.
        songMaps.remove(videos.indexOf(shown.get(position)));
        // Rebuilding from songMaps, not removing the row from the adapter, brings back the full
        // unfiltered list. For example, videos a, b and c filtered down to c: deleting row 0 finds
        // c at index 2, removes songMaps entry 2, and the list then shows a and b.
        loadSongs();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the search box never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.toolbar_menu, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setQueryHint(getString(R.string.search_download));
        searchView.setOnQueryTextListener(this);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_playlist, container, false);
        com.c.a.a.b("DownloadedSongsFragment opened and showing a video folder");
        // context must be set before setupViews, which uses it for the layout manager and the
        // adapter.
        context = rootView.getContext();
        setupViews();
        return rootView;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit to the SearchView's default handling, since filtering
        // already happens on each change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters the folder's full list by title, ignoring case.
        String query = newText.toLowerCase();
        // shown gets a new list each time, so videos itself is never filtered; an empty query
        // matches every title.
        shown = new ArrayList<>();
        for (VideoFile video : videos) {
            if (video.getTitle().toLowerCase().contains(query)) shown.add(video);
        }
        adapter.setSongs(shown);
        if (shown.size() != 0) {
            showSongs();
        } else {
            showEmptyState(true);
        }
        return true;
    }
}
