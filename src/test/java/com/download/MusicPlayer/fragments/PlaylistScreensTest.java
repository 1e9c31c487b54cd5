/*
 * Exercises the playlist tab (PlaylistFragment), the playlist screen (the AppSettings fragment)
 * and the add-to-playlist bottom sheets through a live DownlodingDownlodedList under Robolectric.
 * Finished downloads are inserted through DownloadMissionStore and read back through TaskManager,
 * whose process-wide instance is cleared before and after each test so each test opens the new
 * store. Static fields on AppSettings, DownlodingDownlodedList, TooltipHelper and PlayerState
 * carry state between screens, so resetStatics puts them back. Helpers find rows by their visible
 * text, and they advance the main looper by fixed times so posted and delayed UI work runs before
 * the assertions.
 */
package com.download.MusicPlayer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.download.Downloader.database.DownloadMissionStore;
import com.download.Downloader.mission.DownloadMission;
import com.download.MusicPlayer.activities.DownlodingDownlodedList;
import com.download.MusicPlayer.adapters.DownloadedAdapter;
import com.download.MusicPlayer.data.PlayerState;
import com.download.MusicPlayer.service.SongService;
import com.download.fvd.activity.R;
import com.download.fvd.helper.TooltipHelper;
import com.download.fvd.task.DownloadTask;
import com.download.fvd.task.SegmentInfo;
import com.download.fvd.task.TaskManager;
import com.download.stubs.MediaIndexProvider;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/** The playlist tab, the playlist screen and "add to playlist", driven through the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistScreensTest {

    /**
     * A fresh main screen for each test.
     */
    private DownlodingDownlodedList activity;

    @Before
    public void openMainScreen() {
        Robolectric.setupContentProvider(MediaIndexProvider.class, MediaIndexProvider.AUTHORITY);
        // The permission is granted before the screen starts, so the screen does not ask for
        // storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Cleared before the screen is built, so the screen's TaskManager opens this test's
        // database.
        resetStore();
        activity = Robolectric.buildActivity(DownlodingDownlodedList.class).setup().get();
    }

    @After
    public void resetStatics() {
        // The screen registered itself on EventBus; unregistering it stops it from receiving later
        // tests' posts.
        EventBus.getDefault().unregister(activity);
        AppSettings.songsLoaded = false;
        AppSettings.bottomSheet = null;
        DownlodingDownlodedList.refreshPlaylists = false;
        TooltipHelper.selectedSong = null;
        PlayerState.playlist.clear();
        resetStore();
    }

    // TaskManager keeps its database helper for the process: each test starts with a new store.
    private static void resetStore() {
        try {
            Field instance = TaskManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void idle(long ms) {
        // idleFor moves the looper's clock forward, running any work due within the given
        // milliseconds, including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private File download(String name, boolean keepFile) throws IOException {
        return download(name, keepFile, null);
    }

    /** A finished download of the given name (and thumbnail) with its file in the download folder. */
    private File download(String name, boolean keepFile, byte[] art) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "FvdTube");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 4096 zero bytes give the file a non-zero length, which is stored as finishedSize
            // below.
            out.write(new byte[4096]);
        }
        // The URL is built from the name; art is either null or image bytes.
        DownloadMission mission = new DownloadMission(name, "http://localhost/" + name, dir.getPath(), art, name);
        mission.state = "FINISHED";
        mission.finishedSize = file.length();
        new DownloadMissionStore(activity).insertMission(mission);
        // With keepFile false, the store row remains while the file is deleted, giving a finished
        // download whose file is missing.
        if (!keepFile) file.delete();
        return file;
    }

    private TaskManager store() {
        return TaskManager.getInstance(activity);
    }

    /**
     * Returns -1 when no playlist has that name.
     */
    private int playlistId(String name) {
        for (SegmentInfo s : store().getAllPlaylists()) {
            if (s.getName().equals(name)) return s.getId();
        }
        return -1;
    }

    private PlaylistFragment showPlaylistTab() {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        // 100 ms lets the pager attach the tab's fragment.
        idle(100);
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PlaylistFragment) return (PlaylistFragment) f;
        }
        throw new AssertionError("no playlist tab");
    }

    private static View child(ViewGroup list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without that view are skipped; the first row whose text matches is returned, or
            // null if none does.
            TextView label = (TextView) list.getChildAt(i).findViewById(id);
            if (label != null && text.contentEquals(label.getText())) return list.getChildAt(i);
        }
        return null;
    }

    private static View tooltip(ViewGroup root, String text) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            // Only direct children of the root are searched, because the tooltip is found as a
            // TextView among them.
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        }
        return null;
    }

    private static String texts(ViewGroup list, int id) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row's text is followed by '|', so two rows read "Road|My favorite|" and an
            // empty list reads "".
            all.append(((TextView) list.getChildAt(i).findViewById(id)).getText()).append('|');
        }
        return all.toString();
    }

    /** Types a name into the open playlist-name dialog and confirms it. */
    private static Dialog enterName(String name) {
        // The dialog shown most recently is taken to be the name dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_p_name)).setText(name);
        dialog.findViewById(R.id.btn_confirm).performClick();
        idle(100);
        return dialog;
    }

    private AppSettings openPlaylist(PlaylistFragment tab, String name) {
        ListView list = (ListView) tab.getView().findViewById(R.id.downloadedListView);
        View row = child(list, R.id.title_playlist, name);
        // The position passed is the row's index among the visible children.
        list.performItemClick(row, list.indexOfChild(row), 0);
        // 500 ms lets the fragment transaction that opens the playlist screen complete.
        idle(500);
        // The playlist screen is the fragment placed in the touch_outside container.
        return (AppSettings) activity.getSupportFragmentManager().findFragmentById(R.id.touch_outside);
    }

    /** How many DownloadedAdapters take the play events. */
    private static int adaptersRegistered() {
        // typesBySubscriber is EventBus's map from each subscriber to its event types; counting
        // DownloadedAdapter keys gives how many adapters are registered.
        Map<Object, ?> subscribers = ReflectionHelpers.getField(EventBus.getDefault(), "typesBySubscriber");
        int count = 0;
        for (Object subscriber : subscribers.keySet()) {
            if (subscriber instanceof DownloadedAdapter) count++;
        }
        return count;
    }

    private static RecyclerView songList(AppSettings screen) {
        return (RecyclerView) screen.getView().findViewById(R.id.downloadedListView);
    }

    @Test
    public void createRenameAndDeletePlaylists() {
        PlaylistFragment tab = showPlaylistTab();
        ListView list = (ListView) tab.getView().findViewById(R.id.downloadedListView);
        // A new store holds only the default playlist "My favorite".
        assertEquals("My favorite|", texts(list, R.id.title_playlist));

        tab.getView().findViewById(R.id.img_createplaylist).performClick();
        // A name made only of spaces is rejected with an error on the field, and the dialog stays
        // open.
        Dialog dialog = enterName("  ");
        assertEquals(activity.getString(R.string.error_empty), ((EditText) dialog.findViewById(R.id.et_p_name)).getError());
        assertTrue(dialog.isShowing());
        enterName("Road");
        assertEquals("Playlist updated", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        // The new playlist is listed before the default one.
        assertEquals("Road|My favorite|", texts(list, R.id.title_playlist));

        tab.getView().findViewById(R.id.img_createplaylist).performClick();
        // A duplicate name gives a toast and leaves the dialog open, so the test dismisses it by
        // hand.
        dialog = enterName("Road");
        assertEquals("Already exists", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        dialog.dismiss();

        // The default playlist keeps its name; the others get the rename/delete popup.
        child(list, R.id.title_playlist, "My favorite").findViewById(R.id.im_play).performClick();
        assertEquals(activity.getString(R.string.deafult_playlist), ShadowToast.getTextOfLatestToast());
        child(list, R.id.title_playlist, "Road").findViewById(R.id.im_play).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The menu item is passed straight to the popup's click listener, as a tap on it would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_rename));
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("Rename playlist", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        // The rename dialog starts filled with the current name.
        assertEquals("Road", ((EditText) dialog.findViewById(R.id.et_p_name)).getText().toString());
        enterName("Trip");
        assertEquals("Trip|My favorite|", texts(list, R.id.title_playlist));

        child(list, R.id.title_playlist, "Trip").findViewById(R.id.im_play).performClick();
        popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_delete));
        idle(100);
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("My favorite|", texts(list, R.id.title_playlist));
        // The store agrees with the list: one playlist is left.
        assertEquals(1, store().getAllPlaylists().size());

        // With the last playlist gone too, the list empties and says so.
        store().deletePlaylist(playlistId("My favorite"));
        tab.onPlaylistChanged();
        idle(100);
        assertEquals("", texts(list, R.id.title_playlist));
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.no_downlloaded_video).getVisibility());
    }

    @Test
    public void createButtonTooltipShowsUntilCreateIsFirstUsed() {
        String tip = activity.getString(R.string.btn_create_playlits_tooltip);
        // The tab reloads (and shows the tooltip) when it is shown after the playlists changed.
        DownlodingDownlodedList.refreshPlaylists = true;
        PlaylistFragment tab = showPlaylistTab();
        ViewGroup root = (ViewGroup) tab.getView();
        assertNotNull(tooltip(root, tip));
        // Showing the tab clears the refresh flag.
        assertFalse(DownlodingDownlodedList.refreshPlaylists);
        // After 6 seconds the tooltip has been removed.
        idle(6000);
        assertNull(tooltip(root, tip));

        // Once create has been used, the tab no longer shows it.
        root.findViewById(R.id.img_createplaylist).performClick();
        // Opening create and then cancelling is enough to count as having used it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(0);
        DownlodingDownlodedList.refreshPlaylists = true;
        showPlaylistTab();
        // The root is the tab view kept from before, searched again after the reload.
        assertNull(tooltip(root, tip));
    }

    @Test
    public void playlistScreenAddsPlaysSearchesAndRemovesSongs() throws IOException {
        ByteArrayOutputStream art = new ByteArrayOutputStream();
        // A 4×4 PNG serves as the thumbnail for calm.m4a.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, art);
        download("Hard Rock Hits.mp3", true);
        download("calm.m4a", true, art.toByteArray());
        download("clip.mp4", true);
        // clip.mp4 is a video and gone.mp3 has no file, so the picker should leave out both.
        download("gone.mp3", false);
        // The number of adapters before the playlist screen opens, compared against after the save
        // and after leaving.
        int adapters = adaptersRegistered();
        AppSettings screen = openPlaylist(showPlaylistTab(), "My favorite");
        View empty = screen.getView().findViewById(R.id.no_downlloaded_video);
        assertEquals(View.VISIBLE, empty.getVisibility());

        // The sheet lists the finished audio downloads whose file is there.
        screen.getView().findViewById(R.id.btn_add_songs).performClick();
        idle(500);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, AppSettings.bottomSheet.getState());
        RecyclerView picker = (RecyclerView) screen.getView().findViewById(R.id.audio_recyclerview);
        // Only the two audio downloads whose files exist are offered.
        assertEquals("calm.m4a|Hard Rock Hits.mp3|", texts(picker, R.id.textView));
        // A row reused for a song without art drops the art of the song it showed.
        View calmRow = picker.getChildAt(0);
        Drawable calmArt = calmRow.findViewById(R.id.thumbnail).getBackground();
        // Binding row 1, which has no art, into calm's holder must replace its thumbnail; binding
        // position 0 again restores calm before the taps.
        picker.getAdapter().onBindViewHolder(picker.getChildViewHolder(calmRow), 1);
        assertNotSame(calmArt, calmRow.findViewById(R.id.thumbnail).getBackground());
        picker.getAdapter().onBindViewHolder(picker.getChildViewHolder(calmRow), 0);
        picker.getChildAt(0).performClick();
        picker.getChildAt(1).performClick();
        // Tapping two rows selects both, and the counter reads "2 selected".
        assertEquals("2 selected", ((TextView) screen.getView().findViewById(R.id.tv_total_songs_size)).getText().toString());
        screen.getView().findViewById(R.id.btn_save).performClick();
        idle(500);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, AppSettings.bottomSheet.getState());
        assertEquals(2, store().getPlaylistSongs(playlistId("My favorite")).size());
        // Reloaded on each sheet change, the list leaves only its latest adapter on EventBus.
        assertEquals(adapters + 1, adaptersRegistered());
        RecyclerView songs = songList(screen);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals("calm.m4a|Hard Rock Hits.mp3|", texts(songs, R.id.title));

        // Play: the row posts the list and its index; the main screen starts the player on it.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // Row 1 is Hard Rock Hits.mp3, so the posted index is 1.
        songs.getChildAt(1).findViewById(R.id.im_play).performClick();
        idle(300);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SongService.class.getName(), started.getComponent().getClassName());
        assertEquals(1, PlayerState.currentIndex);
        assertTrue(PlayerState.playlist.get(1).getPath().endsWith("Hard Rock Hits.mp3"));

        // Search goes through the action bar's SearchView.
        Toolbar bar = (Toolbar) activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) bar.getMenu().findItem(R.id.action_search).getActionView();
        // Passing false changes the query without submitting it; "rock" matches "Hard Rock
        // Hits.mp3" despite the different case.
        search.setQuery("rock", false);
        idle(100);
        assertEquals("Hard Rock Hits.mp3|", texts(songs, R.id.title));
        search.setQuery("jazz", false);
        idle(100);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // With no match, the empty view shows "No results found".
        assertEquals("No results found", ((TextView) empty).getText().toString());
        // An empty query brings back both songs.
        search.setQuery("", false);
        idle(100);

        // In a playlist, the row's delete removes the song from the playlist only, also after Back collapsed a sheet.
        child(songs, R.id.title, "calm.m4a").findViewById(R.id.im_add).performClick();
        // The row's add opens the main screen's sheet, and Back collapses it again.
        idle(500);
        activity.onBackPressed();
        idle(500);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, DownlodingDownlodedList.bottomSheetBehavior.getState());
        View calm = child(songs, R.id.title, "calm.m4a");
        // Inside a playlist, the row's delete button reads "Remove".
        assertEquals("Remove", ((TextView) calm.findViewById(R.id.im_delete)).getText().toString());
        calm.findViewById(R.id.im_delete).performClick();
        idle(100);
        assertEquals("Removed from list", ShadowToast.getTextOfLatestToast());
        // The song is removed without a confirmation dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Hard Rock Hits.mp3|", texts(songs, R.id.title));
        // All four downloads stay in the store and calm's file stays on disk.
        assertEquals(4, store().getFinishedDownloads().size());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "FvdTube/calm.m4a").exists());
        // Popping the screen brings the adapter count back to the baseline.
        activity.getSupportFragmentManager().popBackStack();
        idle(500);
        assertEquals(adapters, adaptersRegistered());
    }

    @Test
    public void downloadedRowSetsRingtoneAndShares() throws IOException {
        File rock = download("rock.mp3", true);
        int favorite = playlistId("My favorite");
        // Every finished download, here only rock.mp3, is added to the default playlist.
        for (DownloadTask task : store().getFinishedDownloads()) store().addSongToPlaylist(favorite, task);
        AppSettings screen = openPlaylist(showPlaylistTab(), "My favorite");
        RecyclerView songs = songList(screen);

        child(songs, R.id.title, "rock.mp3").findViewById(R.id.im_ringtone).performClick();
        assertEquals("Ringtone set", ShadowToast.getTextOfLatestToast());
        // After the toast, a default ringtone URI is set.
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));

        child(songs, R.id.title, "rock.mp3").findViewById(R.id.im_share).performClick();
        // Share opens a popup window whose content is a list; item 0 is taken.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 0, 0); // "share file"
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("file:///" + rock.getPath()), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void addToPlaylistFromAListThroughTheMainSheet() throws Exception {
        download("rock.mp3", true);
        store().insertPlaylist("Road");
        store().addSongToPlaylist(playlistId("My favorite"), store().getFinishedDownloads().get(0));
        AppSettings screen = openPlaylist(showPlaylistTab(), "My favorite");

        // A playlist row's "add" opens the main screen's sheet, which lists the playlists; a tap adds the song.
        child(songList(screen), R.id.title, "rock.mp3").findViewById(R.id.im_add).performClick();
        idle(500);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, DownlodingDownlodedList.bottomSheetBehavior.getState());
        // The main screen's sheet is the second child of its root (the playlist screen has its own).
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        RecyclerView sheet = (RecyclerView) root.getChildAt(1).findViewById(R.id.audio_recyclerview);
        // The sheet lists the playlists in the same order as the tab.
        assertEquals("Road|My favorite|", texts(sheet, R.id.textView));
        child(sheet, R.id.textView, "Road").performClick();
        idle(500);
        assertEquals("Playlist updated", ShadowToast.getTextOfLatestToast());
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, DownlodingDownlodedList.bottomSheetBehavior.getState());
        // The song is now the first entry of Road.
        assertEquals("rock.mp3", store().getPlaylistSongs(playlistId("Road")).get(0).getFileName());
        // Back leaves the playlist screen.
        activity.onBackPressed();
        idle(500);

        // A library song's menu "add to playlist" opens the same sheet; its "create" makes a playlist with the song.
        File tune = new File(Environment.getExternalStorageDirectory(), "Music/tune.mp3");
        tune.getParentFile().mkdirs();
        // An empty file in Music for the library list to show.
        new FileOutputStream(tune).close();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(0);
        idle(100);
        activity.findViewById(R.id.card_view_audio).performClick();
        idle(500);
        View library = activity.getSupportFragmentManager().findFragmentById(R.id.touch_outside).getView();
        RecyclerView songs = (RecyclerView) library.findViewById(R.id.downloadedListView);
        // The list fills after a load finishes, so the test waits in up to 50 rounds of a 50 ms
        // sleep and 100 ms of looper time until the first row appears.
        for (int i = 0; i < 50 && songs.getChildCount() == 0; i++) {
            Thread.sleep(50);
            idle(100);
        }
        // The library row shows the name "tune" without its extension.
        child(songs, R.id.song_item_name, "tune").findViewById(R.id.song_item_menu).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Item 1 of the song menu opens the same main-screen sheet.
        menu.performItemClick(null, 1, 0);
        idle(500);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, DownlodingDownlodedList.bottomSheetBehavior.getState());
        // The sheet's create opens the playlist-name dialog.
        activity.findViewById(R.id.tv_add_play_list).performClick();
        enterName("Night");
        List<DownloadTask> night = store().getPlaylistSongs(playlistId("Night"));
        assertEquals(1, night.size());
        assertEquals(tune.getPath(), night.get(0).getSavePath());
        // Creating a playlist sets the flag that makes the tab reload when it is next shown.
        assertTrue(DownlodingDownlodedList.refreshPlaylists);
    }
}
