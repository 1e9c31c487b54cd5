/*
 * Exercises the songs tab with three songs put before each test, and a fourth in the search test:
 * listing, case-insensitive search, tap to play, long-press multi-select delete, and each entry of
 * a row's menu. Each test opens the library itself, after adding any files or media tracks it
 * needs. Playback state and the selected song live in static fields, so close() clears
 * PlayerState.playlist and TooltipHelper.selectedSong after each test so that no test sees
 * another's entries.
 */
package com.download.fragments;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaFormat;
import android.media.RingtoneManager;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.download.MusicPlayer.activities.DownlodingDownlodedList;
import com.download.MusicPlayer.data.PlayerState;
import com.download.MusicPlayer.service.SongService;
import com.download.fvd.activity.R;
import com.download.fvd.helper.TooltipHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** The songs tab of the audio library screen: list, search, play, row menu, multi-select delete. */
@RunWith(RobolectricTestRunner.class)
public class SongsTabTest {

    /**
     * Used to read the services and activities the app starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private Library library;
    private File alpha, beta, gamma;

    @Before
    public void putSongs() throws Exception {
        // Created before each test but opened by each test, so a test can add files or tracks
        // first.
        library = new Library(true);
        alpha = library.put("Music/alpha.mp3", 4096, "Ann", "First");
        beta = library.put("Music/beta.mp3", 4096, "Ann", "Second");
        gamma = library.put("Download/gamma.mp3", 4096, "Bob", "First");
    }

    @After
    public void close() {
        library.close();
        // Static state outlives the test; left filled, a later test's playlist size checks would
        // count stale entries.
        PlayerState.playlist.clear();
        TooltipHelper.selectedSong = null;
    }

    private String actionModeTitle() {
        return String.valueOf(((TextView) library.activity.findViewById(R.id.action_bar_title)).getText());
    }

    @Test
    public void searchPlayAndDeleteSelectedRows() throws Exception {
        // Put before open so the library lists four songs.
        File delta = library.put("Download/delta.mp3", 4096, "Bob", "First");
        library.open();
        RecyclerView songs = library.openTabs(R.id.card_view_audio).get(0);
        // Rows come in title order across both folders, not grouped by folder.
        assertEquals(asList("alpha", "beta", "delta", "gamma"), Library.titles(songs));
        assertEquals("Songs/4", String.valueOf(MusicTabFragment.tabLayout.getTabAt(0).getText()));

        // "TA" matches beta and delta regardless of case, leaving two rows.
        library.search("TA");
        assertEquals(asList("beta", "delta"), Library.titles(songs));

        // A tap hands the rows shown and the tapped one to the main screen, which starts the player.
        songs.getChildAt(1).performClick();
        Library.settle();
        assertEquals(2, PlayerState.playlist.size());
        // Index 1 is the tapped row's place among the two rows shown, not its place (2) in the
        // full list.
        assertEquals(1, PlayerState.currentIndex);
        assertEquals(delta.getAbsolutePath(), PlayerState.playlist.get(1).getPath());
        Intent service;
        // Skips services started earlier until SongService; if it never started,
        // getNextStartedService returns null and the loop throws.
        do {
            service = shadowOf(app).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(SongService.class.getName()));

        // A long press starts selecting; the header box selects every row shown, and delete
        // removes those files, not the rows at the same places of the full list.
        Library.longPress(songs, 0);
        // The long-pressed row is the first selection.
        assertEquals("1 selected", actionModeTitle());
        // The select-all action counts only the two rows the search shows, giving 2.
        library.activity.findViewById(R.id.action_select).performClick();
        assertEquals("2 selected", actionModeTitle());
        library.activity.findViewById(R.id.action_delete).performClick();
        Library.settle();
        assertFalse(beta.exists());
        assertFalse(delta.exists());
        assertTrue(alpha.exists() && gamma.exists());

        // Clearing the search shows the full list again, now without the two deleted songs.
        library.search("");
        assertEquals(asList("alpha", "gamma"), Library.titles(songs));
    }

    @Test
    public void rowMenu() throws Exception {
        // Registers an audio track for beta's file, before open, so that Details can report a
        // 44100 Hz sample rate.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(beta.getAbsolutePath()),
                MediaFormat.createAudioFormat("audio/mpeg", 44100, 2), new byte[0]);
        DownlodingDownlodedList activity = library.open();
        RecyclerView songs = library.openTabs(R.id.card_view_audio).get(0);

        // Row 1 is beta; Play queues all three rows with beta as the current one.
        library.menu(songs, 1, "Play");
        assertEquals(3, PlayerState.playlist.size());
        assertEquals(1, PlayerState.currentIndex);

        // Makes beta the song to add and expands the main screen's bottom sheet.
        library.menu(songs, 1, "Add to playlist");
        assertEquals("beta", TooltipHelper.selectedSong.getTitle());
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, DownlodingDownlodedList.bottomSheetBehavior.getState());

        // Sets beta as the default ringtone and confirms with a toast.
        library.menu(songs, 1, "Set as ringtone");
        assertEquals("Ringtone set", ShadowToast.getTextOfLatestToast());
        assertTrue(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE) != null);

        library.menu(songs, 1, "Share");
        // Share offers a choice; picking "Share file" starts an activity whose EXTRA_INTENT
        // carries the send intent.
        library.pick("Share file");
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", share.getType());
        // The stream is a file URI built from beta's absolute path.
        assertEquals("file:///" + beta.getAbsolutePath(), String.valueOf(share.getParcelableExtra(Intent.EXTRA_STREAM)));

        library.menu(songs, 1, "Details");
        String details = String.valueOf(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText());
        // The tags come first, each followed by a blank line, and the sample rate from the
        // registered track comes last.
        assertTrue(details, details.startsWith("Song: beta\n\nAlbum: Second\n\nArtist: Ann\n\n"));
        assertTrue(details, details.endsWith("Sample rate: 44100 Hz"));
        // Dismissed before the next menu action.
        ShadowDialog.getLatestDialog().dismiss();

        library.menu(songs, 1, "Delete");
        // Deleting from the menu removes both the file and its row, leaving the other two.
        assertFalse(beta.exists());
        assertEquals(asList("alpha", "gamma"), Library.titles(songs));
    }
}
