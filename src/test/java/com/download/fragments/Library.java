package com.download.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.download.MusicPlayer.activities.DownlodingDownlodedList;
import com.download.fvd.activity.R;
import com.download.stubs.MediaIndexProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The device for the library tests: a storage folder that is both the external storage the media
 * index walks and the volume the folder tabs find from the app's files dir, and the main screen
 * acted on as a user does (taps, long presses, popup menu picks).
 */
class Library {

    final File storage;
    ActivityController<DownlodingDownlodedList> controller;
    DownlodingDownlodedList activity;

    Library(boolean permitted) throws IOException {
        Path root = Files.createTempDirectory("storage");
        ShadowEnvironment.setExternalStorageDirectory(root);
        ShadowEnvironment.setExternalStoragePublicDirectory(root);
        storage = root.toFile();
        Robolectric.setupContentProvider(MediaIndexProvider.class, MediaIndexProvider.AUTHORITY);
        if (permitted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /** A file of the given size; artist and album (may be null) are what the media index reads. */
    File put(String path, int size, String artist, String album) throws IOException {
        File file = new File(storage, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        if (artist != null) {
            ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
            ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
        }
        return file;
    }

    DownlodingDownlodedList open() {
        controller = Robolectric.buildActivity(DownlodingDownlodedList.class).setup();
        activity = controller.get();
        settle();
        return activity;
    }

    void close() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** Lets the lists' loader threads finish and their posts run. */
    static void settle() {
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper();
            SystemClock.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Taps the audio (or video) card and returns the tab screen's page lists, in tab order. */
    List<RecyclerView> openTabs(int card) {
        activity.findViewById(card).performClick();
        settle();
        return tabs();
    }

    /** The page lists of the tab screen on show. */
    List<RecyclerView> tabs() {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.media_pager);
        List<RecyclerView> lists = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            lists.add((RecyclerView) pager.getChildAt(i).findViewById(R.id.downloadedListView));
        }
        return lists;
    }

    /** Types into the search box of the screen on show. */
    void search(String query) {
        View toolbar = activity.findViewById(R.id.touch_outside).findViewById(R.id.toolbar);
        if (toolbar == null) toolbar = activity.findViewById(R.id.toolbar);
        MenuItem item = ((Toolbar) toolbar).getMenu().findItem(R.id.action_search);
        ((SearchView) item.getActionView()).setQuery(query, false);
        settle();
    }

    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView name = (TextView) child.findViewById(R.id.song_item_name);
            titles.add(String.valueOf((name != null ? name : (TextView) child.findViewById(R.id.album_item_title)).getText()));
        }
        return titles;
    }

    static void longPress(RecyclerView list, int row) {
        View child = list.getChildAt(row);
        float x = child.getLeft() + 5, y = child.getTop() + 5;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** Opens a row's popup menu and picks the item with this title. */
    void menu(RecyclerView list, int row, String title) {
        list.getChildAt(row).findViewById(R.id.song_item_menu).performClick();
        settle();
        pick(title);
    }

    /** Picks an item of the popup menu on show. */
    void pick(String title) {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        ListView items = findList(windows.get(windows.size() - 1));
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(((MenuItem) items.getAdapter().getItem(i)).getTitle()))) {
                items.performItemClick(items.getChildAt(i), i, items.getAdapter().getItemId(i));
                settle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
