/*
 * Runs file downloads as an Android service and keeps one notification, id 1000, showing the
 * progress of a single running mission. startDownload packs the request into an ACTION_RUN intent
 * and leaves the icon in a static field. onStartCommand hands the request to the handler thread,
 * which creates the mission and registers it through the binder, attaching the shared listener.
 * Mission callbacks queue message 0, which recounts running missions, records the last running
 * index and switches foreground mode. updateProgress then redraws the RemoteViews for that index.
 * The speed baseline, the iconPending flag and currentTaskIndex are shared between callback
 * threads and the handler thread, and onCreate must build the notification objects and handler
 * before any command arrives.
 */
package com.download.Downloader.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.PermissionChecker;
import android.view.View;
import android.widget.RemoteViews;

import com.c.a.a;
import com.download.Downloader.mission.DownloadMission;
import com.download.Downloader.mission.DownloadTaskManager;
import com.download.Downloader.mission.DownloadTaskRepository;
import com.download.Downloader.mission.FileSaver;
import com.download.Downloader.database.DownloadMissionStore;
import com.download.Downloader.util.FileUtils;
import com.download.MusicPlayer.activities.DownlodingDownlodedList;
import com.download.MusicPlayer.receiver.PlaySongsNotificationReceiver;
import com.download.fvd.activity.R;
import com.download.fvd.player.PlaybackController;
import com.download.fvd.task.ResultHolders.NameHolder;
import com.download.fvd.helper.PermissionHelper;

import org.greenrobot.eventbus.EventBus;

public class DownloadManagerService extends Service {
    private static final String TAG = DownloadManagerService.class.getSimpleName();
    /**
     * Set by startDownload before startService and read in onCreate and onStartCommand; being
     * static, the bitmap from the most recent startDownload call is the one used.
     */
    private static Bitmap largeIcon = null;
    /**
     * Holds the running-mission count: updateForeground overwrites it with the recount, addTask
     * increments it, and several callbacks post it as text over EventBus.
     */
    private static long activeCount = 0;
    private FileSaver fileSaver;
    private DownloadTaskRepository taskManager;
    private NotificationManager notificationManager;
    private Notification notification;
    private NotificationCompat.Builder notificationBuilder;
    public DownloadMission currentTask;
    /**
     * -1 marks "no baseline yet"; updateProgress fills both from the first call after a reset, and
     * end, pause and error reset them for the next mission.
     */
    public long lastSpeedTime = -1;
    public long lastSpeedBytes = -1;
    /**
     * Index of the last running mission found by the message-0 loop; updateProgress reads the
     * mission at this index.
     */
    int currentTaskIndex;
    /**
     * Lets onProgressUpdate act at most once per 2000 ms.
     */
    private long lastProgressTime = System.currentTimeMillis();

    private Handler handler;
    private RemoteViews notificationView;
    private DownloadBinder binder;

