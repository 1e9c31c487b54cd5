/*
 * Process-wide static state shared by the receivers, SongService and the screens: the handlers
 * they message, the playlist, the current index, the paused flag, and the pending refresh and
 * path.
 */
package com.download.MusicPlayer.data;

import android.os.Handler;

import java.util.ArrayList;

public class PlayerState {
    public static Handler serviceHandler;
    public static Handler controlHandler;
    public static Handler progressHandler;
    public static ArrayList<Song> playlist = new ArrayList<Song>();
    public static int currentIndex = 0;
    public static boolean paused = true;
    public static boolean pendingRefresh = false;
    public static String pendingPath = null;
}
