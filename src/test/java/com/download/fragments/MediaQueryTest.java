/*
 * Calls MediaQuery directly against a Library device that has storage granted. One test checks
 * that an artist filter matches a name with an apostrophe, and the other checks that video sizes
 * are formatted in megabytes.
 */
package com.download.fragments;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.download.media.dialogs.MediaQuery;
import com.download.media.model.DownloadRecord;
import com.download.media.model.VideoFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;

/** MediaQuery's own rules that the library tabs do not reach: a quoted artist name, the video size text. */
@RunWith(RobolectricTestRunner.class)
public class MediaQueryTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private Library library;

    /**
     * A new Library per test gives a fresh storage folder, so files from one test are not indexed
     * in another.
     */
    @Before
    public void openLibrary() throws IOException {
        library = new Library(true);
    }

    @Test
    public void artistWithAQuoteInTheNameGetsTheirSongs() throws IOException {
        library.put("Music/live.mp3", 2048, "O'Neil", "Live");
        // A second artist must be left out, so the result count checks the filter as well as the
        // quoting.
        library.put("Music/other.mp3", 2048, "Ann", "First");

        ArrayList<DownloadRecord> songs = MediaQuery.getSongsByArtist(context, "O'Neil");
        assertEquals(1, songs.size());
        assertEquals("O'Neil", songs.get(0).getArtist());
    }

    @Test
    public void videoSizeIsInMegabytesRoundedToTwoPlaces() throws IOException {
        // 1234567 / 1048576 is about 1.1774, so 1.18 MB shows that a megabyte here is 1048576
        // bytes and that the value is rounded to two places; with 1000000 it would read 1.23.
        library.put("Movies/clip.mp4", 1234567, null, null);

        ArrayList<VideoFile> videos = MediaQuery.getVideos(context);
        assertEquals("1.18 MB", videos.get(0).getSize());
    }
}
