/*
 * Runs playback as a started foreground service around one static MediaPlayer. onCreate builds the
 * player and a static progress Timer. Each onStartCommand registers the media-button receiver and
 * RemoteControlClient, plays the entry PlayerState.currentIndex points at, and installs
 * PlayerState.serviceHandler (replay and refresh screens) and PlayerState.controlHandler (play or
 * pause). onPrepared starts the player, schedules 100 ms progress ticks for
 * PlayerState.progressHandler and posts the notification. Completion and errors advance through
 * PlaybackController.next. Notification buttons send broadcast actions that NotificationBroadcast
 * turns back into these calls, and onDestroy releases everything.
 */
package com.download.MusicPlayer.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.NotificationTarget;
import com.download.MusicPlayer.activities.AudioPlayerActivity;
import com.download.MusicPlayer.activities.DownlodingDownlodedList;
import com.download.MusicPlayer.controls.PlaybackController;
import com.download.MusicPlayer.data.PlayerState;
import com.download.MusicPlayer.data.Song;
import com.download.MusicPlayer.receiver.NotificationBroadcast;
import com.download.fvd.activity.R;
import com.download.fvd.task.ResultHolders;
import com.download.media.dialogs.MediaQuery;
import com.download.media.dialogs.SongActionHelper;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class SongService extends Service implements AudioManager.OnAudioFocusChangeListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
	/**
	 * Static so other classes can reach the running player; onDestroy sets it to null, and the
	 * handlers check for null before touching it.
	 */
	public static MediaPlayer player;
	private static Timer progressTimer;
	private NotificationManager mNotificationManager;
	private RemoteControlClient remoteControl;
	AudioManager audioManager;
	/**
	 * Shared by the posted notification, startForeground, the Glide NotificationTarget and the
	 * request codes of the button PendingIntents.
	 */
	int notificationId = 1111;
	private String logTag = "SongService";
	Bitmap artBitmap;

	/**
	 * Needs DownlodingDownlodedList.instance to be non-null. Uses the density bucket like MediaUtils.dpToPx.
	 */
	public static int dpToPx(int dp) {
		float px = DownlodingDownlodedList.instance.getResources()
				.getDisplayMetrics().density * dp;
		return Math.round(px);
	}

	// centres the bitmap on a transparent square canvas
	public static Bitmap makeSquare(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		int max = Math.max(w, h);

		Bitmap newBitmap = Bitmap.createBitmap(max, max, Bitmap.Config.ARGB_8888);

		// For example, 300×200 gives a 300×300 canvas with x = 0 and y = 50, so the art sits
		// centred vertically; a square input is drawn at 0,0 unchanged.
		int x = (max - w) / 2;
		int y = (max - h) / 2;

		Canvas canvas = new Canvas(newBitmap);
		canvas.drawColor(Color.TRANSPARENT);
		canvas.drawBitmap(bitmap, x, y, null);
		return newBitmap;
	}

	@SuppressLint("NewApi")
	private void updateMetadata(Song song) {

		// Runs only after registerMediaButton has created the client; editMetadata(true) clears
		// the previous song's fields before these are set.
		if (remoteControl != null) {
			RemoteControlClient.MetadataEditor editor = remoteControl
					.editMetadata(true);
			editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE,
					song.getTitle());
			editor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST,
					song.getArtist());
			editor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM,
					song.getAlbum());

			artBitmap = song.getAlbumArt();

			// Songs built from video files or download records carry no art, so they fall back to
			// the bundled default image.
			if (artBitmap == null) {
				artBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.default_art);
			}

			int defWidth = 1080;
			int defHeight = 1080;

			// createScaledBitmap stretches the art to 1080×1080 regardless of its aspect ratio
			// before it goes into the lock-screen artwork slot.
			editor.putBitmap(
					RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK,
					makeSquare(Bitmap.createScaledBitmap(artBitmap,
							defWidth, defHeight, true)));
			editor.apply();
			// Focus is requested on each metadata update with this service as listener, whose
			// callback only logs.
			audioManager.requestAudioFocus(SongService.this,
					AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);
		}
	}

	@SuppressLint({ "NewApi", "RestrictedApi" })
	private void showNotification() {
		// Any failure, such as an index outside the playlist, is swallowed and no notification is
		// posted.
		try {
			Song song = PlayerState.playlist.get(PlayerState.currentIndex);
			String title = song.getTitle();
			String albumName = song.getAlbum();
			Bitmap artwork = song.getAlbumArt();
			long albumId = song.getAlbumId();
			Intent intent = new Intent();
			PendingIntent resultPendingIntent = PendingIntent.getActivity(
					getApplicationContext(), 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
					.setOngoing(true).setAutoCancel(true)
					.setWhen(System.currentTimeMillis())
					.setSmallIcon(R.drawable.ic_music).setContentTitle(title)
					.setContentText(title).setPriority(Notification.PRIORITY_MAX)
					.setContentIntent(resultPendingIntent);

			RemoteViews remoteView = new RemoteViews(getApplicationContext()
					.getPackageName(), R.layout.custom_notification);
			setNotificationActions(remoteView);
			builder.setCustomContentView(remoteView);
			try {
				builder.getContentView().setTextViewText(R.id.textSongName,
						title);
				builder.getContentView().setTextViewText(R.id.textAlbumName,
						albumName);
				// Art is chosen in this order. First the song's own bitmap; else the album art
				// file found for albumId, which Glide loads into artTarget to update notification
				// notificationId when done; else the default art at 100 dp. These steps use
				// DownlodingDownlodedList.instance, and an exception in them is caught, leaving
				// the image unset.
				if (artwork != null) {
					builder.getContentView().setImageViewBitmap(
							R.id.imageViewAlbumArt, artwork);
				} else {
					artTarget = new NotificationTarget(
							DownlodingDownlodedList.instance, remoteView,
							R.id.imageViewAlbumArt,
							builder.build(),
							notificationId);
					int defaultArtSize = dpToPx(100);
					String albumArtPath = MediaQuery.getAlbumArtPath(
							DownlodingDownlodedList.instance, albumId);
					if (albumArtPath == null || albumArtPath.isEmpty()) {
						builder.getContentView()
								.setImageViewBitmap(
										R.id.imageViewAlbumArt,
										new SongActionHelper(
												SongService.this)
												.loadScaledBitmap(
														R.drawable.default_art,
														defaultArtSize,
														defaultArtSize));
					} else {
						(Glide.with(DownlodingDownlodedList.instance
								.getApplicationContext()))
								.load(new File(albumArtPath)).asBitmap()
								.into(artTarget);
					}
				}
			} catch (Exception m) {
			}
			// Exactly one of the play and pause buttons is visible, matching PlayerState.paused.
			if (PlayerState.paused) {
				builder.getContentView().setViewVisibility(R.id.btnPause, View.GONE);
				builder.getContentView().setViewVisibility(R.id.btnPlay, View.VISIBLE);
			} else {
				builder.getContentView().setViewVisibility(R.id.btnPause, View.VISIBLE);
				builder.getContentView().setViewVisibility(R.id.btnPlay, View.GONE);
			}

			// Null until the list screen has been created; the notification is posted either way.
			if (DownlodingDownlodedList.playingSongLayout != null) {
				DownlodingDownlodedList.playingSongLayout.setVisibility(View.VISIBLE);
			}
			mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Notification noti = builder.build();
			noti.flags |= Notification.FLAG_ONGOING_EVENT;

			// Posting with the same id that startForeground uses keeps a single notification,
			// which also makes the service foreground.
			mNotificationManager.notify(notificationId, noti);
			startForeground(notificationId, noti);
		} catch (Exception m) {
		}
	}

	/**
	 * Replaced each time showNotification builds a notification without song art; Glide writes the
	 * loaded bitmap into it.
	 */
	NotificationTarget artTarget;

	@SuppressLint("NewApi")
	private void registerMediaButton() {
		// Names NotificationBroadcast by its class name, so media-button and lock-screen events
		// are delivered to its onReceive.
		ComponentName mediaButtonReceiver = new ComponentName(
				getApplicationContext(),
				new NotificationBroadcast().getReceiverName());

		try {
			// The client is created and registered once; later calls only reapply the transport
			// flags.
			if (remoteControl == null) {
				audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
				Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
				mediaButtonIntent.setComponent(mediaButtonReceiver);
				PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(
						getApplicationContext(), 0, mediaButtonIntent, 0);
				remoteControl = new RemoteControlClient(mediaPendingIntent);
				audioManager.registerRemoteControlClient(remoteControl);
			}
			remoteControl.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_NEXT
					| RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
					| RemoteControlClient.FLAG_KEY_MEDIA_PLAY
					| RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
					| RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
					| RemoteControlClient.FLAG_KEY_MEDIA_STOP);
		} catch (Exception m) {

		}
	}

	public void initPlayer() {
		// Prepare, completion and error callbacks all come back to this service. The partial wake
		// lock keeps the CPU running for playback while the screen is off.
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.reset();
		player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Started-only service; returning null means nothing can bind to it.
		return null;
	}

	// sends position, duration and percentage to the progress handler
	private final Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// For example, at 30,000 ms of 120,000 ms the message carries {30000, 120000, 25}. A
			// zero duration or an unset PlayerState.progressHandler throws, which is caught, so
			// that tick sends nothing.
			if (player != null) {
				try {
					int progress = player.getCurrentPosition() * 100 / player
							.getDuration();
					PlayerState.progressHandler
							.sendMessage(PlayerState.progressHandler
									.obtainMessage(0, new Integer[] {
											player.getCurrentPosition(),
											player.getDuration(), progress }));
				} catch (Exception e) {
				}

			}
		}
	};

	public void setNotificationActions(RemoteViews contentView) {

		Intent buttonPrevious = new Intent("com.nesstack.audioplayer.previous");
		Intent buttonCancel = new Intent("com.nesstack.audioplayer.delete");
		Intent buttonPause = new Intent("com.nesstack.audioplayer.pause");
		Intent buttonNext = new Intent("com.nesstack.audioplayer.next");
		Intent buttonPlay = new Intent("com.nesstack.audioplayer.play");
		Intent buttonRecent = new Intent("com.nesstack.audioplayer.recent");

		// All six share request code notificationId but differ in action, so Android keeps them as
		// separate PendingIntents, and FLAG_UPDATE_CURRENT refreshes each in place. The action
		// strings match the branches in NotificationBroadcast.onReceive.
		PendingIntent previous = PendingIntent.getBroadcast(
				getApplicationContext(), notificationId, buttonPrevious,
				PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent cancel = PendingIntent.getBroadcast(
				getApplicationContext(), notificationId, buttonCancel,
				PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent pause = PendingIntent.getBroadcast(
				getApplicationContext(), notificationId, buttonPause,
				PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent next = PendingIntent.getBroadcast(
				getApplicationContext(), notificationId, buttonNext,
				PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent play = PendingIntent.getBroadcast(
				getApplicationContext(), notificationId, buttonPlay,
				PendingIntent.FLAG_UPDATE_CURRENT);
		PendingIntent recent = PendingIntent.getBroadcast(
				getApplicationContext(), notificationId, buttonRecent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		contentView.setOnClickPendingIntent(R.id.btnPrevious, previous);
		contentView.setOnClickPendingIntent(R.id.btnDelete, cancel);

		contentView.setOnClickPendingIntent(R.id.btnPause, pause);
		contentView.setOnClickPendingIntent(R.id.btnNext, next);
		contentView.setOnClickPendingIntent(R.id.btnPlay, play);
		// Tapping the notification body sends the recent action, which opens the download list.
		contentView.setOnClickPendingIntent(R.id.ll, recent);
	}

	private class ProgressTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer's background thread, so it only posts; the MediaPlayer reads
			// happen in progressHandler on the thread that created that handler.
			progressHandler.sendEmptyMessage(0);

		}
	}

	@SuppressLint("NewApi")
	public void playCurrentSong() {
		String path = null;
		try {
			// A non-empty pendingPath is a one-shot override: it is played and cleared, the
			// playlist index is ignored and no metadata is updated. An index outside the playlist
			// is caught here and leaves path null.
			if (PlayerState.pendingPath == null
					|| PlayerState.pendingPath.isEmpty()) {
				Song currentSong = PlayerState.playlist
						.get(PlayerState.currentIndex);
				path = currentSong.getPath();
				updateMetadata(currentSong);
			} else {
				path = PlayerState.pendingPath;
				PlayerState.pendingPath = null;
			}
		} catch (Exception e) {
		}
		try {
			// reset returns the player to idle so setDataSource is legal even while a song was
			// playing; prepare blocks until the file is ready.
			player.reset();
			player.setDataSource(path);
			player.prepare();
		} catch (Exception e) {
			// A missing or unreadable file (or no path) plays nothing: say so, and the lock screen
			// shows the error rather than playing.
			Toast.makeText(getApplicationContext(), R.string.file_not_found, Toast.LENGTH_SHORT).show();
			remoteControl.setPlaybackState(RemoteControlClient.PLAYSTATE_ERROR);
			return;
		}
		remoteControl.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);

	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		Log.e(logTag, "OnFocus");
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.e(logTag, "OnComplete");
		// A completion reported at position 0 is ignored; otherwise the player is reset and the
		// controller moves to the next entry.
		if (mp.getCurrentPosition() > 0) {
			mp.reset();

			PlaybackController.next(getApplicationContext());
		}
	}

	@Override
	public void onCreate() {
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The static timer is created here, before any onPrepared can schedule ticks on it.
		progressTimer = new Timer();
		initPlayer();
		super.onCreate();
	}

	/**
	 * Cleanup runs only while player is non-null, so a repeated call does nothing. It stops the
	 * progress timer, gives the media buttons back, resets the stored record to index -1 and
	 * cancels the notification.
	 */
	@Override
	public void onDestroy() {
		Log.e(logTag, "StopService");
		try {
			if (player != null) {
				progressTimer.cancel();
				audioManager.unregisterRemoteControlClient(remoteControl);
				audioManager.unregisterMediaButtonEventReceiver(new ComponentName(getApplicationContext(),
						new NotificationBroadcast().getReceiverName()));
				player.stop();
				player.release();
				player = null;
				stopForeground(true);
				SongService.this.stopSelf();

				if (DownlodingDownlodedList.playingSongLayout != null) {
					DownlodingDownlodedList.playingSongLayout
							.setVisibility(View.GONE);
				}

				com.download.fvd.player.PlaybackController pc = new com.download.fvd.player.PlaybackController(
						getApplicationContext());
				pc.setPosition(-1);
				pc.setPlaying(false);
				pc.setPath("");
				EventBus.getDefault().post(new ResultHolders.IndexHolder(-1));
				mNotificationManager.cancel(notificationId);
			}
		} catch (Exception m) {
		}

		super.onDestroy();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e(logTag, "OnError");
		if (mp != null) {
			try {
				mp.reset();
				PlaybackController.next(getApplicationContext());
			} catch (Exception b) {
			}
		}
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion; the skip to the next entry happens here instead.
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		try {
			mp.start();

			// Ticks start immediately and repeat every 100 ms.
			progressTimer.scheduleAtFixedRate(new ProgressTask(), 0, 100);
			// When the list screen reports playbackStarted, only its notificationPending flag is
			// cleared and no notification is posted; otherwise the notification is shown now.
			if (DownlodingDownlodedList.playbackStarted) {
				DownlodingDownlodedList.notificationPending = false;

			} else {
				showNotification();
			}
		} catch (Exception e) {

		}

	}

	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e(logTag, "OnStartCMD");
		try {
			// The remote control client must exist before playCurrentSong sets its playback state,
			// so registration comes first.
			registerMediaButton();
			playCurrentSong();
			// Replaced on every start command. Any message replays whatever
			// PlayerState.currentIndex or pendingPath now points at and refreshes both player
			// screens, so senders update that state first.
			PlayerState.serviceHandler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					try {
						playCurrentSong();
						DownlodingDownlodedList.refreshPlayerUi();
						AudioPlayerActivity.refreshPlayer();
					} catch (Exception m) {
					}

					return false;
				}
			});

			PlayerState.controlHandler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					// msg.obj must be a String. It is compared case-insensitively with the play
					// and pause string resources, and any other value only refreshes the
					// notification and buttons. Nothing happens while player is null.
					String command = (String) msg.obj;
					if (player != null) {
						if (command
								.equalsIgnoreCase(getResources().getString(
										R.string.play))) {
							PlayerState.paused = false;

							remoteControl
									.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
							player.start();
						} else if (command
								.equalsIgnoreCase(getResources().getString(
										R.string.pause))) {
							PlayerState.paused = true;
							remoteControl
									.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
							// pause is called only while playing; an IllegalStateException is
							// ignored, leaving the paused flag and lock-screen state already set.
							try {
								if (player.isPlaying()) {
									player.pause();
								}
							} catch (IllegalStateException e) {
							}
						}

						if (DownlodingDownlodedList.playbackStarted) {
							DownlodingDownlodedList.notificationPending = false;

						} else {
							showNotification();
						}
						try {
							DownlodingDownlodedList.updatePlayPauseButtons();
							AudioPlayerActivity.updatePlayPauseButtons();
						} catch (Exception e) {
						}}

					return false;
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

		// With START_NOT_STICKY, a service killed with its process is not recreated until
		// something starts it again.
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		Log.e(logTag, "onTaskRemoved");
		super.onTaskRemoved(rootIntent);
	}

}
