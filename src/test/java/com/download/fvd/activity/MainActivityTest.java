/*
 * Shares a link to MainActivity and checks what it opens, using a local HTTP server over a
 * temporary folder. The @Before builds a folder named after the clip id, holding empty format
 * files and a title. It starts the server and stores its address in the video_site preferences.
 * share() builds MainActivity with a send intent and polls until it starts an activity or shows a
 * toast. The tests then check the format screen's rows and the no-result toast.
 */
package com.download.fvd.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.download.fvd.task.MediaItem;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import site.VideoSite;

/** A link shared to MainActivity, answered by the video site stand-in, opens the format screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer site;

    @Before
    public void startSite() throws Exception {
        // The folder name is the id the shared link carries (v=clip1).
        File clip = tmp.newFolder("clip1");
        // Two video files and one audio file; their names without extension become the format
        // rows.
        for (String name : new String[]{"720p HD.mp4", "360p.mp4", "128k.mp3"}) {
            new File(clip, name).createNewFile();
        }
        Files.write(new File(clip, "title.txt").toPath(), "My Clip".getBytes("UTF-8"));
        // The port actually bound is read back from the server below.
        site = VideoSite.start(0, tmp.getRoot());
        RuntimeEnvironment.getApplication().getSharedPreferences("video_site", 0).edit()
                .putString("url", "http://127.0.0.1:" + site.getAddress().getPort()).commit();
    }

    @After
    public void stopSite() {
        // Stops the server without waiting.
        site.stop(0);
    }

    /** Shares text to MainActivity and waits for what it opens; null when nothing opens within 5 s. */
    private Intent share(String text) throws InterruptedException {
        Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, text).setType("text/plain");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, send).setup().get();
        // Up to 100 rounds of 50 ms, about 5 s, ending early once a toast shows. The site answers
        // in real time, so each round sleeps and then runs the tasks posted to the main looper.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null) return next;
        }
        // Null both when a toast ended the wait and on timeout.
        return null;
    }

    @Test
    public void sharedLinkOpensTheFormatScreenWithItsFormats() throws Exception {
        Intent formats = share("https://video.example/watch?v=clip1");
        // The format lists travel as serializable extras, video and audio apart: 2 video and 1
        // audio here.
        ArrayList<MediaItem> videos = (ArrayList<MediaItem>) formats.getSerializableExtra("musicFormateDataVideo");
        assertEquals(2, videos.size());
        assertEquals(1, ((ArrayList<?>) formats.getSerializableExtra("musicFormateDataAudio")).size());

        MusicFormateActivity screen = Robolectric.buildActivity(MusicFormateActivity.class, formats).setup().get();
        assertEquals("My Clip", ((TextView) screen.findViewById(R.id.video_title)).getText().toString());
        RecyclerView rows = (RecyclerView) screen.findViewById(R.id.video_recyclerview);
        // RecyclerView creates no child views until it is measured and laid out.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        assertEquals(2, rows.getChildCount());
        // The 360p row comes before 720p HD, and text2 shows the file extension.
        assertEquals("360p", ((TextView) rows.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        assertEquals("mp4", ((TextView) rows.getChildAt(0).findViewById(android.R.id.text2)).getText().toString());
        assertEquals("720p HD", ((TextView) rows.getChildAt(1).findViewById(android.R.id.text1)).getText().toString());
        RecyclerView audio = (RecyclerView) screen.findViewById(R.id.audio_recyclerview);
        audio.measure(0, 0);
        audio.layout(0, 0, 1000, 2000);
        assertEquals("128k", ((TextView) audio.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
    }

    @Test
    public void unknownLinkShowsNoResult() throws Exception {
        // An id with no folder on the server opens nothing and shows the no-result string.
        assertEquals(null, share("https://video.example/watch?v=nothing"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_search_result), ShadowToast.getTextOfLatestToast());
    }
}
