/*
 * Runs the download path end to end under Robolectric against a local HTTP server. open taps a row
 * on the format screen and builds the DownloadDialog it starts, runService starts or feeds
 * DownloadManagerService with the intent the dialog sent, and notice and waitForNotice poll the
 * service's notification until it reaches a state. setUp and tearDown reset the static TaskManager
 * instance and the network flag, so each test begins with no finished downloads. The tests cover
 * downloads with one and three threads, refused duplicate names, a server error, the playback URL,
 * the folder chooser and the offline case.
 */
package com.download.Downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.download.Downloader.database.DownloadMissionStore;
import com.download.Downloader.mission.DownloadMission;
import com.download.Downloader.service.DownloadManagerService;
import com.download.Downloader.ui.activity.DownloadDialog;
import com.download.MusicPlayer.activities.VideoPlayerActivity;
import com.download.fvd.activity.MainActivity;
import com.download.fvd.activity.MusicFormateActivity;
import com.download.fvd.activity.R;
import com.download.fvd.player.PlaybackController;
import com.download.fvd.task.DownloadTask;
import com.download.fvd.task.MediaItem;
import com.download.fvd.task.TaskManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** From the format screen through DownloadDialog and DownloadManagerService to the file and its notice. */
@RunWith(RobolectricTestRunner.class)
public class DownloadChainTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Random bytes that every range request is served from; a saved file must equal them.
     */
    private final byte[] body = new byte[300000];
    private HttpServer server;
    private String base;

    /** Serves body (honouring Range) in 10 pieces over 3 s, so a download outlasts the 2 s progress step; /fail answers 500. */
    @Before
    public void setUp() throws Exception {
        // A fixed seed keeps the content the same on every run.
        new Random(1).nextBytes(body);
        // Port 0 lets the system pick a free port, which is read back into base below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A thread pool lets the range requests of a multi-threaded download be answered at once
        // instead of one after another.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            // A request without Range becomes the string "null", which does not match, so it gets
            // a 500 like /fail.
            Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Range")));
            if (ex.getRequestURI().getPath().equals("/fail") || !m.matches()) {
                ex.sendResponseHeaders(500, -1);
                ex.close();
                return;
            }
            // An open range such as bytes=1000- runs to the last byte, 299999.
            int from = Integer.parseInt(m.group(1)), to = m.group(2).isEmpty() ? body.length - 1 : Integer.parseInt(m.group(2));
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            ex.sendResponseHeaders(206, to - from + 1);
            try (OutputStream out = ex.getResponseBody()) {
                for (int i = 0; i < 10; i++) {
                    // Splits the range into ten pieces: for 0 to 299999 each is 30,000 bytes, and
                    // the ten 300 ms pauses make about 3 s per request.
                    int a = from + (to - from + 1) * i / 10, b = from + (to - from + 1) * (i + 1) / 10;
                    out.write(body, a, b - a);
                    out.flush();
                    Thread.sleep(300);
                }
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The dialog's network check follows this static flag, as the offline test shows by
        // setting it false.
        MainActivity.networkAvailable = true;
        // Clears the singleton so finished downloads from an earlier test do not count in this
        // one's list.
        ReflectionHelpers.setStaticField(TaskManager.class, "instance", null);
    }

    @After
    public void tearDown() {
        server.stop(0);
        ReflectionHelpers.setStaticField(TaskManager.class, "instance", null);
    }

    /**
     * Row order matters: tests tap by index, 2 is the failing URL, 3 is 1080p and 4 an audio label
     * without digits.
     */
    private ArrayList<MediaItem> formats() {
        return new ArrayList<>(Arrays.asList(
                new MediaItem("Clip", base + "/a.mp4", "720p HD", "mp4", "", "clip"),
                new MediaItem("Clip", base + "/b.mp4", "360p", "mp4", "", "clip"),
                new MediaItem("Clip", base + "/fail", "240p", "3gp", "", "clip"),
                new MediaItem("Clip", base + "/c.mp4", "1080p", "mp4", "", "clip"),
                new MediaItem("Clip", base + "/d.m4a", "audio", "m4a", "", "clip")));
    }

    /** Opens the format screen with the formats and taps the video row at position. */
    private DownloadDialog open(int position) {
        // An empty audio list leaves only these video rows on the screen.
        Intent intent = new Intent().putExtra("musicFormateDataVideo", formats()).putExtra("musicFormateDataAudio", new ArrayList<MediaItem>());
        MusicFormateActivity screen = Robolectric.buildActivity(MusicFormateActivity.class, intent).setup().get();
        RecyclerView rows = (RecyclerView) screen.findViewById(R.id.video_recyclerview);
        rows.measure(0, 0);
        // Children exist only after layout, and getChildAt counts laid-out children, so position
        // matches the row only while all rows fit in 2000 pixels.
        rows.layout(0, 0, 1000, 2000);
        rows.getChildAt(position).performClick();
        // The tap starts DownloadDialog as an activity, which is built here from that captured
        // intent.
        return Robolectric.buildActivity(DownloadDialog.class, shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    /** Starts the service as DownloadDialog asked for it, or hands the request to the running one. */
    private ServiceController<DownloadManagerService> runService(ServiceController<DownloadManagerService> running) {
        // Taking the next started service consumes it, so each call sees the request from the
        // latest click.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(DownloadManagerService.class.getName(), intent.getComponent().getClassName());
        // A second request goes to the same instance with start id 2, as when the service is
        // already running.
        if (running != null) return running.withIntent(intent).startCommand(0, 2);
        return Robolectric.buildService(DownloadManagerService.class, intent).create().startCommand(0, 1);
    }

    /** The download notice's state text, progress and file name, or null without a notice. */
    private Object[] notice() {
        // The download notice is posted under id 1000.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1000);
        if (n == null) return null;
        // Inflates the RemoteViews so the shown texts and progress can be read.
        View v = n.contentView.apply(app, null);
        return new Object[]{((TextView) v.findViewById(R.id.notify_state)).getText().toString(),
                ((ProgressBar) v.findViewById(R.id.notify_processbar)).getProgress(),
                ((TextView) v.findViewById(R.id.notify_text)).getText().toString()};
    }

    /** Waits up to 20 s for the notice to match; returns it. */
    private Object[] waitForNotice(String what, Predicate<Object[]> match) throws InterruptedException {
        // 400 tries 50 ms apart make the 20 s limit.
        for (int i = 0; i < 400; i++) {
            try {
                Object[] notice = notice();
                if (notice != null && match.test(notice)) return notice;
            } catch (RuntimeException busy) {
                // the service's threads were changing the views
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no notice " + what);
    }

    private void waitForNotice(final int state) throws InterruptedException {
        // Matches on the state text alone.
        waitForNotice(app.getString(state), n -> n[0].equals(app.getString(state)));
    }

    @Test
    public void downloadWithOneAndThreeThreadsWritesTheFileAndListsIt() throws Exception {
        String folder = new PlaybackController(app).getDownloadPath();
        // 720p HD with the default 3 threads, then 360p with 1 in the same service: its notice names its own file
        ServiceController<DownloadManagerService> service = null;
        // Each run is a row and a seek bar progress; the thread count is one more than the
        // progress.
        for (int[] run : new int[][]{{0, 2}, {1, 0}}) {
            DownloadDialog dialog = open(run[0]);
            ((SeekBar) dialog.findViewById(R.id.threads)).setProgress(run[1]);
            dialog.findViewById(R.id.download).performClick();
            service = runService(service);
            // The expected name is title, three dashes, quality and -FvdTube.mp4, e.g. Clip---720p
            // HD-FvdTube.mp4.
            String name = "Clip---" + formats().get(run[0]).getQuality() + "-FvdTube.mp4";
            // Progress strictly between 0 and 100 proves a mid-download notice; the 3 s serving
            // leaves time for one, and the name check keeps the second run from matching the first
            // run's notice.
            Object[] progress = waitForNotice(name + " in progress", n -> name.equals(n[2]) && (int) n[1] > 0 && (int) n[1] < 100);
            assertNotEquals(app.getString(R.string.download_finished), progress[0]);
            if (run[0] == 0) {
                // The end notice waits on a busy handler thread, as behind the refresh's startForeground on a device.
                ShadowLooper looper = shadowOf(((Handler) ReflectionHelpers.getField(service.get(), "handler")).getLooper());
                looper.pause();
                while (!service.get().currentTask.finished) Thread.sleep(50);
                Thread.sleep(200);
                looper.unPause();
            }
            waitForNotice(R.string.download_finished);

            // Byte-for-byte equality shows the ranges from every thread landed at the right
            // offsets.
            assertArrayEquals(body, Files.readAllBytes(new File(folder, name).toPath()));
            // get(0) must be the download just finished, so in the second run the newest is
            // expected first.
            DownloadTask listed = TaskManager.getInstance(app).getFinishedDownloads().get(0);
            assertEquals(name, listed.getFileName());
            assertEquals(body.length, listed.getTotalSize());
        }
        service.destroy();
        // Both runs are listed; the second did not replace the first.
        assertEquals(2, TaskManager.getInstance(app).getFinishedDownloads().size());
    }

    @Test
    public void sameFileOrDownloadNameIsRefused() throws Exception {
        String folder = new PlaybackController(app).getDownloadPath();
        // A file already in the folder under the 360p name must make the click refuse.
        File file = new File(folder, "Clip---360p-FvdTube.mp4");
        file.getParentFile().mkdirs();
        file.createNewFile();
        open(1).findViewById(R.id.download).performClick();
        assertEquals(app.getString(R.string.playlist_allready), ShadowToast.getTextOfLatestToast());
        // A refusal sends no service request at all.
        assertNull(shadowOf(app).getNextStartedService());

        // no file, but a finished download of that name
        file.delete();
        // A stored record in state FINISHED with no file on disk must be refused the same way.
        DownloadMission done = new DownloadMission(file.getName(), base + "/b.mp4", folder, null, "clip");
        done.state = "FINISHED";
        new DownloadMissionStore(app).insertMission(done);
        // Reset so the next toast check cannot pass on the earlier toast.
        ShadowToast.reset();
        open(1).findViewById(R.id.download).performClick();
        assertEquals(app.getString(R.string.playlist_allready), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void serverErrorEndsInFailedNotice() throws Exception {
        // Row 2 points at /fail, whose 500 must end in the failed notice.
        open(2).findViewById(R.id.download).performClick();
        ServiceController<DownloadManagerService> service = runService(null);
        waitForNotice(R.string.download_failed);
        service.destroy();
    }

    @Test
    public void playStreamsTheChosenFormat() {
        DownloadDialog dialog = open(3);
        dialog.findViewById(R.id.play).performClick();
        Intent play = shadowOf(dialog).getNextStartedActivity();
        // above 720p the 720p HD stream plays
        assertEquals(base + "/a.mp4", play.getStringExtra("URL"));
        // The player must load the same URL into its VideoView.
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        assertEquals(base + "/a.mp4", shadowOf((android.widget.VideoView) player.findViewById(R.id.video_view)).getVideoURIString());
        // a label without digits plays its own file
        dialog = open(4);
        dialog.findViewById(R.id.play).performClick();
        assertEquals(base + "/d.m4a", shadowOf(dialog).getNextStartedActivity().getStringExtra("URL"));
    }

    @Test
    public void folderChooserChangesTheDownloadFolder() {
        PlaybackController prefs = new PlaybackController(app);
        String internal = prefs.getDownloadLocation();
        // A non-default path first, so the return to the default can be seen.
        prefs.setDownloadPath("/elsewhere");
        DownloadDialog dialog = open(0);
        dialog.findViewById(R.id.im_folder).performClick();
        // Picks internal storage in the chooser dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.internal).performClick();
        // Runs posted main-thread work so the choice reaches the preferences and the label.
        ShadowLooper.idleMainLooper();
        assertEquals(internal, prefs.getDownloadPath());
        assertEquals(internal, ((TextView) dialog.findViewById(R.id.download_path)).getText().toString());
    }

    @Test
    public void withoutNetworkPlayAndDownloadShowTheToast() {
        // Offline for this test only; setUp sets the flag back to true.
        MainActivity.networkAvailable = false;
        DownloadDialog dialog = open(0);
        dialog.findViewById(R.id.download).performClick();
        assertEquals(app.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        dialog.findViewById(R.id.play).performClick();
        assertEquals(app.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
        // Offline, neither a service nor the player is started.
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(dialog).getNextStartedActivity());
    }
}
