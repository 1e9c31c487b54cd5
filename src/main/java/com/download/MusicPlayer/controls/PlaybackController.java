/*
 * Static commands that steer music playback through shared state in PlayerState and report changes
 * over EventBus. play and pause send the text of a string resource to PlayerState.controlHandler
 * and post a FlagHolder, true for play and false for pause. next and previous move
 * PlayerState.currentIndex around the playlist with wraparound and send an empty message to
 * PlayerState.serviceHandler to make the skip. They then post the new index and the song's path,
 * stopping SongService if that step fails, and clear PlayerState.paused. The handlers and playlist
 * have to be set up by other code before these methods run.
 */
package com.download.MusicPlayer.controls;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.download.MusicPlayer.data.PlayerState;
import com.download.MusicPlayer.data.Song;
import com.download.MusicPlayer.service.SongService;
import com.download.fvd.task.ResultHolders;
import com.download.fvd.activity.R;

import org.greenrobot.eventbus.EventBus;

public class PlaybackController {


    /**
     * The resource text is the action value the control handler receives; the EventBus flag tells
     * listeners that playback is on.
     */
    public static void play(Context context) {
        sendHandlerMessage(context.getResources().getString(R.string.play));
        EventBus.getDefault().post(new ResultHolders.FlagHolder(true));
    }

    /**
     * Builds a message with what 0 and the action string as obj. Any exception, such as
     * controlHandler not yet being assigned, is swallowed, so the command then does nothing.
     */
    private static void sendHandlerMessage(String action) {
        try {
            Message message = PlayerState.controlHandler.obtainMessage(0, action);
            PlayerState.controlHandler.sendMessage(message);
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Same path as play, with the pause text and a false flag.
     */
    public static void pause(Context context) {
        sendHandlerMessage(context.getResources().getString(R.string.pause));
        EventBus.getDefault().post(new ResultHolders.FlagHolder(false));
    }


    /**
     * Acts only on a non-empty playlist; otherwise the index, the handlers and the paused flag are
     * left untouched.
     */
    public static void next(Context context) {
        if (PlayerState.playlist.size() > 0 && PlayerState.playlist != null) {
            //skip to next
            if (PlayerState.currentIndex < (PlayerState.playlist.size() - 1)) {
                //get next in playlist
                PlayerState.currentIndex++;
                //use the handler to skip
                PlayerState.serviceHandler.sendMessage(PlayerState.serviceHandler.obtainMessage());
                // Example with 3 songs at index 1: the index becomes 2, the service is signalled,
                // then IndexHolder(2) and the path of song 2 are posted, in that order.
                try {
                    EventBus.getDefault().post(new ResultHolders.IndexHolder(PlayerState.currentIndex));
                    Song playedSong = PlayerState.playlist.get(PlayerState.currentIndex);
                    EventBus.getDefault().post(new ResultHolders.PathHolder(playedSong.getPath()));
                } catch (Exception e) {
                    System.out.println("Control next error");
                    // Any failure while posting or fetching the song stops SongService through the
                    // application context.
                    context.getApplicationContext().stopService(new Intent(context, SongService.class));
                }
            } else {
                //go back to the beginning
                PlayerState.currentIndex = 0;
                //use the handler to skip
                PlayerState.serviceHandler.sendMessage(PlayerState.serviceHandler.obtainMessage());
                // Reached from the last position; with 3 songs, next from index 2 wraps to 0 and
                // posts song 0.
                try {
                    EventBus.getDefault().post(new ResultHolders.IndexHolder(PlayerState.currentIndex));
                    Song playedSong = PlayerState.playlist.get(PlayerState.currentIndex);
                    EventBus.getDefault().post(new ResultHolders.PathHolder(playedSong.getPath()));
                } catch (Exception e) {
                    System.out.println("Control next error");
                    context.getApplicationContext().stopService(new Intent(context, SongService.class));
                }
            }
            //set as not paused
            PlayerState.paused = false;
        }
    }


    /**
     * Mirror of next: it moves back one song, wraps from the first to the last, and uses the same
     * service signal and events.
     */
    public static void previous(Context context) {

        //skip only if there is any item in list
        if (PlayerState.playlist.size() > 0 && PlayerState.playlist != null) {
            // Example with 3 songs: previous from index 1 goes to 0, while from index 0 it wraps
            // to index 2.
            if (PlayerState.currentIndex > 0) {
                //get previous in playlist
                PlayerState.currentIndex--;
                //use the handler to skip
                PlayerState.serviceHandler.sendMessage(PlayerState.serviceHandler.obtainMessage());
                try {
                    // The index is posted before the path, so listeners see the new position
                    // first.
                    EventBus.getDefault().post(new ResultHolders.IndexHolder(PlayerState.currentIndex));

                    Song playedSong = PlayerState.playlist.get(PlayerState.currentIndex);
                    EventBus.getDefault().post(new ResultHolders.PathHolder(playedSong.getPath()));

                } catch (Exception e) {
                    System.out.println("Control pre error");
                    context.getApplicationContext().stopService(new Intent(context, SongService.class));
                }
            } else {
                //go back to the end
                PlayerState.currentIndex = PlayerState.playlist.size() - 1;
                //use the handler to skip
                PlayerState.serviceHandler.sendMessage(PlayerState.serviceHandler.obtainMessage());

                try {
                    EventBus.getDefault().post(new ResultHolders.IndexHolder(PlayerState.currentIndex));
                    Song playedSong = PlayerState.playlist.get(PlayerState.currentIndex);
                    EventBus.getDefault().post(new ResultHolders.PathHolder(playedSong.getPath()));

                } catch (Exception e) {
                    System.out.println("Control next error");
                    context.getApplicationContext().stopService(new Intent(context, SongService.class));
                }
            }
            //set as not paused
            PlayerState.paused = false;
        }
    }

}
