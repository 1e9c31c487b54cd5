/*
 * Shows every song returned by MediaQuery.getAllSongs in a RecyclerView, with title search and
 * multi-select deletion through an action mode. onActivityCreated starts LoadSongsTask:
 * onPreExecute binds the views and touch listener, the background step does nothing, and
 * onPostExecute starts loadSongs once the storage permission check passes. loadSongs queries on
 * its own thread and posts back the first music tab's title count, the AudioListAdapter and the
 * list-or-empty choice. songs keeps the full list while the adapter may hold a filtered copy from
 * onQueryTextChange; long clicks, and clicks while the action mode is open, toggle selection, and
 * deleteSelected removes files, MediaStore rows and list entries.
 */
package com.download.fragments2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.SparseBooleanArray;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.c.a.a;
import com.download.fvd.activity.R;
import com.download.adapter.AudioListAdapter;
import com.download.media.decoration.DividerItemDecoration;
import com.download.media.dialogs.MediaQuery;
import com.download.media.dialogs.SongActionHelper;
import com.download.fragments.MusicTabFragment;
import com.download.media.model.DownloadRecord;
import com.download.touch.GestureItemTouchListener;
import com.download.touch.ItemClickListener;
import com.download.touch.SongsActionModeCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class

SongAudioFragment

        extends Fragment

        implements

        SearchView.OnQueryTextListener

