package com.download.fvd.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The playlist store as the playlist screens call it, through TaskManager. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistStoreTest {

    private static SegmentInfo find(List<SegmentInfo> playlists, String name) {
        for (SegmentInfo s : playlists) {
            if (name.equals(s.getName())) return s;
        }
        return null;
    }

    @Test
    public void playlistLifecycle() {
        Context context = RuntimeEnvironment.getApplication();
        TaskManager manager = TaskManager.getInstance(context);

        // A new store holds the default playlist; a new name is added, the same name refused.
        assertTrue(find(manager.getSegments(), "My favorite") != null);
        assertTrue(manager.countTasksByUrl("Road") > 0);
        assertEquals(-1, manager.countTasksByUrl("Road"));

        int id = find(manager.getSegments(), "Road").getIndex();
        assertEquals(1, manager.addTask(String.valueOf(id), "Trip"));
        assertTrue(find(manager.getSegments(), "Trip") != null);

        DownloadTask song = new DownloadTask("http://host/a.mp3", "/sdcard/FvdTube/a.mp3", "a.mp3", "A", null, "mp3");
        assertTrue(manager.updateTask(id, song) > 0);
        assertEquals(-1, manager.updateTask(id, song));
        List<DownloadTask> songs = manager.getTasksByState(id);
        assertEquals(1, songs.size());
        assertEquals("/sdcard/FvdTube/a.mp3", songs.get(0).getSavePath());

        assertEquals(1, manager.updateTaskFile(String.valueOf(id), "/sdcard/FvdTube/a.mp3"));
        assertEquals(0, manager.getTasksByState(id).size());
        assertEquals(1, manager.countTasksByState(id));
        assertEquals(null, find(manager.getSegments(), "Trip"));
    }
}
