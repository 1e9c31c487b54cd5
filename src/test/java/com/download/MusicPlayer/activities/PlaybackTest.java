/*
 * Drives music and video playback through DownlodingDownlodedList under Robolectric. Songs arrive
 * as EventBus posts of ResultHolders, the screen asks for SongService, and startService runs that
 * recorded request by hand, so the shadow MediaPlayer in SongService.player can be inspected.
 * Media files are empty files registered with ShadowMediaPlayer along with a duration, so the
 * player accepts them. Controls are reached through the mini player, the full AudioPlayerActivity,
 * the notification's views, system broadcasts and the "open with" path through AudioControler.
 * PlayerState is static and shared by the screens and the service, so close() resets it after each
 * test and destroys the service and screens.
 */
package com.download.MusicPlayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.download.Downloader.database.DownloadMissionStore;
import com.download.Downloader.mission.DownloadMission;
import com.download.MusicPlayer.data.PlayerState;
import com.download.MusicPlayer.data.Song;
import com.download.MusicPlayer.receiver.PlaySongsNotificationReceiver;
import com.download.MusicPlayer.service.SongService;
import com.download.fvd.activity.R;
import com.download.fvd.task.ResultHolders;
import com.download.fvd.task.TaskManager;
import com.download.media.model.DownloadRecord;
import com.download.media.model.VideoFile;
import com.download.stubs.MediaIndexProvider;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/** Playback as the main screen drives it: list events, the mini and full player, the notification, headset and calls. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * Started services and started activities are recorded on this application, and the helpers
     * read them from there.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The screen opened before each test, destroyed in close().
     */
    private ActivityController<DownlodingDownlodedList> main;
    /**
     * The screen built from an intent by launch; launch keeps at most one of these alive.
     */
    private ActivityController<DownlodingDownlodedList> opened;
    /**
     * Null until startService runs one; a test that destroys the service itself sets this back to
     * null so close() does not destroy it again.
     */
    private ServiceController<SongService> service;

    @Before
    public void openMainScreen() {
        // Registered before the screen starts, so queries to MediaIndexProvider.AUTHORITY reach
        // the stub.
        Robolectric.setupContentProvider(MediaIndexProvider.class, MediaIndexProvider.AUTHORITY);
        main = Robolectric.buildActivity(DownlodingDownlodedList.class).setup();
        // Runs the work the screen queued during setup.
        ShadowLooper.idleMainLooper();
        // The main screen starts the download service first (and may ask for storage).
        shadowOf(app).clearStartedServices();
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void close() {
        if (service != null) {
            service.destroy();
        }
        main.destroy();
        if (opened != null) {
            opened.destroy();
        }
        // PlayerState fields are static and survive between tests in one process, so they are set
        // back to an empty playlist, index 0, paused and no handlers.
        PlayerState.pendingPath = null;
        PlayerState.playlist = new ArrayList<>();
        PlayerState.currentIndex = 0;
        PlayerState.paused = true;
        PlayerState.serviceHandler = null;
        PlayerState.controlHandler = null;
    }

    /**
     * Makes an empty file under external storage and registers it with ShadowMediaPlayer with a
     * duration in milliseconds, so setting it as a data source succeeds. For example,
     * media("Music/one.mp3", 180000) gives a three-minute song.
     */
    static File media(String name, int duration) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // Folders such as Music/ may not exist yet in a fresh external storage.
        file.getParentFile().mkdirs();
        // Opening and closing the stream creates a zero-length file; the shadow player takes the
        // song's length from the registered MediaInfo, not from the file.
        new FileOutputStream(file).close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(duration, 0));
        return file;
    }

    /** Two songs as the song lists post them , the first one tapped. */
    private List<File> tapFirstOfTwoSongs() throws IOException {
        File one = media("Music/one.mp3", 180000);
        File two = media("Music/two.mp3", 120000);
        // The last values, 180000 and 120000, match the durations registered for the two files
        // above.
        List<DownloadRecord> songs = Arrays.asList(
                new DownloadRecord(1, "one", "Ann", one.getAbsolutePath(), false, 7, null, 0, 180000),
                new DownloadRecord(2, "two", "Bob", two.getAbsolutePath(), false, 7, null, 0, 120000));
        // The list is posted first and then index 0, the way a list reports a tap on its first
        // row.
        EventBus.getDefault().post(new ResultHolders.ItemsHolder(songs));
        EventBus.getDefault().post(new ResultHolders.CountHolder(0));
        startService();
        return Arrays.asList(one, two);
    }

    /** Robolectric records startService; the song service a main screen asked for is run here. */
    private void startService() {
        // Steps through the recorded starts and skips the others, such as the download service the
        // screen starts. If no SongService start was recorded, the queue runs out, started becomes
        // null and the test ends with a NullPointerException.
        Intent started = shadowOf(app).getNextStartedService();
        while (!started.getComponent().getClassName().equals(SongService.class.getName())) {
            started = shadowOf(app).getNextStartedService();
        }
        // Builds the service with the intent the screen actually sent, so its extras reach
        // onStartCommand; the call passes flags 0 and start id 1.
        service = Robolectric.buildService(SongService.class, started).create().startCommand(0, 1);
        // Lets the service's posted work run, so the player is playing before the assertions.
        ShadowLooper.idleMainLooper();
    }

    private static void assertPlaying(File file) {
        // SongService.player is static; its shadow records the data source that was set last.
        assertEquals(DataSource.toDataSource(file.getAbsolutePath()), shadowOf(SongService.player).getDataSource());
    }

    private String title() {
        return DownlodingDownlodedList.nowPlayingText.getText().toString();
    }

    private void click(int id) {
        // Runs the queued work after the click, so the service's reaction is visible to the next
        // assertion.
        main.get().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tapInListPlaysAndMiniPlayerControlsIt() throws IOException {
        List<File> songs = tapFirstOfTwoSongs();
        assertTrue(SongService.player.isPlaying());
        assertPlaying(songs.get(0));
        assertEquals("one", title());
        // The mini player row shows once a song plays.
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.linearLayoutPlayingSong).getVisibility());

        click(R.id.btnPause);
        assertFalse(SongService.player.isPlaying());
        // Pausing brings up the play button in place of pause.
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.btnPlay).getVisibility());
        click(R.id.btnPlay);
        assertTrue(SongService.player.isPlaying());

        click(R.id.btnNext);
        assertPlaying(songs.get(1));
        assertEquals("two", title());
        click(R.id.btnPrevious);
        assertPlaying(songs.get(0));
        assertEquals("one", title());

        // A drag of the seek bar moves the playing song.
        SeekBar seekBar = (SeekBar) main.get().findViewById(R.id.seek_bar);
        // The maximum is set to the song's length so progress is in milliseconds: 60000 of 180000
        // is one minute in.
        seekBar.setMax(180000);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        // The listener is called by hand in the order a drag produces it: start, progress change,
        // then stop.
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(60000);
        listener.onStopTrackingTouch(seekBar);
        ShadowLooper.idleMainLooper();
        // A tolerance of 1000 lets the position drift by up to a second.
        assertEquals(60000, SongService.player.getCurrentPosition(), 1000);
    }

    @Test
    public void albumArtOpensFullPlayerWithSameControls() throws IOException {
        List<File> songs = tapFirstOfTwoSongs();
        click(R.id.imageViewAlbumArt);
        // Robolectric only records the start of the full player, so the test builds
        // AudioPlayerActivity itself from that intent.
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), next.getComponent().getClassName());
        AudioPlayerActivity player = Robolectric.buildActivity(AudioPlayerActivity.class, next).setup().get();
        assertEquals("one", ((TextView) player.findViewById(R.id.textNowPlaying)).getText().toString());

        player.findViewById(R.id.btnPause).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(SongService.player.isPlaying());
        player.findViewById(R.id.btnNext).performClick();
        ShadowLooper.idleMainLooper();
        assertPlaying(songs.get(1));
        assertEquals("two", ((TextView) player.findViewById(R.id.textNowPlaying)).getText().toString());
        // Back in the full player returns to the previous song, as the assertion below shows.
        player.findViewById(R.id.btnBack).performClick();
        ShadowLooper.idleMainLooper();
        assertPlaying(songs.get(0));
    }

    @Test
    public void notificationButtonsReachTheReceiver() throws IOException {
        List<File> songs = tapFirstOfTwoSongs();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Exactly one notification is up once a song plays.
        assertEquals(1, shown.size());
        // Applying the notification's RemoteViews inflates real views, so its buttons can be
        // clicked like any other view.
        View view = shown.get(0).contentView.apply(app, new FrameLayout(app));
        assertEquals("one", ((TextView) view.findViewById(R.id.textSongName)).getText().toString());

        view.findViewById(R.id.btnPause).performClick();
        // Idling delivers the broadcast that the button's click sent.
        ShadowLooper.idleMainLooper();
        assertFalse(SongService.player.isPlaying());
        view.findViewById(R.id.btnNext).performClick();
        ShadowLooper.idleMainLooper();
        assertPlaying(songs.get(1));
    }

    @Test
    public void headsetUnpluggedAndCallPause() throws IOException {
        tapFirstOfTwoSongs();
        // The system sends ACTION_AUDIO_BECOMING_NOISY when audio output is about to move to the
        // speaker, for example when a headset is unplugged; playback is expected to pause.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        ShadowLooper.idleMainLooper();
        assertFalse(SongService.player.isPlaying());

        click(R.id.btnPlay);
        assertTrue(SongService.player.isPlaying());
        // An incoming call, reported as the ringing phone state, also pauses playback.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        ShadowLooper.idleMainLooper();
        assertFalse(SongService.player.isPlaying());
    }

    @Test
    public void unreadableSongIsReportedAndStoppedServiceEndsItsTimer() throws IOException {
        File bad = new File(Environment.getExternalStorageDirectory(), "Music/bad.mp3");
        bad.getParentFile().mkdirs();
        new FileOutputStream(bad).close();
        // With this registration, setting that path as a data source throws the given IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad.getAbsolutePath()), new IOException("unreadable"));
        EventBus.getDefault().post(new ResultHolders.ItemsHolder(Arrays.asList(
                new DownloadRecord(1, "bad", "Ann", bad.getAbsolutePath(), false, 7, null, 0, 180000))));
        EventBus.getDefault().post(new ResultHolders.CountHolder(0));
        startService();
        // The failure shows a toast instead of playing.
        assertEquals("File not found", ShadowToast.getTextOfLatestToast());
        // The lock-screen client is read by reflection; its mPlaybackState field holds the last
        // state set on it.
        Object lockScreen = ReflectionHelpers.getField(service.get(), "remoteControl");
        assertEquals(RemoteControlClient.PLAYSTATE_ERROR, (int) ReflectionHelpers.getField(lockScreen, "mPlaybackState"));

        // The static timer is taken before destroy, so it can be tested after the service has
        // gone.
        Timer timer = ReflectionHelpers.getStaticField(SongService.class, "progressTimer");
        service.destroy();
        service = null;
        try {
            // Timer.schedule throws IllegalStateException once the timer is cancelled, so reaching
            // fail means destroy left the timer running.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            fail("the stopped service's timer still runs");
        } catch (IllegalStateException cancelled) {
        }
    }

    @Test
    public void notificationShowsBeforeTheListScreenHasItsViews() throws IOException {
        Song song = new Song();
        song.setTitle("one");
        song.setPath(media("Music/one.mp3", 180000).getAbsolutePath());
        // The playlist is set directly, without going through the list screen.
        PlayerState.playlist = new ArrayList<>(Arrays.asList(song));
        PlayerState.paused = false;
        // As in a process whose list screen was never created.
        DownlodingDownlodedList.playingSongLayout = null;
        // The service is built without an intent and must still play the first song of
        // PlayerState.playlist.
        service = Robolectric.buildService(SongService.class).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        assertTrue(SongService.player.isPlaying());
        // The service went to the foreground with a notification even though the list screen's
        // layout is null.
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
    }

    @Test
    public void videoTappedInListOpensVideoPlayerWithItsPath() throws IOException {
        File clip = media("Movies/clip.mp4", 60000);
        VideoFile video = new VideoFile();
        video.setTitle("clip.mp4");
        video.setPath(clip.getAbsolutePath());
        // Videos travel as SegmentsHolder, and SizeHolder(0) picks the first one, in the same way
        // as the song posts.
        EventBus.getDefault().post(new ResultHolders.SegmentsHolder(Arrays.asList(video)));
        EventBus.getDefault().post(new ResultHolders.SizeHolder(0));

        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), next.getComponent().getClassName());
        // The file path reaches the video player in the "URL" extra.
        assertEquals(clip.getAbsolutePath(), next.getStringExtra("URL"));
        // The main screen stays open behind the video player.
        assertFalse(main.get().isFinishing());
    }

    @Test
    public void finishedDownloadNotificationPlaysThatDownload() throws IOException {
        // TaskManager keeps the store of the first test that used it: let it open this test's one.
        ReflectionHelpers.setStaticField(TaskManager.class, "instance", null);
        // Tapped with no download left, it says so.
        app.sendBroadcast(new Intent(app, PlaySongsNotificationReceiver.class));
        // Idling delivers the broadcast to the receiver.
        ShadowLooper.idleMainLooper();
        assertEquals("File not found", ShadowToast.getTextOfLatestToast());

        // The file lives in FvdTube and its name contains a space.
        File song = media("FvdTube/new song.mp3", 90000);
        // The mission is saved in the file's own folder, and "FINISHED" makes it a finished
        // download the receiver can find.
        DownloadMission mission = new DownloadMission("new song.mp3", "http://host/new", song.getParent(), null, "new");
        mission.state = "FINISHED";
        new DownloadMissionStore(app).insertMission(mission);

        // What the Play button of the finished-download notification sends.
        app.sendBroadcast(new Intent(app, PlaySongsNotificationReceiver.class));
        ShadowLooper.idleMainLooper();
        // The receiver brings the main screen forward.
        assertEquals(DownlodingDownlodedList.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Idling for 200 ms runs the delayed work before the SongService start is looked for.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        startService();
        assertPlaying(song);
        // The title shown is the file name of the download.
        assertEquals("new song.mp3", title());
    }

    /** "Open with": a file handed to AudioControler plays in the app (audio) or opens the video player. */
    private Intent openWith(Uri uri, String type) {
        // Builds AudioControler from an ACTION_VIEW intent with the given URI and MIME type, and
        // returns the activity it started, or null if it started none.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type);
        return shadowOf(Robolectric.buildActivity(AudioControler.class, view).setup().get()).getNextStartedActivity();
    }

    private DownlodingDownlodedList launch(Intent intent) {
        // Only an intent aimed at the main screen is accepted; any screen opened before is
        // destroyed first, so just one opened screen stays registered.
        assertEquals(DownlodingDownlodedList.class.getName(), intent.getComponent().getClassName());
        if (opened != null) {
            opened.destroy();
        }
        opened = Robolectric.buildActivity(DownlodingDownlodedList.class, intent).setup();
        return opened.get();
    }

    @Test
    public void openWithPlaysAudioAndOpensVideo() throws IOException {
        // With the permission already granted, AudioControler goes straight on without asking for
        // it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File song = media("Download/shared.mp3", 60000);
        DownlodingDownlodedList first = launch(openWith(Uri.fromFile(song), "audio/mpeg"));
        startService();
        assertPlaying(song);
        assertEquals("shared.mp3", title());

        File clip = media("Download/shared.mp4", 60000);
        DownlodingDownlodedList screen = launch(openWith(Uri.fromFile(clip), "video/mp4"));
        // The destroyed screen takes no more play events.
        assertFalse(EventBus.getDefault().isRegistered(first));
        Intent video = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(clip.getAbsolutePath(), video.getStringExtra("URL"));
    }

    @Test
    public void openWithPlaysOnceStoragePermissionIsGranted() throws IOException {
        File song = media("Music/from provider.mp3", 60000);
        Cursor row = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        row.moveToFirst();
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row.getLong(row.getColumnIndex(MediaStore.MediaColumns._ID)));
        row.close();

        ActivityController<AudioControler> controler = Robolectric.buildActivity(AudioControler.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "audio/mpeg")).setup();
        // Without the permission it asks for it and opens nothing else.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(controler.get()).getNextStartedActivity().getAction());
        assertEquals(null, shadowOf(controler.get()).getNextStartedActivity());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Robolectric shows no permission dialog, so after granting, the result is delivered by
        // hand with request code 122.
        controler.get().onRequestPermissionsResult(122, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        // After the grant, AudioControler starts the main screen, and the test builds that screen
        // from the recorded intent.
        launch(shadowOf(controler.get()).getNextStartedActivity());
        startService();
        assertPlaying(song);
        assertEquals("from provider.mp3", title());
    }

    @Test
    public void openWithWhileASongPlaysPlaysTheNewFile() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tapFirstOfTwoSongs();
        // The stop that opening a file sends has not gone through: the service still counts as running.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, SongService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));

        File song = media("Download/shared.mp3", 60000);
        launch(openWith(Uri.fromFile(song), "audio/mpeg"));
        // The old service is destroyed before the new start request is run, as the pending stop
        // would do.
        service.destroy();
        startService();
        assertPlaying(song);
    }

    /** Another app's provider that, as a FileProvider does, answers with the display name only. */
    public static class SharingAppProvider extends ContentProvider {
        /**
         * The display name the provider answers with; null gives an empty cursor.
         */
        static String name;
        /**
         * The cursor returned last, kept so the test can check that it was closed.
         */
        static Cursor answered;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the DISPLAY_NAME column is offered, with no path or data column.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            if (name != null) cursor.addRow(new Object[]{name});
            // Records the cursor and returns it in the same step.
            return answered = cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "audio/mpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void openWithFromAnotherAppFindsTheSongByItsName() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registered under the authority used by the shared URI below.
        Robolectric.setupContentProvider(SharingAppProvider.class, "other.app.files");
        Uri shared = Uri.parse("content://other.app.files/tune.mp3");
        // An empty answer finds nothing: the not-found toast, the app's cursor closed.
        SharingAppProvider.name = null;
        openWith(shared, "audio/mpeg");
        assertEquals("File not found", ShadowToast.getTextOfLatestToast());
        // The cursor is closed even when it held no row.
        assertTrue(SharingAppProvider.answered.isClosed());

        // A file with the matching name in Music gives the lookup by display name something to
        // find.
        File song = media("Music/tune.mp3", 60000);
        SharingAppProvider.name = "tune.mp3";
        launch(openWith(shared, "audio/mpeg"));
        startService();
        assertPlaying(song);
    }
}
