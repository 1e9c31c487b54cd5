package com.download.fragments2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.c.a.a;
import com.download.fvd.activity.R;
import com.download.adapter.SongsAdapter3;
import com.download.media.decoration.DividerItemDecoration;
import com.download.media.dialogs.MediaQuery;
import com.download.media.dialogs.SongActionHelper;
import com.download.fragments.VideoTabFragment;
import com.download.media.model.VideoFile;
import com.download.touch.FolderActionModeCallback;
import com.download.touch.GestureItemTouchListener;
import com.download.touch.ItemClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists videos found by MediaQuery, filters them by the search query and lets the user select
 * several and delete them through an action mode. Loading starts only after READ_EXTERNAL_STORAGE
 * is granted.
 */
public class VideoListFragment extends Fragment implements SearchView.OnQueryTextListener {

    private SongsAdapter3 adapter;
    private Context context;
    private Activity activity;
    private View rootView;
    private ProgressBar progressBar;
    private TextView emptyText;
    private RecyclerView recyclerView;
    private ArrayList<VideoFile> videoList;
    private ActionMode actionMode;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new PermissionLoadTask().execute();
        setHasOptionsMenu(true);
    }

    @Nullable
    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstance) {
        // A root view kept from an earlier call is detached from its old parent before a fresh one
        // is inflated.
        if (rootView != null)
            if (rootView.getParent() != null)
                ((ViewGroup) rootView.getParent()).removeView(rootView);

        try {
            rootView = inflater.inflate(R.layout.common_recyclerview_fragment, container, false);
            a.b("VideoFragment open and showing Video List");
            System.gc();
            // context and activity are set only when inflation succeeds. On InflateException,
            // rootView keeps its earlier value, which is null on the first call.
            context = getActivity();
            activity = (Activity) context;
        } catch (InflateException ignored) {
        }

        return rootView;
    }


    /**
     * This method initiates all view of this fragment
     */
    private void initViews() {
        // Runs on the UI thread from onPreExecute and needs rootView. The list stays hidden and
        // the progress bar shows until loadVideos picks showList or showEmptyView.
        recyclerView = rootView.findViewById(R.id.downloadedListView);
        recyclerView.setVisibility(View.GONE);

        emptyText = rootView.findViewById(R.id.no_downlloaded_video);

        progressBar = rootView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        setupItemClickListener();
    }

    /**
     * This method sets the ItemClickListener @{@link GestureItemTouchListener} on recyclerView
     */
    private void setupItemClickListener() {
        recyclerView.addOnItemTouchListener(new GestureItemTouchListener(getActivity(),
                recyclerView, new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A plain tap toggles selection only while action mode is active. A long press
                // always toggles and so starts selection.
                if (actionMode != null) {
                    updateSelection(position);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                updateSelection(position);
            }
        }));
    }

    /**
     * Toggles the selection of an item and updates the action mode accordingly.
     *
     * @param position is the position of clicked item
     */
    private void updateSelection(int position) {

        adapter.toggleSelection(position);
        boolean hasCheckedItems = adapter.getSelectedCount() > 0;

        // Action mode starts with the first selected item and finishes when the count falls back
        // to zero.
        if (hasCheckedItems && actionMode == null)

            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new FolderActionModeCallback(adapter));
        else if (!hasCheckedItems && actionMode != null) actionMode.finish();

        if (actionMode != null)
            actionMode.setTitle(String.valueOf(adapter.getSelectedCount()) + " " + getString(R.string.item_selected));

        // The header checkbox compares the selected count with the rows shown, which a search
        // filters.
        if (adapter.getSelectedCount() == adapter.getItemCount())
            FolderActionModeCallback.selectCheckBox.setChecked(true);

        if (adapter.getSelectedCount() != adapter.getItemCount())
            FolderActionModeCallback.selectCheckBox.setChecked(false);
    }

    /**
     * This method load @{@link VideoFile} items in a list {@link VideoListFragment#videoList}
     */
    private void loadVideos() {
        // MediaStore is queried off the UI thread. Every view change is posted back with
        // runOnUiThread. If the fragment has no activity by then, the results are dropped.
        new Thread(new Runnable() {

            @Override
            public void run() {
                ArrayList<VideoFile> videos = MediaQuery.getVideos(context);
                ArrayList<VideoFile> loaded = new ArrayList<>();

                // Titles containing ".mp3", in any case, are left out of the video list. The list
                // is filled before it replaces videoList, which the search reads on the UI thread.
                for (VideoFile video : videos)
                    if (!video.getTitle().toLowerCase().contains(".mp3"))
                        loaded.add(video);
                videoList = loaded;


                final FragmentActivity host = getActivity();
                if (host != null) {
                    host.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TabLayout.Tab tabVideo = VideoTabFragment.tabLayout.getTabAt(0);
                            // Appends to the tab's base title (the text before any "/"). For
                            // example, "Videos" with 12 items becomes "Videos/12".
                            tabVideo.setText(String.valueOf(tabVideo.getText()).split("/")[0] + "/" + videoList.size());
                        }
                    });

                    // The layout manager is built here but attached only on the UI thread.
                    final LinearLayoutManager layoutManager = new LinearLayoutManager(context);

                    host.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            layoutManager.scrollToPosition(0);
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.addItemDecoration(new DividerItemDecoration(context, 75));
                            adapter = new SongsAdapter3(context, videoList);
                            recyclerView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    });

                    // No videos at all shows the default empty text, not the search message.
                    if (videoList.size() < 1)
                        host.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showEmptyView(false);
                            }
                        });
                    else
                        host.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showList();
                            }
                        });

                }
            }
        }).start();
    }


    /**
     * This method drops the reference to the current ActionMode
     */
    public void clearActionMode() {
        // Only drops the reference. The action mode itself is not finished here.
        if (actionMode != null) {
            actionMode = null;
        }
    }

    /**
     * This method shows the empty text view if there is no video
     *
     * @param isInSearchMode , is true if there is search query running
     */
    public void showEmptyView(boolean isInSearchMode) {
        // The no-search-result text is set only when isInSearchMode is true. Otherwise the text
        // view keeps what it already shows.
        progressBar.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        if (isInSearchMode) {
            emptyText.setText(getString(R.string.no_search_result));
        }
    }

    /**
     * This method deletes the video on selection
     */
    public void deleteSelectedVideos() {
        a.b("VideoFragment Songs deleted");
        SparseBooleanArray selected = adapter.getSelectedItems();

        // SparseBooleanArray keys are sorted ascending, so walking from the last index removes
        // higher positions first. With {2, 5} selected, 5 is removed before 2, and index 2 still
        // points at the right item.
        for (int i = (selected.size() - 1); i >= 0; i--) {
            if (selected.valueAt(i)) {
                File file = new File(adapter.getSongs().get(selected.keyAt(i)).getPath());

                // The scanner broadcast is sent only when the file was actually removed. API 19+
                // scans the single file; older versions rescan all external storage.
                if (file.delete()) {
                    Toast.makeText(context, R.string.success, Toast.LENGTH_SHORT).show();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.fromFile(file));
                        context.sendBroadcast(intent);
                    } else
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                                + Environment.getExternalStorageDirectory())));


                }

                // The MediaStore row is deleted by _ID once the file is gone, so a file that could
                // not be deleted stays in the library.
                if (!file.exists()) {
                context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media._ID + "='" + adapter.getSongs().get(selected.keyAt(i)).getMediaId() + "'", null);
                }
                // keyAt is a row of the adapter's list; the video it held leaves the full list too.
                videoList.remove(adapter.getSongs().remove(selected.keyAt(i)));
                adapter.notifyDataSetChanged();
            }
        }

        // Ending the action mode ends the selection. This runs after the loop, once, regardless of
        // how many deletes succeeded.
        actionMode.finish();
    }

    /**
     * This method selects all videos in the list
     */
    public void selectAll() {
        // Action mode starts on the first pass. The title is rewritten each pass, so it ends at
        // adapter.getItemCount().
        for (int i = 0; i < adapter.getItemCount(); i++) {
            adapter.setItemSelected(i, true);

            boolean hasCheckedItems = adapter.getSelectedCount() > 0;

            if (hasCheckedItems && actionMode == null)
                actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new FolderActionModeCallback(adapter));
            else if (!hasCheckedItems && actionMode != null)
                actionMode.finish();

            if (actionMode != null)
                actionMode.setTitle(String.valueOf(adapter.getSelectedCount()) + " " + getString(R.string.item_selected));
        }
    }

    /**
     * This method clears the selection of all videos in the list
     */
    public void clearSelection() {
        // The title resets to 0, but the action mode stays open.
        if (actionMode != null) {
            actionMode.setTitle("0" + " " + getString(R.string.item_selected));
        }

        adapter.clearSelection();
    }

    /**
     * This method shows videos list
     */
    public void showList() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt each time so the search view's listener is this fragment.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setQueryHint(getString(R.string.search_download));
        searchView.setOnQueryTextListener(this);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Queries before loading finishes (the adapter is set last) are ignored. Filtering always
        // starts from the full videoList, so clearing the query restores every item.
        if (videoList != null && adapter != null) {
            List<VideoFile> filteredModelList = filterList(videoList, query);

            adapter.setSongs(filteredModelList);
            adapter.notifyDataSetChanged();

            if (filteredModelList.size() != 0)
                showList();
            else
                showEmptyView(true);
        }

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forces onPrepareOptionsMenu again so the search listener is rebound when this fragment
        // resumes.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 100 is the request code PermissionLoadTask uses.
        // Only the first result is read; an interrupted request brings none.
        if (requestCode == 100 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            a.b("Permission accepted--Storage pemission");
            loadVideos();
        } else if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            a.b("Permission denied--Storage pemission");
            new SongActionHelper(getActivity()).showStoragePermissionDialog();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     *
     * @param videoList ArrayList of VideoFile
     * @param query String
     * @return the videos whose title contains the query, ignoring case
     */
    private List<VideoFile> filterList(List<VideoFile> videoList, String query) {
        // Both sides are lower-cased. An empty query matches every title.
        query = query.toLowerCase();
        final List<VideoFile> filteredModelList = new ArrayList<>();
        for (VideoFile videoFile : videoList) {
            final String text = videoFile.getTitle().toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(videoFile);
            }
        }
        return filteredModelList;
    }

    /**
     * Does no background work. It only runs initViews before and the permission check after, both
     * on the UI thread. Both request branches ask with code 100, and any exception in the check is
     * swallowed.
     */
    private class PermissionLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

            initViews();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    loadVideos();

                } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                        getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 100);

                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 100);

                }
            } catch (Exception ee) {

            }
        }

    }

}
