/*
 * Checks the update flow against a local HTTP server serving a temporary site folder whose update
 * subfolder holds version.txt and fvdtube.apk. The @Before points the updateServer preference at
 * that folder. The tests run the version check service directly, press the notification's install
 * button to download the apk to external storage, and send the install action to open the
 * downloaded file. Every step uses notification id 2, whose custom view is inflated to read its
 * title.
 */
package com.download.fvd.checkversion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.download.fvd.activity.R;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;

import site.VideoSite;

/** The update check against the video site stand-in serving update/version.txt and update/fvdtube.apk. */
@RunWith(RobolectricTestRunner.class)
public class CheckUpdateTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private File folder;
    private HttpServer server;

    @Before
    public void serve() throws Exception {
        // Files written into this update folder are the ones the stored updateServer URL reaches.
        folder = tmp.newFolder("site", "update");
        server = VideoSite.start(0, folder.getParentFile());
        // commit writes the URL synchronously, before the service reads it.
        app.getSharedPreferences("MyPrefsFVD", Context.MODE_PRIVATE).edit()
                .putString("updateServer", "http://127.0.0.1:" + server.getAddress().getPort() + "/media/update/").commit();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private View notification() {
        // Applies the notification's RemoteViews to a fresh parent so its texts can be read and
        // its buttons clicked.
        return shadowOf(manager).getNotification(2).contentView.apply(app, new FrameLayout(app));
    }

    private String title() {
        return ((TextView) notification().findViewById(R.id.update_title)).getText().toString();
    }

    @Test
    public void checkPostsNotification2OnlyWhenServerVersionIsNewer() throws Exception {
        // A server version of 2 posts nothing while 3 does, so the app's own version is at least 2
        // and below 3.
        Files.write(new File(folder, "version.txt").toPath(), "2\n".getBytes());
        // Calling onHandleIntent directly runs the check on the test thread.
        Robolectric.buildService(VersionCheckService.class).create().get().onHandleIntent(null);
        assertNull(shadowOf(manager).getNotification(2));

        Files.write(new File(folder, "version.txt").toPath(), "3\n".getBytes());
        Robolectric.buildService(VersionCheckService.class).create().get().onHandleIntent(null);
        assertEquals("Update available", title());
    }

    @Test
    public void updateButtonFetchesApkToExternalStorage() throws Exception {
        byte[] apk = "apk bytes".getBytes();
        Files.write(new File(folder, "fvdtube.apk").toPath(), apk);
        // AsyncTasks now run on the calling thread, so the download finishes inside the click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CheckUpdate.showNotification(app);

        notification().findViewById(R.id.install_now).performClick();
        // Runs the work posted to the main looper, which brings the title to its finished text.
        ShadowLooper.idleMainLooper();

        // The saved file must match the served bytes exactly.
        assertArrayEquals(apk, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "fvdtube.apk").toPath()));
        assertEquals("Download complete", title());
    }

    @Test
    public void installOpensDownloadedApk() throws Exception {
        File apk = new File(Environment.getExternalStorageDirectory(), "fvdtube.apk");
        Files.write(apk.toPath(), "apk bytes".getBytes());
        CheckUpdate.showNotification(app);

        // Delivers the "install" action straight to the notification's receiver.
        new CheckUpdate.NotificationAction().onReceive(app, new Intent("install"));

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Installing also removes notification 2.
        assertNull(shadowOf(manager).getNotification(2));
    }
}