{

    /**
     * Set in onCreateView to the host activity; used by the loader thread, the adapter and
     * deleteSelected.
     */
    private Context context;

    /**
     * Full unfiltered query result; stays null until the loader thread assigns it.
     */
    private ArrayList<DownloadRecord> songs;

    private AudioListAdapter adapter;
    private View rootView;
    private TextView emptyText;
    private Activity activity;
    /**
     * Non-null while the selection action mode is open; toggleSelection and selectAll start it,
     * and only clearActionMode sets it back to null.
     */
    private ActionMode actionMode;
    private ProgressBar progressBar;


    private RecyclerView recyclerView;


    /**
     * Serves only to order the work: onPreExecute and onPostExecute run on the UI thread around an
     * empty background step, so the views exist before loadSongs touches them.
     */
    private class LoadSongsTask extends AsyncTask<Void, Void, Void> {


        @Override

        protected void onPreExecute() {

            initViews();

        }

        protected Void loadInBackground(Void... params) {

            return null;

        }

        /**
         * Runs on the UI thread; without permission nothing loads and the progress bar stays
         * visible, and any exception is swallowed.
         */
        protected void loadIfPermitted(Void result) {

            try {

                if (new SongActionHelper(getActivity()).hasStoragePermission()) {

                    loadSongs();

                }

            } catch (Exception e) {

            }

        }

        @Override

        protected Void doInBackground(Void... params) {

            return loadInBackground(params);

        }

        @Override

        protected void onPostExecute(Void result) {

            loadIfPermitted(result);

        }

    }


    /**
     * Case-insensitive substring match on titles that keeps the original order; "LOVE" keeps
     * "Lovely Day" but not "Hello", and an empty query keeps every song.
     */
    private List<DownloadRecord> filterSongs(List<DownloadRecord> songList, String query) {

        query = query.toLowerCase();

        final List<DownloadRecord> filteredSongList = new ArrayList<>();

        for (DownloadRecord song : songList) {

            final String text = song.getTitle().toLowerCase();

            if (text.contains(query)) {

                filteredSongList.add(song);

            }

        }

        return filteredSongList;

    }


    /**
     * Flips one row, opens the action mode on the first selection and finishes it once nothing is
     * selected; while open, its title shows the count, e.g. "3 " followed by the item_selected
     * string.
     */
    private void toggleSelection(int position) {

        adapter.toggleSelection(position);

        boolean hasCheckedItems = adapter.getSelectedCount() > 0;


        if (hasCheckedItems && actionMode == null) {

            // there are some selected items, start the actionMode

            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new SongsActionModeCallback(adapter));

        } else if (!hasCheckedItems && actionMode != null) {

            // there no selected items, finish the actionMode

            actionMode.finish();

        }


        if (actionMode != null) {

            //set action mode title on item selection

            actionMode.setTitle(String.valueOf(adapter

                    .getSelectedCount()) + " " + getString(R.string.item_selected));

        }

        // The header checkbox is checked only when all songs are selected: 5 of 5 checks it, 4 of
        // 5 unchecks it. The count is compared with the rows shown (a search shows fewer).
        if (adapter.getSelectedCount() == adapter.getItemCount()) {

            SongsActionModeCallback.selectCheckBox.setChecked(true);

        }

        if (adapter.getSelectedCount() != adapter.getItemCount()) {

            SongsActionModeCallback.selectCheckBox.setChecked(false);

        }

    }


    /**
     * Called from onPreExecute, by which time onCreateView has set rootView; the list stays hidden
     * behind the progress bar until showList or showEmptyState runs.
     */
    private void initViews() {

        recyclerView = rootView.findViewById(R.id.downloadedListView);

        // Tells RecyclerView its own size does not depend on adapter contents, so item changes do
        // not force a full relayout.
        recyclerView.setHasFixedSize(true);

        recyclerView.setVisibility(View.GONE);

        emptyText = rootView.findViewById(R.id.no_downlloaded_video);


        progressBar = rootView.findViewById(R.id.progressBar);

        progressBar.setVisibility(View.VISIBLE);

        setupItemTouch();

    }


    /**
     * A plain click toggles selection only while the action mode is open, so a long click is what
     * begins selecting.
     */
    private void setupItemTouch() {

        recyclerView.addOnItemTouchListener(new GestureItemTouchListener(getActivity(),

                recyclerView, new ItemClickListener() {

            @Override

            public void onItemClick(View view, int position) {

                if (actionMode != null) {                /* on item click, if action mode is enabled then toggle selection */

                    toggleSelection(position);

                }

            }


            @Override

            public void onItemLongClick(View view, int position) {

                toggleSelection(position);

            }


        }));

    }


    /**
     * Queries on a new thread and posts three UI steps, which run in posting order: tab title,
     * adapter setup, then list or empty state.
     */
    private void loadSongs() {

        Thread thread = new Thread(new Runnable() {

            @Override

            public void run() {

                // Assigned off the UI thread; onQueryTextChange reads songs only once adapter is
                // also set, which happens later on the UI thread.
                songs = MediaQuery.getAllSongs(context);


                final FragmentActivity host = getActivity();
                if (host != null) {


                    host.runOnUiThread(new Runnable() {

                        @Override

                        public void run() {

                            // The count is appended after the base title, e.g. "X" with 12 songs
                            // becomes "X/12"; a later load replaces the number.
                            TabLayout.Tab tab = MusicTabFragment.tabLayout.getTabAt(0);

                            tab.setText(String.valueOf(tab.getText()).split("/")[0] + "/" + songs.size());

                        }

                    });


                    final LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);

                    host.runOnUiThread(new Runnable() {

                        @Override

                        public void run() {

                            layoutManager.scrollToPosition(0);

                            recyclerView.setLayoutManager(layoutManager);

                            recyclerView.addItemDecoration(

                                    new DividerItemDecoration(context, 75));

                            // The adapter starts out with the same list object as songs; searches
                            // later replace only the adapter's list.
                            adapter = new AudioListAdapter(context, songs);

                            recyclerView.setAdapter(adapter);

                            adapter.notifyDataSetChanged();

                        }

                    });


                    // An empty result shows the default empty text; otherwise the list is shown.
                    if (songs.size() < 1) {

                        host.runOnUiThread(new Runnable() {

                            @Override

                            public void run() {

                                showEmptyState(false);

                            }

                        });

                    } else {

                        host.runOnUiThread(new Runnable() {

                            @Override

                            public void run() {

                                showList();

                            }

                        });

                    }

                }

            }


        });

        thread.start();


    }


    /**
     * Only drops the reference without finishing the mode, so the next selection starts a fresh
     * one.
     */
    public void clearActionMode() {

        if (actionMode != null) {

            actionMode = null;

        }

    }


    /**
     * isSearch switches the message to no_search_result; otherwise the current text is left as it
     * is.
     */
    public void showEmptyState(boolean isSearch) {

        progressBar.setVisibility(View.GONE);

        emptyText.setVisibility(View.VISIBLE);

        recyclerView.setVisibility(View.GONE);

        if (isSearch) {

            emptyText.setText(getString(R.string.no_search_result));

        }

    }


    /**
     * Walks selected positions from the highest key down, so removing one entry never shifts
     * positions still to be handled; with rows 1 and 3 selected, 3 goes first, then 1. For each it
     * deletes the file, notifies the media scanner, removes the MediaStore row once the file is
     * gone, and drops the record from both lists.
     */
    public void deleteSelected() {

        a.b("SongsFragment Audio song deleted");


        SparseBooleanArray selected = adapter.getSelectedItems();

        for (int i = (selected.size() - 1); i >= 0; i--) {

            if (selected.valueAt(i)) {

                File file = new File(adapter.getSongs().get(selected.keyAt(i)).getFilePath());

                if (file.delete()) {

                    Toast.makeText(context, R.string.success, Toast.LENGTH_SHORT).show();

                    // KitKat and later get a scan request for the one file; older versions get a
                    // media-mounted broadcast for all external storage.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

                        intent.setData(Uri.fromFile(file));

                        context.sendBroadcast(intent);

                    } else {

                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));

                    }

                }

                // The MediaStore row is removed by id once the file is gone.
                if (!file.exists()) {
                context.getContentResolver().delete(

                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,

                        MediaStore.Audio.Media._ID + "=?",

                        new String[]{String.valueOf(adapter.getSongs().get(selected.keyAt(i)).getId())});
                }

                // remove(int) returns the record taken from the adapter's list, and remove(Object)
                // drops that record from songs, which differs from the adapter list while a search
                // is active. The record leaves both lists even when file.delete returned false.
                songs.remove(adapter.getSongs().remove(selected.keyAt(i)));

                adapter.notifyDataSetChanged();

            }

        }

        // actionMode must be non-null when this runs.
        actionMode.finish();

    }


    /**
     * Marks every shown row selected one at a time; the first pass opens the action mode if needed
     * and each pass rewrites the title, so 5 rows end as "5 " plus item_selected. An empty adapter
     * leaves everything unchanged.
     */
    public void selectAll() {

        for (int i = 0; i < adapter.getItemCount(); i++) {

            adapter.setSelected(i, true);

            boolean hasCheckedItems = adapter.getSelectedCount() > 0;


            if (hasCheckedItems && actionMode == null) {

                // there are some selected items, start the actionMode

                actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new SongsActionModeCallback(adapter));

            } else if (!hasCheckedItems && actionMode != null) {

                // there no selected items, finish the actionMode

                actionMode.finish();

            }


            if (actionMode != null) {

                actionMode.setTitle(String.valueOf(adapter

                        .getSelectedCount()) + " " + getString(R.string.item_selected));

            }

        }

    }


    /**
     * The title is reset to zero, but the action mode itself stays open.
     */
    public void clearSelection() {

        if (actionMode != null) {

            actionMode.setTitle("0" + " " + getString(R.string.item_selected));

        }

        adapter.clearSelection();

    }


    public void showList() {

        progressBar.setVisibility(View.GONE);

        recyclerView.setVisibility(View.VISIBLE);

        emptyText.setVisibility(View.GONE);

    }


    @Override

    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // execute calls onPreExecute synchronously on this thread, so the views are bound once it
        // returns.
        new LoadSongsTask().execute();

        setHasOptionsMenu(true);

    }


    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {

            rootView = inflater.inflate(R.layout.common_recyclerview_fragment, container, false);

            a.b("SongsFragment opened and showing all Audio songs list");

            System.gc();

            // Kept for the loader thread and deleteSelected, which use it instead of calling
            // getActivity then.
            context = getActivity();

            activity = (Activity) context;

        } catch (InflateException ie) {

            /*NO OP*/

        }

        return rootView;

    }


    @Override

    public void onDestroyView() {

        super.onDestroyView();

        // The adapter registered itself on the event bus when loadSongs made it.
        if (adapter != null) {

            org.greenrobot.eventbus.EventBus.getDefault().unregister(adapter);

        }

    }


    @Override

    public void onPrepareOptionsMenu(Menu menu) {

        // Clearing first stops the toolbar items from piling up, since this runs every time the
        // menu is prepared.
        menu.clear();

        getActivity().getMenuInflater().inflate(R.menu.toolbar_menu, menu);

        MenuItem item = menu.findItem(R.id.action_search);

        item.setVisible(true);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);

        searchView.setQueryHint(getString(R.string.search_download));

        // Text changes from the search box come back to onQueryTextChange in this fragment.
        searchView.setOnQueryTextListener(this);

        super.onPrepareOptionsMenu(menu);

    }


    @Override

    public boolean onQueryTextSubmit(String query) {


        // Returning false leaves submit handling to the SearchView; filtering already happens on
        // every change.
        return false;

    }


    @Override

    public boolean onQueryTextChange(String newText) {

        // songs and then the adapter stay null until the loader has posted its list, and typing
        // before that is ignored. The full list is kept in songs and only the adapter receives the
        // filtered copy.
        if (songs != null && adapter != null) {

            List<DownloadRecord> filteredSongList = filterSongs(songs, newText);

            adapter.setSongs(filteredSongList);

            adapter.notifyDataSetChanged();

            if (filteredSongList.size() != 0) {

                showList();

            } else {

                showEmptyState(true);

            }

        }

        // Reports the change as handled even when it was ignored before loading finished.
        return true;

    }


    @Override

    public void onResume() {

        super.onResume();


        // Makes the menu be prepared again, so the search item is wired to this fragment each time
        // it resumes.
        getActivity().invalidateOptionsMenu();

    }

}
