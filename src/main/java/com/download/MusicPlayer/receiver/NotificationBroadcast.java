/*
 * Turns incoming broadcasts into playback commands, mostly through PlaybackController's static
 * play, pause, next and previous. Branches are tried in order: media-button key events, then audio
 * becoming noisy (e.g. headphones unplugged), then any intent carrying extras, which is read as a
 * phone-state change, and only after that the custom notification actions. Play/pause keys toggle
 * on PlayerState.paused. The delete action stops SongService and clears the stored playback
 * record, and the recent action opens the download list.
 */
package com.download.MusicPlayer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.download.MusicPlayer.activities.DownlodingDownlodedList;
import com.download.MusicPlayer.controls.PlaybackController;
import com.download.MusicPlayer.data.PlayerState;
import com.download.MusicPlayer.service.SongService;
import com.download.fvd.task.ResultHolders;

import org.greenrobot.eventbus.EventBus;

public class NotificationBroadcast extends BroadcastReceiver {

	/**
	 * Gives the fully qualified class name, which SongService uses to build the ComponentName for
	 * media-button registration and unregistration.
	 */
	public String getReceiverName() {
		return getClass().getName();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction()
				.equals(Intent.ACTION_MEDIA_BUTTON)) {

			KeyEvent event = (KeyEvent) intent.getExtras().get(
					Intent.EXTRA_KEY_EVENT);

			// Only the key-down half of a press acts, so one press (down then up) triggers one
			// command.
			if (event.getAction() != KeyEvent.ACTION_DOWN)
				return;

			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				if (PlayerState.paused) {
					PlaybackController.play(context);
				} else {
					PlaybackController.pause(context);
				}

				break;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				PlaybackController.next(context);
				break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				PlaybackController.previous(context);
				break;
			}
		} else if (intent.getAction().equals(
				AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {

			PlaybackController.pause(context);
		} else if (intent.getExtras() != null) {
			// phone call state changes
			String state = intent.getExtras().getString("state");


			// Ringing, off-hook and idle all pause; any other state value resumes play.
			if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
				PlaybackController.pause(context);
			} else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
				PlaybackController.pause(context);
			} else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
				PlaybackController.pause(context);
			}

			else {
				PlaybackController.play(context);
			}

		} else if (intent.getAction().equals("com.nesstack.audioplayer.play")) {
			PlaybackController.play(context);
		} else if (intent.getAction().equals("com.nesstack.audioplayer.pause")) {
			PlaybackController.pause(context);
		} else if (intent.getAction().equals("com.nesstack.audioplayer.next")) {
			PlaybackController.next(context);
		} else if (intent.getAction().equals("com.nesstack.audioplayer.delete")) {
			
			// Stops the service and posts true on the event bus. It then resets the stored player
			// record to position -1, not playing and an empty path, and posts index -1. Any
			// exception silently skips the remaining steps.
			try {
				context.getApplicationContext().stopService(
						new Intent(context,
								SongService.class));
				EventBus.getDefault().post(true);
				com.download.fvd.player.PlaybackController pc = new com.download.fvd.player.PlaybackController(context.getApplicationContext());
				pc.setPosition(-1);
				pc.setPlaying(false);
				pc.setPath("");
				EventBus.getDefault().post(new ResultHolders.IndexHolder(-1));
			} catch (Exception e) {
			}
			
		} else if (intent.getAction().equals(
				"com.nesstack.audioplayer.previous")) {
			PlaybackController.previous(context);
		} else if (intent.getAction().equals("com.nesstack.audioplayer.recent")) {
			// Closing system dialogs collapses the notification shade first; NEW_TASK is required
			// to start an activity from a receiver's context.
			context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			Intent listIntent = new Intent(context, DownlodingDownlodedList.class);
			listIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(listIntent);

		}
	}

}
