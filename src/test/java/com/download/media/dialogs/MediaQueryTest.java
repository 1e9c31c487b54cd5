package com.download.media.dialogs;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.download.media.model.DownloadRecord;
import com.download.media.model.VideoFile;
import com.download.stubs.MediaIndexProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/** MediaQuery's own rules that the library tabs do not reach: a quoted artist name, the video size text. */
@RunWith(RobolectricTestRunner.class)
public class MediaQueryTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void registerMediaIndex() {
        Robolectric.setupContentProvider(MediaIndexProvider.class, MediaIndexProvider.AUTHORITY);
    }

    private static void put(String path, int size, String artist, String album) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        if (artist != null) {
            ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
            ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
        }
    }

    @Test
    public void artistWithAQuoteInTheNameGetsTheirSongs() throws IOException {
        put("Music/live.mp3", 2048, "O'Neil", "Live");
        put("Music/other.mp3", 2048, "Ann", "First");

        ArrayList<DownloadRecord> songs = MediaQuery.getSongsByArtist(context, "O'Neil");
        assertEquals(1, songs.size());
        assertEquals("O'Neil", songs.get(0).getPath());
    }

    @Test
    public void videoSizeIsInMegabytesRoundedToTwoPlaces() throws IOException {
        put("Movies/clip.mp4", 1234567, null, null);

        ArrayList<VideoFile> videos = MediaQuery.getVideos(context);
        assertEquals("1.18 MB", videos.get(0).getResolution());
    }
}
