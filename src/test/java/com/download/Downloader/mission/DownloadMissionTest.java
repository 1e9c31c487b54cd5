/*
 * Starts a local HTTP server that answers every request with status 200 and the whole
 * 1,000,003-byte body, ignoring any Range header. It then runs a DownloadMission against that
 * server with three threads asked for. It checks that the listener saw progress and then finish,
 * and that the saved file matches the served bytes exactly. The run helper attaches a listener,
 * starts the mission and blocks on a latch that either finish or error releases. Because of that
 * latch, the event list it returns is complete.
 */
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

/** A download from a server without Range support (ranged ones: DownloadChainTest). */
public class DownloadMissionTest {
    /**
     * TemporaryFolder gives each test a fresh directory and deletes it afterwards; the mission
     * writes its file there.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The test assigns this before starting the server, and stop() depends on it being set.
     */
    private HttpServer server;

    @After
    public void stop() {
        // A delay of 0 closes the listener at once, which frees the port.
        server.stop(0);
    }

    /** Runs the mission to its end; returns the events: "progress" (once) then "finish" or "error <code>". */
    private static List<String> run(DownloadMission mission) throws Exception {
        // Listener callbacks may run on the mission's threads rather than the test thread, so a
        // thread-safe list collects the events.
        final List<String> events = new CopyOnWriteArrayList<>();
        // The count is one: finish and error each count down, so the first terminal event releases
        // the await below.
        final CountDownLatch end = new CountDownLatch(1);
        mission.addListener(new DownloadMission.DownloadTaskListener() {
            public void onFinish(DownloadMission m) {
                events.add("finish");
                end.countDown();
            }

            public void onProgressUpdate(DownloadMission m, long done, long total) {
                // Progress can be reported any number of times, but only the first report is
                // recorded, so the expected list does not depend on how the data was chunked.
                if (!events.contains("progress")) events.add("progress");
            }

            public void onPaused(DownloadMission m) {
            }

            public void onError(DownloadMission m, int statusCode) {
                // The status code goes into the event text, so a failed assertion shows which code
                // arrived.
                events.add("error " + statusCode);
                end.countDown();
            }
        });
        mission.start();
        // A mission that never finishes or errors fails here after 20 seconds instead of hanging
        // the test.
        assertTrue(end.await(20, TimeUnit.SECONDS));
        return events;
    }

    @Test
    public void serverWithoutRangesGivesWholeFileInOneStream() throws Exception {
        // 1,000,003 is not a multiple of the three threads set below (3 × 333,334 = 1,000,002).
        final byte[] bytes = new byte[1_000_003];
        // The fixed seed makes the content the same on every run.
        new Random(1).nextBytes(bytes);
        // Port 0 lets the system pick a free port, which is read back when the base URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file", ex -> {
            // The full length is declared with status 200 whatever the request asked for, so a
            // ranged request still receives the whole file.
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        String dir = tmp.getRoot().getPath();

        DownloadMission whole = new DownloadMission("b.mp4", base + "/file", dir, null, "v");
        // Three threads are asked for, yet the expected result is one complete file from a single
        // 200 response.
        whole.threadCount = 3;
        assertEquals(Arrays.asList("progress", "finish"), run(whole));
        // Every byte is compared, so a missing or doubled chunk fails the test.
        assertArrayEquals(bytes, Files.readAllBytes(new File(dir, "b.mp4").toPath()));
    }
}
