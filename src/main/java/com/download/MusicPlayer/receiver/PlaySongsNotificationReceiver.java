/*
 * Responds to a tap on the download-finished notification: it cancels notification 1000, collapses
 * the shade, loads the finished downloads and opens the download list, tagged audio or video from
 * the first entry's file name. After a 200 ms delay on the main looper, it starts that entry
 * through the fvd PlaybackController and posts the task list and index on the event bus. songs,
 * currentSong and songIndex are shared between onReceive and the delayed runnable.
 */
package com.download.MusicPlayer.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.download.Downloader.util.FileUtils;
import com.download.MusicPlayer.activities.DownlodingDownlodedList;
import com.download.fvd.activity.R;
import com.download.fvd.player.PlaybackController;
import com.download.fvd.task.DownloadTask;
import com.download.fvd.task.ResultHolders;
import com.download.fvd.task.TaskManager;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.List;

public class PlaySongsNotificationReceiver extends BroadcastReceiver {
	private List<DownloadTask> songs;
	private DownloadTask currentSong;
	/**
	 * Never changed in this class, so playback always starts at the first finished download.
	 */
	private int songIndex = 0;

	@Override
	public void onReceive(final Context context, final Intent intent) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(1000);
		context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

		songs = TaskManager.getInstance(context).getFinishedDownloads();
		// With every task removed there is nothing to play: the not-found toast, as for a missing file.
		if (songs.isEmpty()) {
			Toast.makeText(context, context.getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
			return;
		}
		Intent listIntent = new Intent(context, DownlodingDownlodedList.class);
		currentSong = songs.get(songIndex);

		// A name that is neither audio nor video leaves the camefrom extra unset.
		if (FileUtils.isAudioFile(currentSong.getFileName())) {
			listIntent.putExtra("camefrom", "audio");
		} else if (FileUtils.isVideoFile(currentSong.getFileName())) {
			listIntent.putExtra("camefrom", "video");
		}
		// REORDER_TO_FRONT brings an existing list screen forward instead of stacking a second
		// one.
		listIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(listIntent);

		// give the activity time to come up before starting playback
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					currentSong = songs.get(songIndex);

					File file = new File(currentSong.getSavePath());
					if (file.exists()) {
						PlaybackController pc = new PlaybackController(
								context);
						pc.setPosition(songIndex);
						pc.setPlaying(true);
						pc.setPath(currentSong.getSavePath());
						EventBus.getDefault().post(new ResultHolders.TasksHolder(songs));
						EventBus.getDefault().post(
								new ResultHolders.ProgressHolder(songIndex));
					} else {
						Toast.makeText(context,
								context.getString(R.string.file_not_found),
								Toast.LENGTH_SHORT).show();
					}

					// false is posted whether or not the file was found; exceptions in the
					// runnable are swallowed.
					EventBus.getDefault().post(false);
				} catch (Exception e) {

				}
			}
		}, 200);
	}
}
