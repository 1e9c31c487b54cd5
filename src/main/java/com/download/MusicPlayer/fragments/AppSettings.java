/*
 * A fragment that shows the songs of one playlist and lets the user add downloaded audio to it
 * from a bottom sheet. onCreateView reads the playlist name and id from the "pName" and "pId"
 * arguments. It then runs initViews, loadPlaylistSongs and loadAllSongs, which fill the two
 * RecyclerViews from TaskManager and keep only entries whose file still exists. In the sheet,
 * selectedSongs holds the chosen songs, each DownloadTask's paused flag serves as its checked
 * mark, and the save button writes the selection to the playlist. The search view filters the
 * playlist list by title. bottomSheet, playlistId and the flags are static and shared by every
 * instance; onDestroy unregisters the list adapter from EventBus and clears bottomSheet.
 */
package com.download.MusicPlayer.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.download.Downloader.util.FileUtils;
import com.download.MusicPlayer.adapters.BottomSheetAudioAdapter;
import com.download.MusicPlayer.adapters.DownloadedAdapter;
import com.download.fvd.task.DownloadTask;
import com.download.fvd.task.TaskManager;
import com.download.fvd.activity.R;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppSettings extends Fragment implements SearchView.OnQueryTextListener, BottomSheetAudioAdapter.OnItemCheckedListener, DownloadedAdapter.OnDataChangedListener {
    /**
     * Set to true by every loadPlaylistSongs call; being static, it outlives this instance.
     */
    public static boolean songsLoaded;
    public static boolean sheetExpanded;
    /**
     * Id of the playlist being edited, taken from the "pId" argument with 0 as default; every
     * TaskManager playlist call here uses it.
     */
    public static int playlistId;
    /**
     * Static handle on the sheet's behavior, assigned in initViews and set back to null in
     * onDestroy.
     */
    public static BottomSheetBehavior bottomSheet;
    /**
     * Mirrors the select-all box; its click handler reads this to choose between selecting all and
     * clearing all.
     */
    boolean allSelected;
    Context context;
    Activity activity;
    TextView emptyView;
    String playlistName;
    private DownloadedAdapter songsAdapter;
    /**
     * Playlist songs whose files exist. loadPlaylistSongs clears and refills it, the adapter shows
     * it, and every search filters from it.
     */
    private List<DownloadTask> songs = new ArrayList<DownloadTask>();
    private View rootView;
    private RecyclerView songsList;
    private TextView addSongsButton;
    private RecyclerView selectionList;
    /**
     * Finished audio downloads whose files still exist, listed in the sheet for adding.
     */
    private ArrayList<DownloadTask> allSongs;
    private Button saveButton;
    private ArrayList<DownloadTask> selectedSongs;    //temp array per item selection
    private ImageView backButton;
    private TextView selectedCountView;
    private TextView titleView;
    private CheckBox selectAllBox;
    private BottomSheetAudioAdapter selectionAdapter;

    /**
     * Case-insensitive substring match on titles; for example, the query "Rock" keeps "Classic
     * rock mix". Every title must be non-null.
     */
    private List<DownloadTask> filterSongs(List<DownloadTask> pl, String query) {
        query = query.toLowerCase();

        final List<DownloadTask> filteredModeList = new ArrayList<>();
        for (DownloadTask model : pl) {
            final String text = model.getTitle().toLowerCase();
            if (text.contains(query)) {
                filteredModeList.add(model);
            }
        }
        return filteredModeList;
    }

    /**
     * Only a search swaps in the no-results text; otherwise emptyView keeps whatever text it
     * already has, including one left by an earlier search.
     */
    private void showEmptyState(boolean isSearch) {
        emptyView.setVisibility(View.VISIBLE);
        songsList.setVisibility(View.GONE);
        if (isSearch) {
            emptyView.setText(getString(R.string.no_search_result));
        }
    }

    /**
     * Any state other than collapsed, such as dragging or settling, leads to a collapse. Each call
     * installs a new callback in place of the previous one.
     */
    private void toggleBottomSheet() {
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // On every state change the playlist is reloaded and the selection cleared. The
                // box is checked and allSelected set to true, then performClick toggles the box
                // off and runs the select-all handler's clear branch, which unmarks every song and
                // empties selectedSongs.
                loadPlaylistSongs();
                selectAllBox.setChecked(true);
                allSelected = true;
                selectAllBox.performClick();
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });
    }

    /**
     * Rebuilds allSongs from finished downloads that FileUtils treats as audio and that still
     * exist on disk, then gives the sheet a fresh adapter with this fragment as its check
     * listener.
     */
    private void loadAllSongs() {
        List<DownloadTask> tasks = TaskManager.getInstance(context).getFinishedDownloads();
        allSongs = new ArrayList<>();

        for (int i = 0; i < tasks.size(); i++) {
            DownloadTask task = tasks.get(i);
            boolean isAudio = FileUtils.isAudioFile(task.getFileName());
            if (isAudio && new File(task.getSavePath()).exists()) {
                allSongs.add(task);
            }
        }


        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        songsList.setLayoutManager(layoutManager);
        selectionAdapter = new BottomSheetAudioAdapter(getActivity(), allSongs, this);
        selectionList.setAdapter(selectionAdapter);
        selectionAdapter.notifyDataSetChanged();
    }

    /**
     * Refills songs from the playlist's stored entries, dropping any whose file is gone, and swaps
     * in a new adapter.
     */
    private void loadPlaylistSongs() {
        songsLoaded = true;
        songs.clear();
        List<DownloadTask> tasks = TaskManager.getInstance(context).getPlaylistSongs(playlistId);

        for (int i = 0; i < tasks.size(); i++) {
            DownloadTask song = tasks.get(i);
            if (new File(song.getSavePath()).exists()) {
                songs.add(song);
            }
        }

        // The adapter replaced here stops taking the play events it registered for.
        if (songsAdapter != null) {
            EventBus.getDefault().unregister(songsAdapter);
        }
        // This fragment is passed as the data-changed listener, so changes made through the
        // adapter come back to onDataChanged and reload this list.
        songsAdapter = new DownloadedAdapter(getActivity(), songs, false, this);
        songsList.setAdapter(songsAdapter);
        songsList.setHasFixedSize(true);
        songsAdapter.notifyDataSetChanged();

        // An empty result shows the empty view with its normal text, not the search message.
        if (songs.size() != 0) {
            showSongList();
        } else {
            showEmptyState(false);
        }

    }

    /**
     * Must run after rootView is inflated and before the load methods, which use songsList,
     * emptyView and selectionList.
     */
    private void initViews() {

        Toolbar myToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        myToolbar.setTitle(playlistName);
        myToolbar.setNavigationIcon(R.drawable.ic_back);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toolbar navigation pops this fragment off the back stack, back to the playlist
                // list.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        songsList = (RecyclerView) rootView.findViewById(R.id.downloadedListView);
        songsList.setMotionEventSplittingEnabled(false);
        emptyView = (TextView) rootView.findViewById(R.id.no_downlloaded_video);
        addSongsButton = (TextView) rootView.findViewById(R.id.btn_add_songs);
        View bottomSheetView = rootView.findViewById(R.id.design_bottom_sheet);

        saveButton = (Button) rootView.findViewById(R.id.btn_save);
        titleView = (TextView) rootView.findViewById(R.id.tv_lable);

        titleView.setText(getString(R.string.add_to_list) + " " + playlistName);
        selectAllBox = (CheckBox) rootView.findViewById(R.id.cb_all);
        backButton = (ImageView) rootView.findViewById(R.id.im_back);
        selectedCountView = (TextView) rootView.findViewById(R.id.tv_total_songs_size);

        // BottomSheetBehavior.from throws if the view's layout params do not carry a
        // BottomSheetBehavior.
        bottomSheet = BottomSheetBehavior.from(bottomSheetView);

        selectionList = (RecyclerView) rootView.findViewById(R.id.audio_recyclerview);
        selectionList.setVisibility(View.VISIBLE);
        selectionList.setHasFixedSize(true);
        selectionList.setLayoutManager(new LinearLayoutManager(context));
        selectedSongs = new ArrayList<>();

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing selected only shows a toast and leaves the sheet open.
                if (selectedSongs != null && selectedSongs.size() > 0) {
                    int added = 0;
                    for (DownloadTask song : selectedSongs
                            ) {
                        long id = TaskManager.getInstance(context.getApplicationContext()).addSongToPlaylist(playlistId, song);
                        // A negative id is reported as the song already being in the playlist;
                        // that song is skipped and not counted.
                        if (id < 0) {
                            Toast.makeText(context, getString(R.string.playlist_allready), Toast.LENGTH_SHORT).show();
                            continue;
                        }
                        TaskManager.getInstance(context.getApplicationContext()).addSongToPlaylist(playlistId, song);
                        added++;
                    }
                    // Example: with 3 selected and 1 already present, one duplicate toast appears,
                    // then a toast of 2 followed by the success text.
                    if (added > 0) {
                        Toast.makeText(context, added + " " + getString(R.string.success), Toast.LENGTH_SHORT).show();
                    }
                    // Collapsing fires the sheet callback, which reloads the playlist and clears
                    // the selection.
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else {
                    Toast.makeText(context, getString(R.string.no_song_selected), Toast.LENGTH_SHORT).show();
                }
            }
        });

        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is rebuilt from empty on each click.
                selectedSongs = new ArrayList<>();
                // Example: with 12 songs and allSelected false, every song is marked and the count
                // reads 12; otherwise every song is unmarked and the list stays empty. The count
                // text is set inside the loops, so with no songs it is not updated.
                if (!allSelected) {
                    for (DownloadTask song : allSongs) {
                        song.setPaused(true);
                        selectedSongs.add(song);
                        selectedCountView.setText(selectedSongs.size() + " " + getString(R.string.item_selected));
                    }
                    allSelected = true;
                } else {
                    for (DownloadTask song : allSongs) {
                        song.setPaused(false);
                        selectedSongs.remove(song);
                        selectedCountView.setText(selectedSongs.size() + " " + getString(R.string.item_selected));
                    }
                    allSelected = false;
                }
                selectionAdapter.notifyDataSetChanged();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
    }

    private void showSongList() {
        emptyView.setVisibility(View.GONE);
        songsList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDataChanged() {
        loadPlaylistSongs();
    }


    /**
     * The box still shows its previous state: unchecked means the song is now selected, so the box
     * is checked and the song added, while checked means it is removed. After this, the paused
     * flag at allSongs[position] matches the box.
     */
    @Override
    public void onItemClick(CheckBox chk, int position) {
        DownloadTask song = (DownloadTask) chk.getTag();
        song.setPaused(chk.isChecked());
        if (!chk.isChecked()) {
            chk.setChecked(true);
            selectedSongs.add(song);
        } else {
            chk.setChecked(false);
            selectedSongs.remove(song);
        }
        allSongs.get(position).setPaused(chk.isChecked());

        selectedCountView.setText(selectedSongs.size() + " " + getString(R.string.item_selected));
        // Example: with 5 songs and 4 selected, checking the fifth makes both sizes 5, so the
        // select-all box is checked and allSelected set.
        if (allSongs.size() == selectedSongs.size()) {
            selectAllBox.setChecked(true);
            allSelected = true;
        } else {
            selectAllBox.setChecked(false);
            allSelected = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the fragment receives onCreateOptionsMenu and adds the search item.
        setHasOptionsMenu(true);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter leaves EventBus, and the static sheet no longer holds this screen's views.
        if (songsAdapter != null) {
            EventBus.getDefault().unregister(songsAdapter);
        }
        bottomSheet = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The search item in toolbar_menu must carry a SearchView action view; this fragment
        // becomes its query listener.
        inflater.inflate(R.menu.toolbar_menu, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // detach the previously created view from its old parent
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }


        // context and activity are set only if inflation succeeds.
        try {
            rootView = inflater.inflate(R.layout.playlistsongs, container, false);
            System.gc();
            context = getContext();
            activity = (Activity) context;
        } catch (InflateException e) {
            e.printStackTrace();
        }
        // The arguments must carry "pName" and "pId"; a missing "pId" falls back to 0.
        Bundle bundle = this.getArguments();
        playlistName = bundle.getString("pName");
        playlistId = bundle.getInt("pId", 0);
        // initViews has to come first because both loads use the views it finds.
        initViews();
        loadPlaylistSongs();
        loadAllSongs();

        addSongsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The sheet opens only when there is at least one downloaded song to offer;
                // otherwise a toast explains why.
                if (allSongs.size() != 0) {
                    toggleBottomSheet();
                } else {
                    Toast.makeText(context, getString(R.string.no_music_found), Toast.LENGTH_SHORT).show();
                }
            }
        });

        return rootView;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home collapses an expanded sheet, and the item is still passed on to super.
            case android.R.id.home:
                //handle all collapse
                if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView; filtering already happens on
        // each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters the full songs list each time rather than the last result, so deleting
        // characters widens the list again; songs itself stays unchanged.
        List<DownloadTask> listFiltered = filterSongs(songs, newText);
        songsAdapter.setSongs(listFiltered);
        songsAdapter.notifyDataSetChanged();

        if (listFiltered.size() != 0) {
            showSongList();
        } else {
            showEmptyState(true);
        }
        return true;
    }


}
