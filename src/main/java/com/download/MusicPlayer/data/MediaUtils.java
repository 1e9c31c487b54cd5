/*
 * Static helpers for the music player: converting dp to pixels, loading and decoding album art,
 * formatting playback times, and turning three kinds of download records into Song lists. The
 * three converters follow one pattern. They walk the input in order, drop entries whose file is
 * not on disk, and copy title and path, plus whatever art or id the source carries, into a new
 * Song. isServiceRunning checks whether a service class is among the running services that
 * ActivityManager reports.
 */
package com.download.MusicPlayer.data;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.download.fvd.activity.R;
import com.download.fvd.task.DownloadTask;
import com.download.media.dialogs.SongActionHelper;
import com.download.media.model.DownloadRecord;
import com.download.media.model.VideoFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaUtils {

	/**
	 * Uses the density bucket, e.g. 320 dpi (density 2.0) and 200 dp give 400 px.
	 */
	public static int dpToPx(int dp, Context context) {
		float px = context.getResources().getDisplayMetrics().density
				* dp;
		return Math.round(px);
	}

	/**
	 * Scales the bundled default art to a 200 dp square. Any Error or Exception while loading,
	 * such as running out of memory, is swallowed and null is returned.
	 */
	public static Bitmap loadDefaultArt(Context context) {
		Bitmap defaultArt = null;
		try {
			int defaultArtSize = dpToPx(200, context);
			defaultArt = new SongActionHelper(context).loadScaledBitmap(
					R.drawable.default_art, defaultArtSize, defaultArtSize);
		} catch (Error ex) {
		} catch (Exception e) {

		}
		return defaultArt;
	}

	/**
	 * Null input gives null, and bytes BitmapFactory cannot decode also yield null, so callers get
	 * either a bitmap or no art.
	 */
	public static Bitmap decodeBitmap(byte[] array) {
		return array == null ? null : BitmapFactory.decodeByteArray(array, 0,
				array.length);
	}

	/**
	 * Minutes and seconds are always two digits; hours appear only when non-zero and are not
	 * padded. For example, 3,725,000 ms gives 5 s, 2 min and 1 h, so "1:02:05", while 65,000 ms
	 * gives "01:05".
	 */
	public static String formatDuration(long duration) {
		String output = "";

		long seconds = duration / 1000 % 60;
		long minutes = duration / (60 * 1000) % 60;
		long hours = duration / (60 * 60 * 1000);

		String secondsString = seconds >= 10 ? "" + seconds : "0" + seconds;
		String minutesString = minutes >= 10 ? "" + minutes : "0" + minutes;
		String hoursString = "" + hours;

		output = minutesString + ":" + secondsString;

		if (hours > 0) {
			output = hoursString + ":" + output;
		}

		return output;
	}

	/**
	 * Tasks whose saved file no longer exists are skipped. Art is decoded from the task's stored
	 * bytes and the video id goes into sourceId. Null or empty input gives an empty list.
	 */
	public static ArrayList<Song> songsFromTasks(List<DownloadTask> downloads) {
		ArrayList<Song> listSong = new ArrayList<Song>();
		if (downloads != null && downloads.size() > 0) {
			for (int i = 0; i < downloads.size(); i++) {
				DownloadTask download = downloads.get(i);
				File file = new File(download.getSavePath());
				if (file.exists()) {
					Song song = new Song();
					song.setTitle(download.getTitle());
					song.setPath(download.getSavePath());
					song.setAlbumArt(decodeBitmap(download.getData()));
					song.setSourceId(download.getVideoId());
					listSong.add(song);
				}

			}
		}
		return listSong;
	}

	/**
	 * Uses the same existence filter as songsFromTasks, but video files carry no art or source id,
	 * and albumId stays at its default 0.
	 */
	public static ArrayList<Song> songsFromVideoFiles(List<VideoFile> videoFiles) {

		ArrayList<Song> listSong = new ArrayList<Song>();
		if (videoFiles != null && videoFiles.size() > 0) {
			for (int i = 0; i < videoFiles.size(); i++) {
				VideoFile videoFile = videoFiles.get(i);
				File file = new File(videoFile.getPath());
				if (file.exists()) {
					Song song = new Song();
					song.setTitle(videoFile.getTitle());
					song.setPath(videoFile.getPath());
					song.setAlbumArt(null);
					song.setSourceId(null);
					listSong.add(song);
				}

			}
		}
		return listSong;

	}

	/**
	 * Keeps records whose file exists, copying the album id and turning the record id into its
	 * string form as the source id, e.g. id 42 becomes "42". No art is set.
	 */
	public static ArrayList<Song> songsFromDownloads(
			List<DownloadRecord> downloads) {
		ArrayList<Song> listSong = new ArrayList<Song>();
		if (downloads != null && downloads.size() > 0) {
			for (int i = 0; i < downloads.size(); i++) {
				DownloadRecord download = downloads.get(i);
				File file = new File(download.getFilePath());
				if (file.exists()) {
					Song song = new Song();
					song.setTitle(download.getTitle());
					song.setPath(download.getFilePath());
					song.setAlbumArt(null);
					song.setAlbumId(download.getAlbumId());
					song.setSourceId(String.valueOf(download.getId()));
					listSong.add(song);
				}

			}
		}
		return listSong;
	}

	/**
	 * Matches the exact class name string, so callers pass the fully qualified name as returned by
	 * Class.getName().
	 */
	public static boolean isServiceRunning(String serviceClassName, Context context) {
	    final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

	    for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
	        if (serviceClassName.equals(runningServiceInfo.service.getClassName())){
	            return true;
	        }
	    }
	    return false;
	}
}
