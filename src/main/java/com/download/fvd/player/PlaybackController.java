package com.download.fvd.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

/**
 * The saved playback and download state, kept in one SharedPreferences file that every instance
 * shares: the now-playing row (path, position, playing flag) that the lists read to show the VU
 * meter, the download folder, and the reminder state.
 */
public class PlaybackController {
    private static final String PREFS_NAME = "playback_state";
    private static final String KEY_PATH = "path";
    private static final String KEY_POSITION = "position";
    private static final String KEY_PLAYING = "playing";
    private static final String KEY_DOWNLOAD_PATH = "download_path";
    private static final String KEY_SERVICE_RUNNING = "service_running";
    private static final String KEY_REMINDER_DISABLED = "reminder_disabled";

    private final SharedPreferences prefs;

    public PlaybackController(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The file now playing, or "" when none. */
    public String getPath() {
        return prefs.getString(KEY_PATH, "");
    }

    public void setPath(String path) {
        prefs.edit().putString(KEY_PATH, path == null ? "" : path).apply();
    }

    /** The list position of the row now playing, -1 when none. */
    public int getPosition() {
        return prefs.getInt(KEY_POSITION, -1);
    }

    public void setPosition(int position) {
        prefs.edit().putInt(KEY_POSITION, position).apply();
    }

    public boolean isPlaying() {
        return prefs.getBoolean(KEY_PLAYING, false);
    }

    public void setPlaying(boolean playing) {
        prefs.edit().putBoolean(KEY_PLAYING, playing).apply();
    }

    /** The folder downloads are saved to; the FvdTube folder in external storage until one is chosen. */
    public String getDownloadPath() {
        return prefs.getString(KEY_DOWNLOAD_PATH, getDownloadLocation());
    }

    public void setDownloadPath(String path) {
        prefs.edit().putString(KEY_DOWNLOAD_PATH, path).apply();
    }

    /** The default download folder: FvdTube in external storage. */
    public String getDownloadLocation() {
        return new File(Environment.getExternalStorageDirectory(), "FvdTube").getAbsolutePath();
    }

    /** Whether the reminder schedule is set. */
    public boolean isServiceRunning() {
        return prefs.getBoolean(KEY_SERVICE_RUNNING, false);
    }

    public void setServiceRunning(boolean running) {
        prefs.edit().putBoolean(KEY_SERVICE_RUNNING, running).apply();
    }

    public boolean isReminderDisabled() {
        return prefs.getBoolean(KEY_REMINDER_DISABLED, false);
    }
}
