/*
 * Exercises the video library screen with three videos put and the screen opened before each test.
 * It covers the videos tab's listing, search, playback, multi-select delete and row menu, plus the
 * folders tab and one folder's screen. Videos are put with no artist or album; rows are titled by
 * full file name in the tab and by name without extension in a folder. Playback is checked through
 * the intent that starts VideoPlayerActivity and its URL extra.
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
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.download.MusicPlayer.activities.VideoPlayerActivity;
import com.download.fvd.activity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Collections;
import java.util.List;

/** The video library screen: videos tab (list, search, play, menu, multi-select delete) and video folders. */
@RunWith(RobolectricTestRunner.class)
public class VideosTabTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Library library;
    private File clip, talk, trip;

    @Before
    public void putVideos() throws Exception {
        library = new Library(true);
        // No artist or album is given for videos.
        clip = library.put("Movies/clip.mp4", 4096, null, null);
        talk = library.put("Movies/talk.mp4", 4096, null, null);
        trip = library.put("Movies/trip.mp4", 4096, null, null);
        library.open();
    }

    @After
    public void close() {
        library.close();
    }

    /** The video the player was opened with, skipping other screens started before it. */
    private String playedVideo() {
        Intent intent;
        do {
            // Loops past other started activities; if VideoPlayerActivity never started, the next
            // intent is null and the loop throws.
            intent = shadowOf(app).getNextStartedActivity();
        } while (!intent.getComponent().getClassName().equals(VideoPlayerActivity.class.getName()));
        // The URL extra carries the file's absolute path.
        return intent.getStringExtra("URL");
    }

    private String actionModeTitle() {
        return String.valueOf(((TextView) library.activity.findViewById(R.id.action_bar_title)).getText());
    }

    @Test
    public void searchPlayAndDeleteSelectedRows() {
        RecyclerView videos = library.openTabs(R.id.card_view_video).get(0);
        // Rows show full file names, in name order.
        assertEquals(asList("clip.mp4", "talk.mp4", "trip.mp4"), Library.titles(videos));
        assertEquals("Videos/3", String.valueOf(VideoTabFragment.tabLayout.getTabAt(0).getText()));

        // "T" matches talk and trip in any case; clip has no t.
        library.search("T");
        assertEquals(asList("talk.mp4", "trip.mp4"), Library.titles(videos));
        // Row 1 of the search rows is trip, so the player gets trip's path.
        videos.getChildAt(1).performClick();
        Library.settle();
        assertEquals(trip.getAbsolutePath(), playedVideo());

        Library.longPress(videos, 0);
        assertEquals("1 selected", actionModeTitle());
        // Select-all counts only the two rows the search shows.
        library.activity.findViewById(R.id.action_select).performClick();
        assertEquals("2 selected", actionModeTitle());
        library.activity.findViewById(R.id.action_delete).performClick();
        Library.settle();
        // Both selected search rows are gone from disk while clip stays.
        assertFalse(talk.exists() || trip.exists());
        assertTrue(clip.exists());

        library.search("");
        assertEquals(asList("clip.mp4"), Library.titles(videos));
    }

    @Test
    public void rowDeletedByMenuKeepsSelectionOnItsVideos() {
        RecyclerView videos = library.openTabs(R.id.card_view_video).get(0);
        Library.longPress(videos, 1);
        library.menu(videos, 0, "Delete");
        assertEquals(asList("talk.mp4", "trip.mp4"), Library.titles(videos));
        library.activity.findViewById(R.id.action_delete).performClick();
        Library.settle();
        assertFalse(clip.exists() || talk.exists());
        assertTrue(trip.exists());
    }

    @Test
    public void rowMenu() {
        // Gives talk's file a 640x360 AVC video track so Details can report its format.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(talk.getAbsolutePath()),
                MediaFormat.createVideoFormat("video/avc", 640, 360), new byte[0]);
        RecyclerView videos = library.openTabs(R.id.card_view_video).get(0);

        // Play from the menu opens the player with talk's path.
        library.menu(videos, 1, "Play");
        assertEquals(talk.getAbsolutePath(), playedVideo());

        library.menu(videos, 1, "Share");
        // Unlike a song's Share, no choice is picked: the chooser activity starts at once.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        assertEquals("file:///" + talk.getAbsolutePath(), String.valueOf(share.getParcelableExtra(Intent.EXTRA_STREAM)));

        library.menu(videos, 1, "Details");
        String details = String.valueOf(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText());
        // Videos reuse the "Song:" label and show the full file name.
        assertTrue(details, details.startsWith("Song: talk.mp4\n\n"));
        assertTrue(details, details.contains("Format: video/avc"));
        ShadowDialog.getLatestDialog().dismiss();

        library.menu(videos, 1, "Delete");
        assertFalse(talk.exists());
        // The two remaining videos keep their name order.
        assertEquals(asList("clip.mp4", "trip.mp4"), Library.titles(videos));
    }

    @Test
    public void folderShowsItsVideos() throws Exception {
        // A folder of still webp images is no video folder.
        library.put("Pictures/cover.webp", 1024, null, null);
        // Only Movies appears, since Pictures holds just the webp image.
        RecyclerView folders = library.openTabs(R.id.card_view_video).get(1);
        assertEquals(asList("Movies"), Library.titles(folders));
        folders.getChildAt(0).performClick();
        Library.settle();
        // The folder's list is found inside the screen opened over the tabs; its titles drop the
        // extension.
        RecyclerView folder = (RecyclerView) library.activity.findViewById(R.id.touch_outside).findViewById(R.id.songsListContainer);
        List<String> titles = Library.titles(folder);
        // Sorted, so the check holds whatever order the folder lists its videos in.
        Collections.sort(titles);
        assertEquals(asList("clip", "talk", "trip"), titles);

        // "tr" matches only trip, so row 0 is trip.
        library.search("tr");
        folder.getChildAt(0).performClick();
        Library.settle();
        assertEquals(trip.getAbsolutePath(), playedVideo());

        // Deleting the one row a search shows removes that video from the folder.
        library.menu(folder, 0, "Delete");
        // The search row's file is deleted, and the two other videos remain in the folder.
        assertFalse(trip.exists());
        titles = Library.titles(folder);
        Collections.sort(titles);
        assertEquals(asList("clip", "talk"), titles);
    }
}
