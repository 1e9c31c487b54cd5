/*
 * Shows the song at PlayerState.currentIndex in PlayerState.playlist, with play, pause, previous
 * and next buttons and a seek bar. The views and the context sit in static fields, so other code
 * can call refreshPlayer or updatePlayPauseButtons without an instance. Those calls need onCreate
 * to have bound the views first. Progress arrives as Messages on a Handler that this screen
 * installs in PlayerState.progressHandler, and seek-bar drags go straight to SongService.player.
 * onResume starts SongService when it is not running, then redraws the song info and buttons.
 */
package com.download.MusicPlayer.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.download.MusicPlayer.controls.PlaybackController;
import com.download.MusicPlayer.data.MediaUtils;
import com.download.MusicPlayer.data.PlayerState;
import com.download.MusicPlayer.data.Song;
import com.download.MusicPlayer.service.SongService;
import com.download.media.dialogs.MediaQuery;
import com.download.fvd.activity.R;

import java.io.File;

public class AudioPlayerActivity extends AppCompatActivity {
	ImageView previousButton;
	ImageView nextButton;
	/**
	 * These static views are assigned in bindViews. Until an instance has been created they are
	 * null, and the static methods would fail on them.
	 */
	static ImageView pauseButton;
	static ImageView playButton;
	static ImageView playerBackground;
	static TextView nowPlayingText;
	static TextView albumArtistText;
	static TextView composerText;
	TextView bufferDurationText;
	TextView durationText;
	private SeekBar seekBar;
	/**
	 * Holds the activity itself, set in onCreate. It is used for album-art lookup, Glide and the
	 * default art.
	 */
	static Context appContext;

	/**
	 * Public entry point for other code; it redraws both the song info and the play/pause state.
	 */
	public static void refreshPlayer() {
		updateSongInfo();
		updatePlayPauseButtons();
	}

	/**
	 * Follows PlayerState.paused. When paused, play is shown and pause hidden; otherwise the
	 * reverse, so exactly one button is visible.
	 */
	public static void updatePlayPauseButtons() {
		if (PlayerState.paused) {
			pauseButton.setVisibility(View.GONE);
			playButton.setVisibility(View.VISIBLE);

		} else {
			pauseButton.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.GONE);

		}
	}

	/**
	 * When art is not suppressed, the background comes from the embedded art first, then from the
	 * album-art file found by MediaQuery (loaded with Glide), then from the default art. Any
	 * exception, such as an index outside the playlist, leaves the views as they were. When art is
	 * suppressed, only DownlodingDownlodedList.currentTitle is shown, over the default art.
	 */
	private static void updateSongInfo() {
		if (DownlodingDownlodedList.suppressArt == false) {

			try {
				Song song = PlayerState.playlist.get(PlayerState.currentIndex);
				Bitmap embeddedArt = song.getAlbumArt();
				if (embeddedArt != null) {
					playerBackground.setImageBitmap(embeddedArt);
				} else {
					String albumArtPath = MediaQuery.getAlbumArtPath(appContext,
							song.getAlbumId());
					if (albumArtPath != null && !albumArtPath.isEmpty()) {
						Glide.with(appContext).load(new File(albumArtPath))
								.centerCrop().into(playerBackground);
					} else {
						playerBackground.setImageBitmap(MediaUtils
								.loadDefaultArt(appContext));
					}
				}

				String albumArtist = song.getArtist();
				// The song's display name goes into composerText. Each of the two lines is hidden
				// when its text is null or empty.
				String composer = song.getDisplayName();

				nowPlayingText.setText(song.getTitle());
				if (null != albumArtist && albumArtist.length() > 0) {
					albumArtistText.setVisibility(View.VISIBLE);
					albumArtistText.setText(albumArtist);

				} else {
					albumArtistText.setVisibility(View.GONE);

				}

				if (null != composer && composer.length() > 0) {
					composerText.setVisibility(View.VISIBLE);
					composerText.setText(composer);

				} else {
					composerText.setVisibility(View.GONE);

				}
			} catch (Exception e) {

			}
		} else {

			nowPlayingText.setText(DownlodingDownlodedList.currentTitle);
			albumArtistText.setVisibility(View.GONE);
			composerText.setVisibility(View.GONE);
			playerBackground.setImageBitmap(MediaUtils
					.loadDefaultArt(appContext));
		}

	}

	private void initUi() {
		bindViews();
		setupListeners();
		seekBar.getProgressDrawable().setColorFilter(
				getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
		// Replaced on every onCreate, so progress messages reach the most recently created screen.
		// The no-argument Handler binds to the looper of the thread running onCreate.
		PlayerState.progressHandler = new Handler() {

			public void handleMessage(Message msg) {

				// obj holds the current position and the total duration
				Integer[] position = (Integer[]) msg.obj;

				bufferDurationText.setText(MediaUtils
						.formatDuration(position[0]));
				durationText
						.setText(MediaUtils.formatDuration(position[1]));
				seekBar.setMax(position[1]);
				seekBar.setProgress(position[0]);
			}
		};
	}

	@SuppressLint("NewApi")
	private void setupListeners() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			seekBar.getThumb().setColorFilter(Color.WHITE,
					PorterDuff.Mode.SRC_IN);
		}

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// True only between the start and the end of a touch, so the handler's own setProgress
			// calls never cause a seek.
			boolean tracking;

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// A seek happens only while the player is playing and the user is dragging; any
				// exception from the player is ignored.
				if (SongService.player != null) {
					try {
						if (SongService.player.isPlaying() && tracking) {
							SongService.player.seekTo(progress);
						}
					} catch (Exception e) {
					}
				}

			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				tracking = true;
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				tracking = false;
			}
		});

		// Each button passes the application context to PlaybackController rather than this
		// activity.
		previousButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				PlaybackController.previous(getApplicationContext());

			}
		});

		pauseButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				PlaybackController.pause(getApplicationContext());

			}
		});

		playButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				PlaybackController.play(getApplicationContext());

			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				PlaybackController.next(getApplicationContext());

			}
		});

	}

	private void bindViews() {
		previousButton = (ImageView) this.findViewById(R.id.btnBack);
		pauseButton = (ImageView) this.findViewById(R.id.btnPause);
		nextButton = (ImageView) this.findViewById(R.id.btnNext);
		playButton = (ImageView) this.findViewById(R.id.btnPlay);
		nowPlayingText = (TextView) this.findViewById(R.id.textNowPlaying);
		playerBackground = (ImageView) this
				.findViewById(R.id.linearLayoutPlayer);
		albumArtistText = (TextView) this.findViewById(R.id.textAlbumArtist);
		composerText = (TextView) this.findViewById(R.id.textComposer);
		seekBar = (SeekBar) this.findViewById(R.id.seek_bar);
		bufferDurationText = (TextView) this
				.findViewById(R.id.textBufferDuration);
		durationText = (TextView) this.findViewById(R.id.textDuration);

		// Selection lets these TextViews run marquee scrolling, when the layout enables it.
		nowPlayingText.setSelected(true);
		albumArtistText.setSelected(true);

	}

	public void onBackPressed() {
		super.onBackPressed();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_player);
		getSupportActionBar().setTitle(
				getString(R.string.activity_music_player));
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		appContext = this;

		initUi();



	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The service is started when it is not running; song info is redrawn in both cases before
		// the buttons are updated.
		if (MediaUtils.isServiceRunning(SongService.class.getName(),
				getApplicationContext())) {
			updateSongInfo();
		} else {
			Intent intentService = new Intent(this, SongService.class);
			startService(intentService);
			updateSongInfo();

		}
		updatePlayPauseButtons();

	}

}
