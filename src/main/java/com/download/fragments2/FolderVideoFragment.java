/*
 * Builds a list of folders that directly hold video files and shows it in a RecyclerView, with a
 * progress bar until the scan completes. After onCreateView inflates the layout, onActivityCreated
 * calls initViews, which starts loadFolders only if the storage permission check passes. On a
 * background thread, loadFolders takes each storage volume root from getExternalFilesDirs, lets
 * scanDirectory gather candidate subdirectories into mediaDirs, and has addFolder turn each one
 * holding matching files into a Folder in videoFolders. The outcome is posted to the UI thread,
 * which sets the second video tab's title, attaches a PlaylistAdapter and shows either the list or
 * the empty view.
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
import com.download.adapter.PlaylistAdapter;
import com.download.media.decoration.DividerItemDecoration;
import com.download.media.dialogs.SongActionHelper;
import com.download.fragments.VideoTabFragment;
import com.download.media.model.Folder;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class

FolderVideoFragment

        extends Fragment


{


    private RecyclerView recyclerView;
    private View rootView;
    /**
     * Captured in onCreateView; the loader thread hands it to LinearLayoutManager and
     * DividerItemDecoration.
     */
    private FragmentActivity activity;
    private ProgressBar progressBar;
    private View emptyView;


    private PlaylistAdapter adapter;

    /**
     * Subdirectory paths collected by scanDirectory; replaced at the start of each loadFolders run
     * and read only once every volume is scanned.
     */
    private ArrayList<String> mediaDirs;

    /**
     * Folders holding at least one video file, appended by addFolder in mediaDirs order and given
     * to PlaylistAdapter.
     */
    private ArrayList<Folder> videoFolders;
    /**
     * Counts files for the folder being built; addFolder resets it to zero on each call.
     */
    private int songCount;


    /**
     * Hides the list and shows the progress bar first. If storage permission is missing nothing
     * loads and the progress bar remains; exceptions from the check or from starting the thread
     * are swallowed.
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
     * Volume directory currently processed; only the loader thread writes it.
     */
    private File currentDir;


    private void loadFolders() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // One app files directory per storage volume; a null entry throws inside the try
                // below and that volume is skipped.
                File[] externalFiles = getActivity().getExternalFilesDirs(null);
                mediaDirs = new ArrayList<>();
                for (int i = 0; i < externalFiles.length; i++) {
                    currentDir = externalFiles[i];

                    try {
                        // Keeps what precedes the first "Android", e.g.
                        // "/storage/emulated/0/Android/data/pkg/files" becomes
                        // "/storage/emulated/0/", the volume root.
                        String[] path = currentDir.toString().split("Android");

                        String sdcardPath = path[0];
                        // Only the mediaDirs entries added during the walk matter; the returned
                        // list is discarded.
                        scanDirectory(sdcardPath);


                    } catch (Exception e) {
                    }

                }

                // Volume roots are never put into mediaDirs, so videos lying directly in a root do
                // not appear.
                videoFolders = new ArrayList<>();
                for (String item : mediaDirs) {
                    File file = new File(item);
                    if (file.isDirectory()) {
                        // Only direct children are matched; videos deeper down count toward their
                        // own directory when scanDirectory entered it.
                        File[] videoFiles = file.listFiles(new FolderVideoFragment.VideoFileFilter());
                        if (videoFiles.length != 0) {
                            addFolder(file, item);
                        }
                    }
                }

                final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
                final FragmentActivity host = getActivity();
                // A null activity means the fragment detached during the scan; the results are
                // then discarded and no view is touched.
                if (host != null) {

                    host.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Appends the folder count to the base tab title, e.g. "X" with 2
                            // folders becomes "X/2"; a repeated scan replaces the count.
                            TabLayout.Tab tab = VideoTabFragment.tabLayout.getTabAt(1);
                            tab.setText(String.valueOf(tab.getText()).split("/")[0] + "/" + videoFolders.size());

                        }
                    });

                    // Posted runnables execute in the order posted: title update, then adapter
                    // setup, then the visibility switch.
                    host.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            layoutManager.scrollToPosition(0);
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.addItemDecoration(
                                    new DividerItemDecoration(activity, 75));
                            adapter = new PlaylistAdapter(DownlodingDownlodedList.instance, FolderVideoFragment.this, videoFolders);
                            recyclerView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    });
                    // No folders shows the empty view; any folder shows the list.
                    if (videoFolders.size() < 1) {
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
     * Recursively walks dir, recording every entered subdirectory in mediaDirs and returning all
     * entries seen. A directory and its subtree are skipped when the name contains ".", "=", "-"
     * or "_" or starts with "Sent", unless it also contains ".talk": "Movies" is entered,
     * "my-clips" and ".thumbnails" are not, "y.talk" is. Files are never descended into.
     */
    public List<File> scanDirectory(String dir) {
        File FileDir = new File(dir);
        List<File> lstFile = new ArrayList<>();

        try {
            // An unreadable path makes listFiles return null; Arrays.asList then throws, the catch
            // swallows it and the result stays empty.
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
     * Lists root's video files and, when any exist, adds one Folder named after the last path
     * segment, carrying the match count and a title/path map per file. For
     * "/storage/emulated/0/Movies" holding a.mp4 and b.webm the Folder is "Movies", count 2,
     * titles "a" and "b".
     */
    public void addFolder(File root, String path) {
        songCount = 0;
        File[] listFile = root.listFiles(new FolderVideoFragment.VideoFileFilter());

        if (listFile.length > 0) {
            ArrayList<HashMap<String, String>> songsList = new ArrayList<>();

            for (File f : root.listFiles(new FolderVideoFragment.VideoFileFilter())) {
                songCount++;
                HashMap<String, String> song = new HashMap<>();
                // Names passing the filter always end in a dotted extension, so lastIndexOf finds
                // a dot.
                String fileTitle = f.getName().substring(0, f.getName().lastIndexOf("."));
                song.put("songTitle", fileTitle);
                song.put("songPath", f.getPath());
                songsList.add(song);
            }
            // Whatever follows the last "/"; a path without a slash is kept whole.
            String folderName = path.substring(path.lastIndexOf("/") + 1);
            Folder item = new Folder();
            item.setName(folderName);
            item.setCount(songCount);
            item.setItems(songsList);
            videoFolders.add(item);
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

        // onCreateView has already set rootView by now, so the lookups in initViews succeed.
        initViews();


    }


    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Logs only when a previous root view still has a parent; the layout is inflated again
        // regardless.
        if (rootView != null && rootView.getParent() != null) {

            System.out.println("FoldersVideoFragment created");

        }
        try {
            // attachToRoot is false since the fragment manager attaches the returned view to
            // container.
            rootView = inflater.inflate(R.layout.common_recyclerview_fragment, container, false);
            a.b("FoldersVideoFragment open and showing Folders");
            System.gc();
            activity = getActivity();

        } catch (InflateException ie) {
        }
        return rootView;

    }

    /**
     * Matches on the name suffix only, case-sensitively, so "clip.MP4" is not accepted.
     */
    class VideoFileFilter implements FilenameFilter {
        @Override
        public boolean accept(File dir, String name) {
            return (name.endsWith(".mp4") || name.endsWith(".mpeg") || name.endsWith(".rm") ||
                    name.endsWith(".rmvb") || name.endsWith(".flv") || name.endsWith(".3gp")
                    || name.endsWith(".webm"));
        }
    }

}
