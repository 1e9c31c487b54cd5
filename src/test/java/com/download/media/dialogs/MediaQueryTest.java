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

/** The device's library as the song and video lists read it through MediaQuery. */
@RunWith(RobolectricTestRunner.class)
public class MediaQueryTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void registerMediaIndex() {
        Robolectric.setupContentProvider(MediaIndexProvider.class, MediaIndexProvider.AUTHORITY);
    }

    private static File put(String path, String artist, String album) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        if (artist != null) {
            ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
            ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
        }
        return file;
    }

    @Test
    public void filesInStorageComeBackAsSongsAndVideos() throws IOException {
        File song = put("Music/b song.mp3", null, null);
        File tune = put("Download/a tune.m4a", null, null);
        File clip = put("Movies/clip.mp4", null, null);
        put("Download/notes.txt", null, null);

        // Sorted by title, which is the file name without its extension; the path is in getMimeType().
        ArrayList<DownloadRecord> songs = MediaQuery.getAllSongs(context);
        assertEquals(2, songs.size());
        assertEquals("a tune", songs.get(0).getTitle());
        assertEquals(tune.getAbsolutePath(), songs.get(0).getMimeType());
        assertEquals("<unknown>", songs.get(0).getPath());
        assertEquals(song.getAbsolutePath(), songs.get(1).getMimeType());

        ArrayList<VideoFile> videos = MediaQuery.getVideos(context);
        assertEquals(1, videos.size());
        assertEquals("clip.mp4", videos.get(0).getTitle());
        assertEquals(clip.getAbsolutePath(), videos.get(0).getPath());
    }

    @Test
    public void songsGroupByArtistAndByAlbum() throws IOException {
        put("Music/one.mp3", "Ann", "First");
        put("Music/two.mp3", "Ann", "Second");
        put("Music/three.mp3", "Bob", "First");

        ArrayList<DownloadRecord> ann = MediaQuery.getSongsByArtist(context, "Ann");
        assertEquals(2, ann.size());
        assertEquals("one", ann.get(0).getTitle());
        assertEquals("two", ann.get(1).getTitle());

        // getSize() holds the album id.
        ArrayList<DownloadRecord> first = MediaQuery.getSongsByAlbumId(context, ann.get(0).getSize());
        assertEquals(2, first.size());
        assertEquals("one", first.get(0).getTitle());
        assertEquals("three", first.get(1).getTitle());
        assertEquals("Bob", first.get(1).getPath());
    }
}
