/*
 * Checks app start-up as the manifest declares it, and a database upgrade. The first test
 * registers the media index provider and starts the launcher activity. It then checks the reminder
 * alarm and update service the splash starts, advances the main looper past the splash delay, and
 * builds the main screen from the intent the splash started. The second test writes a version-1
 * download database without a playlist table and checks that opening it through
 * DownloadDatabaseHelper yields a default playlist.
 */
package com.download.fvd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.design.widget.TabLayout;

import com.download.Downloader.database.DownloadDatabaseHelper;
import com.download.MusicPlayer.activities.DownlodingDownlodedList;
import com.download.fvd.appcontroller.AppController;
import com.download.fvd.broadcastreciever.UserRemainderAppReceiver;
import com.download.fvd.checkversion.VersionCheckService;
import com.download.stubs.MediaIndexProvider;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** The app starts from its launcher as the manifest joins it: the splash, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherShowsSplashThenMainScreenWithItsTabs() {
        // The device's media index, as on a phone.
        Robolectric.setupContentProvider(MediaIndexProvider.class, MediaIndexProvider.AUTHORITY);
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AppController);
        // Resolved through the package manager, so this checks the manifest's launcher entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();

        // The splash schedules the daily reminder and starts the update check.
        ShadowAlarmManager.ScheduledAlarm reminder = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The alarm's pending intent targets the reminder receiver.
        assertEquals(UserRemainderAppReceiver.class.getName(), shadowOf(reminder.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(VersionCheckService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // 2500 ms of main-looper time runs the splash's delayed step, after which it is finishing
        // and has started the main screen.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DownlodingDownlodedList.class.getName(), next.getComponent().getClassName());
        DownlodingDownlodedList main = Robolectric.buildActivity(DownlodingDownlodedList.class, next).setup().get();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.sliding_tabs);
        assertEquals("Library", String.valueOf(tabs.getTabAt(0).getText()));
        assertEquals("Playlists", String.valueOf(tabs.getTabAt(1).getText()));
        // The main screen registers on the process-wide default EventBus; unregistering keeps it
        // from receiving events in later tests.
        EventBus.getDefault().unregister(main);
    }

    @Test
    public void olderDatabaseWithoutPlaylistsGetsThemOnOpen() {
        // The file name the helper must open for this check to pass.
        File path = RuntimeEnvironment.getApplication().getDatabasePath("download.db");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        // Only the download table, with no playlist table.
        old.execSQL("create table download(_id integer primary key autoincrement, url text unique, downloadState text, filepath text, filename text, title text, thumbnail BLOB, finishedSize integer, totalSize integer, vid text)");
        // Version 1 makes the helper treat the file as an older schema and upgrade it on open.
        old.setVersion(1);
        old.close();
        // The upgrade must create playlists and seed "My favorite" as the first one.
        assertEquals("My favorite", new DownloadDatabaseHelper(RuntimeEnvironment.getApplication()).getAllPlaylists().get(0).getName());
    }
}
