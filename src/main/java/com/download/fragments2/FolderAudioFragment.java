/*
 * Builds a list of folders that directly hold audio files and shows it in a RecyclerView, with a
 * progress bar until the scan finishes. onCreateView inflates the layout, then onActivityCreated
 * calls initViews, which starts loadFolders only when the storage permission check passes.
 * loadFolders works on a background thread: it derives each storage volume root from
 * getExternalFilesDirs, scanDirectory collects candidate subdirectories into mediaDirs, and
 * addFolder turns each one holding matching files into a Folder in audioFolders. The results are
 * then posted to the UI thread, which updates the fourth music tab's title, attaches a
 * FolderAdapter and shows either the list or the empty view.
 */
package com.download.fragments2;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.c.a.a;
import com.download.MusicPlayer.activities.DownlodingDownlodedList;
import com.download.fvd.activity.R;
import com.download.adapter.FolderAdapter;
import com.download.media.decoration.DividerItemDecoration;
import com.download.media.dialogs.SongActionHelper;
import com.download.fragments.MusicTabFragment;
import com.download.media.model.Folder;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class

FolderAudioFragment

        extends Fragment


{


    private RecyclerView recyclerView;
    private View rootView;
    /**
     * Set in onCreateView; the loader thread later passes it to LinearLayoutManager and
     * DividerItemDecoration.
     */
    private FragmentActivity activity;
    private ProgressBar progressBar;
    private View emptyView;


    private FolderAdapter adapter;

    /**
     * Subdirectory paths found by scanDirectory; recreated at the start of each loadFolders run
     * and read only after every volume has been scanned.
     */
    private ArrayList<String> mediaDirs;

    /**
     * Folders with at least one audio file, appended by addFolder in mediaDirs order and handed to
     * FolderAdapter.
     */
    private ArrayList<Folder> audioFolders;
    /**
     * Per-folder file counter, reset to zero at the start of each addFolder call.
     */
    private int songCount;


    /**
     * Hides the list and shows the progress bar before loading. Without storage permission nothing
     * is loaded, so the progress bar stays visible; any exception from the permission check or
     * from starting the thread is swallowed.
     */
    private void initViews() {
        recyclerView = rootView.findViewById(R.id.downloadedListView);
        recyclerView.setVisibility(View.GONE);

        emptyView = rootView.findViewById(R.id.no_downlloaded_video);

        progressBar = rootView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);


        try {
            if (new SongActionHelper(getActivity()).hasStoragePermission()) {
                loadFolders();
            }

        } catch (Exception e) {

        }

    }


    /**
     * Volume directory being processed, written only by the loader thread.
     */
    private File currentDir;


    private void loadFolders() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // Returns the app's files directory on each storage volume; a null entry throws
                // inside the try below and that volume is skipped.
                File[] externalFiles = getActivity().getExternalFilesDirs(null);
                mediaDirs = new ArrayList<>();
                for (int i = 0; i < externalFiles.length; i++) {
                    currentDir = externalFiles[i];

                    try {
                        // Cuts the path at the first "Android", e.g.
                        // "/storage/emulated/0/Android/data/pkg/files" gives
                        // "/storage/emulated/0/", the volume root to walk.
                        String[] path = currentDir.toString().split("Android");

                        String sdcardPath = path[0];
                        // The returned list is ignored; only the entries scanDirectory adds to
                        // mediaDirs are used.
                        scanDirectory(sdcardPath);


                    } catch (Exception e) {
                    }

                }

                // Only directories in mediaDirs are checked and volume roots are never added
                // there, so audio files lying directly in a root are not listed.
                audioFolders = new ArrayList<>();
                for (String item : mediaDirs) {
                    File file = new File(item);
                    if (file.isDirectory()) {
                        // The filter looks at direct children only; nested audio is counted under
                        // its own directory if scanDirectory reached it.
                        File[] audioFiles = file.listFiles(new AudioFileFilter());
                        if (audioFiles.length != 0) {
                            addFolder(file, item);
                        }
                    }
                }

                final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                final FragmentActivity host = getActivity();
                // When the fragment was detached during the scan, getActivity is null and the
                // results are dropped without touching the views.
                if (host != null) {

                    host.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Appends the folder count to the tab's base title (before any "/"), e.g.
                            // "X" with 4 folders becomes "X/4"; a second scan replaces the count.
                            TabLayout.Tab tab = MusicTabFragment.tabLayout.getTabAt(3);
                            tab.setText(String.valueOf(tab.getText()).split("/")[0] + "/" + audioFolders.size());

                        }
                    });

                    // Runnables posted from one thread run in posting order, so the tab title
                    // changes first, then the adapter is attached, then visibility switches.
                    host.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            layoutManager.scrollToPosition(0);
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.addItemDecoration(
                                    new DividerItemDecoration(activity, 75));
                            adapter = new FolderAdapter(DownlodingDownlodedList.instance, FolderAudioFragment.this, audioFolders);
                            recyclerView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    });
                    // Zero folders shows the empty view; one or more shows the list.
                    if (audioFolders.size() < 1) {
                        host.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showEmptyView();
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
     * Walks dir recursively, adding each subdirectory it enters to mediaDirs and returning every
     * entry seen. A directory is skipped with its whole subtree when its name contains ".", "=",
     * "-" or "_" or starts with "Sent", unless the name also contains ".talk": "Music" is entered,
     * "my_songs" and ".cache" are not, "x.talk" is. Files are never entered.
     */
    public List<File> scanDirectory(String dir) {
        File FileDir = new File(dir);
        List<File> lstFile = new ArrayList<>();
        try {

            // listFiles gives null for an unreadable path; Arrays.asList then throws, the catch
            // absorbs it and that directory yields an empty list.
            File[] files = FileDir.listFiles();

            lstFile.addAll(Arrays.asList(files));
            for (File file : files) {
                if (((file.getName().contains(".") || file.getName().contains("=") ||
                        file.getName().contains("-") || file.getName().contains("_") ||
                        file.getName().startsWith("Sent")) && !file.getName().contains(".talk")) || file.isFile()) {

                } else {
                    if (file.isDirectory()) {
                        mediaDirs.add(file.getPath());
                        lstFile.addAll(scanDirectory(file.getAbsolutePath()));
                    }
                }
            }
        } catch (Exception e) {

        }

        return lstFile;

    }


    public void showEmptyView() {
        progressBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }


    /**
     * Lists root's audio files and, if there are any, appends one Folder named after the last path
     * segment, with the match count and a title/path map per file. For "/storage/emulated/0/Music"
     * holding a.mp3 and b.ogg the Folder is "Music", count 2, titles "a" and "b".
     */
    public void addFolder(File root, String path) {
        songCount = 0;
        File[] listFile = root.listFiles(new AudioFileFilter());

        if (listFile.length > 0) {
            ArrayList<HashMap<String, String>> songsList = new ArrayList<>();

            for (File f : root.listFiles(new AudioFileFilter())) {
                songCount++;
                HashMap<String, String> song = new HashMap<>();
                // Every accepted name ends in a dotted extension, so lastIndexOf always finds a
                // dot here.
                String fileTitle = f.getName().substring(0, f.getName().lastIndexOf("."));
                song.put("songTitle", fileTitle);
                song.put("songPath", f.getPath());
                songsList.add(song);
            }
            // Text after the last "/"; a path without any slash yields the whole string.
            String folderName = path.substring(path.lastIndexOf("/") + 1);
            Folder item = new Folder();
            item.setName(folderName);
            item.setCount(songCount);
            item.setItems(songsList);
            audioFolders.add(item);
        }

    }


    public void showList() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

    }


    @Override

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so rootView is already inflated when the views are looked up.
        initViews();


    }


    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Only logs when an earlier root view is still attached to a parent; a new layout is
        // inflated in every case.
        if (rootView != null && rootView.getParent() != null) {

            System.out.println("FoldersAudioFragment created");

        }
        try {
            // attachToRoot is false because the fragment manager adds the returned view to
            // container itself.
            rootView = inflater.inflate(R.layout.common_recyclerview_fragment, container, false);
            a.b("FoldersAudioFragment opened and showing All Folders for Audio");
            System.gc();
            activity = getActivity();

        } catch (InflateException ie) {
            ie.printStackTrace();
        }
        return rootView;

    }

    /**
     * Accepts by name suffix only and is case-sensitive, so "song.MP3" is rejected.
     */
    class AudioFileFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            return (name.endsWith(".mp3") || name.endsWith(".ogg") || name.endsWith(".wav") ||
                    name.endsWith(".flac") || name.endsWith(".m4a") || name.endsWith(".aac") || name.endsWith(".amr"));
        }
    }

}
