package com.download.Downloader.mission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import site.VideoSite;

/** Downloads from the video site stand-in (ranges) and from a server without ranges or failing. */
public class DownloadMissionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;

    @After
    public void stop() {
        server.stop(0);
    }

    /** Runs the mission to its end; returns the events: "progress" (once) then "finish" or "error <code>". */
    private static List<String> run(DownloadMission mission) throws Exception {
        final List<String> events = new CopyOnWriteArrayList<>();
        final CountDownLatch end = new CountDownLatch(1);
        mission.addListener(new DownloadMission.DownloadTaskListener() {
            public void onFinish(DownloadMission m) {
                events.add("finish");
                end.countDown();
            }

            public void onProgressUpdate(DownloadMission m, long done, long total) {
                if (!events.contains("progress")) events.add("progress");
            }

            public void onPaused(DownloadMission m) {
            }

            public void onError(DownloadMission m, int statusCode) {
                events.add("error " + statusCode);
                end.countDown();
            }
        });
        mission.start();
        assertTrue(end.await(20, TimeUnit.SECONDS));
        return events;
    }

    private byte[] media(File dir) throws Exception {
        byte[] bytes = new byte[1_000_003];
        new Random(1).nextBytes(bytes);
        dir.mkdirs();
        Files.write(new File(dir, "720p HD.mp4").toPath(), bytes);
        return bytes;
    }

    @Test
    public void rangedDownloadWithOneAndThreeThreadsWritesWholeFile() throws Exception {
        File root = tmp.newFolder("site");
        byte[] bytes = media(new File(root, "clip1"));
        server = VideoSite.start(0, root);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/media/clip1/720p%20HD.mp4";
        for (int threads : new int[]{1, 3}) {
            File dir = new File(tmp.getRoot(), "out" + threads);
            DownloadMission mission = new DownloadMission("a.mp4", url, dir.getPath(), null, "clip1");
            mission.threadCount = threads;
            assertEquals(Arrays.asList("progress", "finish"), run(mission));
            assertArrayEquals(bytes, Files.readAllBytes(new File(dir, "a.mp4").toPath()));
            assertTrue(mission.finished);
            assertEquals(bytes.length, mission.finishedSize);
        }
    }

    @Test
    public void serverWithoutRangesGivesWholeFileAndServerErrorIsReported() throws Exception {
        final byte[] bytes = media(tmp.newFolder("src"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file", ex -> {
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.createContext("/broken", ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        String dir = tmp.getRoot().getPath();

        DownloadMission whole = new DownloadMission("b.mp4", base + "/file", dir, null, "v");
        whole.threadCount = 3;
        assertEquals(Arrays.asList("progress", "finish"), run(whole));
        assertArrayEquals(bytes, Files.readAllBytes(new File(dir, "b.mp4").toPath()));

        DownloadMission broken = new DownloadMission("c.mp4", base + "/broken", dir, null, "v");
        assertEquals(Arrays.asList("error 500"), run(broken));
        assertEquals(500, broken.errCode);
        assertTrue(!broken.finished && !broken.running);
    }
}