    /**
     * A count of zero removes the foreground notification. Otherwise the notification is rebuilt
     * with the download icon and posted under id 1000, the same id later used by notify and
     * cancel, so each replaces the other.
     */
    private void updateForeground(int runningCount) {
        activeCount = runningCount;
        if (runningCount == 0) {
            stopForeground(true);
        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
                notification = notificationBuilder.build();
            } else {
                notification.icon = android.R.drawable.stat_sys_download;
            }

            startForeground(1000, notification);
        }
    }

    /**
     * The URL travels as the intent data and the rest as extras whose keys must match those read
     * in onStartCommand; the bitmap goes through the static field rather than the intent.
     */
    public static void startDownload(Context context, String url, String location, String name, int threads, Bitmap largeIcon, String songId) {
        final Intent intent = new Intent(context, DownloadManagerService.class);
        intent.setAction(Intent.ACTION_RUN);
        intent.setData(Uri.parse(url));
        intent.putExtra("DownloadManagerService.extra.name", name);
        intent.putExtra("DownloadManagerService.extra.location", location);
        intent.putExtra("DownloadManagerService.extra.threads", threads);
        intent.putExtra("DownloadManagerService.extra.song_id", songId);
        DownloadManagerService.largeIcon = largeIcon;
        context.startService(intent);
    }

    /**
     * Notify the system that a new media file is available for scanning.
     *
     * @param mission Used to extract information about the current mission
     *                to build the media URI.
     */
    private void notifyMediaScanner(DownloadMission mission) {
        System.out.println("Loaction ==" + mission.savePath + " Name file==" + mission.fileName);
        Uri uri = Uri.parse("file://" + mission.savePath + "/" + mission.fileName);
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }

    /**
     * Shared by every pending intent this service builds; onCreate seeds "camefrom" with
     * "mainactivty" and later code overwrites that extra, and FLAG_UPDATE_CURRENT makes the
     * existing pending intent carry the latest extras.
     */
    Intent activityIntent = new Intent();

    /**
     * Picks the state text from the current mission's finished, running and errCode fields. For a
     * finished file, "camefrom" becomes "video" or "audio" by file type, with the audio check last
     * so it wins if both match, and stays null if neither does.
     */
    private void showCompletionNotification(String filename) {
        try {
            // Set the end-of-download notification text appropriately
            String mNotificationText = "";
           String came_from_what=null;


            if (!currentTask.finished) {
                if (currentTask.running)
                    mNotificationText = getString(R.string.download_downloading);
                else {
                    if (currentTask.errCode != 0)
                        mNotificationText =
                                getString(R.string.download_failed);
                    else mNotificationText = getString(R.string.download_paused);
                }
                came_from_what= "mainactivty";
            } else {
                mNotificationText = getString(R.string.download_finished);
                if (FileUtils.isVideoFile(filename)){
                    came_from_what= "video";
                }

                if (FileUtils.isAudioFile(filename)){
                    came_from_what= "audio";
                }

            }

            // Build the pending intent with which the notification can be opened if tapped
            this.activityIntent.setAction(Intent.ACTION_MAIN);
            this.activityIntent.setClass(this, DownlodingDownlodedList.class);
            this.activityIntent.putExtra("camefrom", came_from_what);
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(this, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent play_song_intent = new Intent(getApplicationContext(),
                    PlaySongsNotificationReceiver.class);
            PendingIntent playSongsPendingIntent = PendingIntent.getBroadcast(
                    getApplicationContext(), 0, play_song_intent, 0);
            // Build the notification object with the parameters above
            notification.icon = android.R.drawable.ic_media_play;
            // Fills the bar to 100 of 100 and reveals the play button, which fires a broadcast to
            // PlaySongsNotificationReceiver.
            notificationView.setTextViewText(R.id.notify_state, mNotificationText);
            notificationView.setProgressBar(R.id.notify_processbar, 100, 100, false);
            notification.contentView.setViewVisibility(R.id.im_play, View.VISIBLE);
            notification.contentView.setOnClickPendingIntent(R.id.im_play,
                    playSongsPendingIntent);

            // From M on, a new builder wraps the same RemoteViews; on older releases the existing
            // notification object is posted with its icon and content view edited in place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                // Set Icon
                builder.setSmallIcon(R.drawable.ic_media_play);
                // Set RemoteViews into Notification
                builder.setCustomContentView(notificationView);
                builder.setAutoCancel(true);
                // Set PendingIntent into Notification
                builder.setContentIntent(pendingIntent);
                notificationView.setOnClickPendingIntent(R.id.im_play,
                        playSongsPendingIntent);
                // Create Notification
                notification = builder.build();
            }
            // Reusing id 1000 replaces the progress notification with the completion notice.
            notificationManager.notify(1000, notification);
        } catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * Posting to the handler makes mission creation and addTask run on the handler thread in the
     * order the commands arrived; startMission returns the index used to fetch the new mission.
     */
    private void enqueueDownload(final String url, final String location, final String name, final int threads, final Bitmap largeIcon, final String songid) {
        handler.post(new Runnable() {
            @Override
            public void run() {

                int taskSerial = taskManager.startMission(url, location, name, threads, largeIcon, songid);
                binder.addTask(taskManager.getMission(taskSerial));
            }
        });
    }

    /**
     * The first call after a reset sets the baseline, so deltaTime is 0 and the view is redrawn at
     * once. After that, redraws happen only past 1000 ms or when finished is true. Example:
     * baseline 500,000 bytes at t=0, then a call at t=2500 with 1,500,000 of 6,000,000 bytes gives
     * a bar of 1,500,000*100/6,000,000 = 25 and a speed of 1,000,000/2500*1000 = 400,000 bytes per
     * second.
     */
    private void updateProgress(boolean finished) {
        try {
                currentTask = taskManager.getMission(currentTaskIndex);
                if (currentTask == null) {
                    return;
                }
                long now = System.currentTimeMillis();

                if (lastSpeedTime == -1) lastSpeedTime = now;
                if (lastSpeedBytes == -1) lastSpeedBytes = currentTask.finishedSize;

                long deltaTime = now - lastSpeedTime;
                long deltaByte = currentTask.finishedSize - lastSpeedBytes;
                // Update the notification if either the last update was at least one second ago
                // or this should be the end notification
                if (deltaTime == 0 || deltaTime > 1000 || finished) {

                    // Any error code makes the bar indeterminate and switches to the error icon,
                    // whatever the byte counts say.
                    if (currentTask.errCode != 0) {
                        // If any error occurred during downloading, update the notification appropriately
                        String notificationText = "";
                        if (!currentTask.finished) {
                            if (currentTask.running) {
                                notificationText = getString(R.string.download_downloading);
                                activityIntent.putExtra("camefrom", "mainactivty");
                            } else {
                                if (currentTask.errCode != 0) {
                                    notificationText =
                                            getString(R.string.download_failed);
                                }
                                else notificationText = getString(R.string.download_paused);
                            }
                        } else {
                            notificationText = getString(R.string.download_finished);
                        }

                        notification.contentView.setTextViewText(R.id.notify_state, notificationText);
                        notificationView.setProgressBar(R.id.notify_processbar, 100, 0, true);
                        notification.icon = android.R.drawable.stat_notify_error;
                    } else {
                        // If no error occurred yet, use the downloaded byte count to determine the progress
                        // and update the progress bar
                        float per = (float) (currentTask.finishedSize * 100) / currentTask.length;
                        notificationView.setProgressBar(R.id.notify_processbar, 100, (int) per, false);
                        // Icon, state, name and play-button visibility are written once per mission.
                        // The flag is set again after finish, pause or error, so the next mission
                        // rewrites them.
                        if (iconPending) {
                            iconPending = false;
                            notificationView.setViewVisibility(R.id.im_play, View.GONE);
                            notificationView.setImageViewBitmap(R.id.noitfy_icon, BitmapFactory.decodeByteArray(currentTask.thumbnail, 0, currentTask.thumbnail.length));
                            notificationView.setTextViewText(R.id.notify_state, getString(R.string.download_downloading));
                            notificationView.setTextViewText(R.id.notify_text, currentTask.fileName);
                        }
                    }

                }

                // Add the speed information to the notification text only if
                // the time taken between now and the last update is more than one second
                if (deltaTime > 1000 && deltaByte > 0) {
                    // Calculate download speed
                    float speed = ((float) deltaByte) / deltaTime * 1000.0f;

                    // Format the speed into a readable size
                    String speedText = FileUtils.formatBytes(speed);
                    String totalSizeText = FileUtils.formatBytes(currentTask.length);

                    // Update the notification text
                    notificationView.setTextViewText(R.id.notify_state, totalSizeText + "  " + speedText);
                    // Update the parameters
                    lastSpeedTime = now;
                    lastSpeedBytes = currentTask.finishedSize;
                }

                if (finished) {
                    // Finally, show the completion notification
                    showCompletionNotification(currentTask.fileName);
                }
        }catch (Exception e){

            }
    }

    /**
     * Message 0 is handled on the handler thread, so the recount and foreground change happen
     * after this call returns.
     */
    private void refreshNotification() {
        handler.sendEmptyMessage(0);
    }

    /**
     * Shows the end notice on the handler thread after the refresh queued before it, whose
     * stopForeground(true) would otherwise remove it. The speed baseline and the icon flag are
     * reset after the notice, for the next mission.
     */
    private void postEndNotification() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateProgress(true);
                lastSpeedTime = -1;
                lastSpeedBytes = -1;
                iconPending = true;
            }
        });
    }

    private DownloadListener listener = new DownloadListener();


    /**
     * Receives callbacks from every mission passed to addTask, all through the single listener
     * instance.
     */
    class DownloadListener implements DownloadMission.DownloadTaskListener {

        @Override
        public void onFinish(final DownloadMission task) {
            // Persists the finished mission on a separate thread so the callback is not held up by
            // the save.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        fileSaver.updateMission(task);
                    } catch (Exception e) {
                    }
                }
            }).start();
            // Static flags read by the list activity so that each of its lists reloads.
            DownlodingDownlodedList.refreshFirstList = true;
            DownlodingDownlodedList.refreshSecondList = true;
            DownlodingDownlodedList.refreshThirdList = true;
            DownlodingDownlodedList.refreshFourthList=true;
            refreshNotification();
            notifyMediaScanner(task);
            // finished=true forces the notification update whatever the elapsed time, then shows
            // the completion notice, once the refresh queued above has run on the handler thread.
            postEndNotification();
            EventBus.getDefault().post(new NameHolder(String.valueOf(activeCount)));
        }

        @Override
        public void onProgressUpdate(DownloadMission task, long done, long total) {
            long now = System.currentTimeMillis();
            // Throttled to once every 2000 ms; updateProgress here runs on the calling thread, not
            // on the handler thread.
            if (now - lastProgressTime > 2000) {
                refreshNotification();
                lastProgressTime = now;
                updateProgress(false);
            }
        }

        @Override
        public void onPaused(DownloadMission task) {
            // Resets the baseline and icon flag for the next mission but queues no recount, so the
            // foreground state is left as it was.
            iconPending = true;
            lastSpeedTime = -1;
            lastSpeedBytes = -1;
            EventBus.getDefault().post(new NameHolder(String.valueOf(activeCount)));
        }

        @Override
        public void onError(DownloadMission task, int statusCode) {
            // Queues the recount before the end notice, in the same order as onFinish, so the
            // notice is not removed by a later stopForeground.
            refreshNotification();
            iconPending = true;
            lastSpeedTime = -1;
            lastSpeedBytes = -1;
            EventBus.getDefault().post(new NameHolder(String.valueOf(activeCount)));
            postEndNotification();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (PermissionChecker.checkSelfPermission(DownloadManagerService.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_DENIED) {
                a.b("Permission has denied--storage permission");
                PermissionHelper.checkStoragePermission(DownlodingDownlodedList.instance, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }

        if (PermissionChecker.checkSelfPermission(DownloadManagerService.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_DENIED) {
        }
        return binder;
    }

    public class DownloadBinder extends Binder {
        /**
         * Marks the notification as downloading again, queues a recount and posts the incremented
         * count; the queued recount later overwrites activeCount with the number of running
         * missions.
         */
        public void addTask(DownloadMission task) {
            task.addListener(listener);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
                notification = notificationBuilder.build();
            } else {
                notification.icon = android.R.drawable.stat_sys_download;
            }
            refreshNotification();
            activeCount++;
            EventBus.getDefault().post(new NameHolder(String.valueOf(activeCount)));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new DownloadBinder();
        if (fileSaver == null)
            fileSaver = new DownloadMissionStore(this);
        if (taskManager == null) {
            PlaybackController playbackController = new PlaybackController(this);
            taskManager = new DownloadTaskManager(playbackController.getDownloadLocation(), fileSaver);
        }
        try {
            activityIntent.setAction(Intent.ACTION_MAIN);
            activityIntent.putExtra("camefrom", "mainactivty");
            activityIntent.setClass(this, DownlodingDownlodedList.class);
            notificationView = new RemoteViews(getPackageName(), R.layout.download_notify);
            notificationView.setProgressBar(R.id.notify_processbar, 100, 0, false);
            notificationView.setViewVisibility(R.id.im_play, View.GONE);
            notificationView.setImageViewBitmap(R.id.noitfy_icon, largeIcon);
            notificationView.setTextViewText(R.id.notify_text, getResources().getString(R.string.download_wait));
            notificationView.setTextViewText(R.id.notify_state, getResources().getString(R.string.download_downloading));

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setLargeIcon(largeIcon)
                    .setAutoCancel(true)
                    .setCustomContentView(notificationView)
                    .setContentIntent(pendingIntent);

            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notification = notificationBuilder.build();
        } catch (Exception e) {
            // Do nothing
        }
        // Every message-0 recount and every posted runnable in this service runs one at a time on
        // this thread.
        HandlerThread thread = new HandlerThread("ServiceMessenger");
        thread.start();

        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case 0:
                        // Get the number of currently active downloads and update the foreground notification
                        int activeTotal = 0;
                        DownloadMission mission;
                        // Example: missions 0 running, 1 paused and 2 running give activeTotal 2
                        // and currentTaskIndex 2; if none is running, the index keeps its previous
                        // value.
                        for (int i = 0; i < taskManager.getCount(); ++i) {
                            mission = taskManager.getMission(i);
                            if (mission.running) {
                                currentTaskIndex = i;
                                activeTotal++;
                            }
                        }
                        try {
                            updateForeground(activeTotal);
                        } catch (Exception ec) {
                            ec.printStackTrace();
                        }
                        break;
                }
            }
        };
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        for (int i = 0; i < taskManager.getCount(); ++i) {
            taskManager.pauseMission(i);
        }
        stopForeground(true);
        notificationManager.cancel(1000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals(Intent.ACTION_RUN)) {
                String name = intent.getStringExtra("DownloadManagerService.extra.name");
                String location = intent.getStringExtra("DownloadManagerService.extra.location");
                String songId = intent.getStringExtra("DownloadManagerService.extra.song_id");
                int threads = intent.getIntExtra("DownloadManagerService.extra.threads", 1);
                enqueueDownload(intent.getDataString(), location, name, threads, largeIcon, songId);
            }
        }
        return START_NOT_STICKY;
    }


    /**
     * When true, the next error-free redraw writes the thumbnail, file name and state and hides
     * the play button; it starts true so the first mission gets them.
     */
    private boolean iconPending = true;

}
