/*
 * Serves a 200,000-byte file through VideoSite and stores a paused mission for it, as if an
 * earlier run had left it unfinished. It then builds a DownloadTaskManager on that same store and
 * expects the manager to pick up the one mission and complete it. The download runs on other
 * threads, so the test polls DownloadDatabaseHelper every 50 ms for up to 20 s until a finished
 * row appears. It then checks the saved path and the file's bytes, and that the store no longer
 * lists the mission as incomplete.
 */
package com.download.Downloader.mission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.download.Downloader.database.DownloadDatabaseHelper;
import com.download.Downloader.database.DownloadMissionStore;
import com.download.fvd.task.DownloadTask;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import site.VideoSite;

/** The download service's task manager over the real store: a mission an earlier run left unfinished is taken back and finished. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskManagerTest {
    /**
     * A fresh temporary directory for each test holds both the served site and the download
     * folder.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void takesBackUnfinishedMissionAndFinishesIt() throws Exception {
        File root = tmp.newFolder("site");
        // The file sits at clip1/360p.mp4 under the served root, which matches the
        // /media/clip1/360p.mp4 path in the URL below.
        new File(root, "clip1").mkdirs();
        byte[] bytes = new byte[200_000];
        // The fixed seed 2 makes the content the same on every run.
        new Random(2).nextBytes(bytes);
        Files.write(new File(root, "clip1/360p.mp4").toPath(), bytes);
        // Port 0 lets the system choose a free port; the URL reads it back.
        HttpServer server = VideoSite.start(0, root);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/media/clip1/360p.mp4";
        String dir = tmp.newFolder("FvdTube").getPath();

        // A download left unfinished by an earlier run of the service.
        DownloadMissionStore store = new DownloadMissionStore(RuntimeEnvironment.getApplication());
        DownloadMission left = new DownloadMission("left.mp4", url, dir, null, "clip1");
        // "PAUSE" makes the mission count as incomplete, which the next check confirms by reading
        // it back.
        left.state = "PAUSE";
        store.insertMission(left);
        // The stored mission rebuilds its file from the saved directory and name.
        assertEquals(new File(dir, "left.mp4"), store.getIncompleteMissions().get(0).getFile());

        DownloadTaskManager manager = new DownloadTaskManager(dir, store);
        // The manager reports the one stored mission as soon as it is constructed.
        assertEquals(1, manager.getCount());

        DownloadDatabaseHelper helper = new DownloadDatabaseHelper(RuntimeEnvironment.getApplication());
        List<DownloadTask> finished = helper.getFinishedDownloads();
        // The sleep sits in the update clause, so the helper is read again every 50 ms until a
        // finished row appears or 20 s have passed.
        for (long end = System.currentTimeMillis() + 20000; finished.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(50)) {
            finished = helper.getFinishedDownloads();
        }
        // The server is stopped before the assertions, so its port is released even when one of
        // them fails.
        server.stop(0);
        assertEquals(1, finished.size());
        // The saved path is the directory, a slash and the mission's name.
        assertEquals(dir + "/left.mp4", finished.get(0).getSavePath());
        assertArrayEquals(bytes, Files.readAllBytes(new File(dir, "left.mp4").toPath()));
        // Once finished, the mission is no longer returned as incomplete.
        assertEquals(0, store.getIncompleteMissions().size());
    }
}
