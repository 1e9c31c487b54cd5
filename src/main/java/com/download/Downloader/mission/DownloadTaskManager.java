/*
 * Keeps every mission in the order it was added, so a mission's index is its position in the list.
 * The constructor takes back each unfinished mission the FileSaver returns and starts it at once.
 * startMission stores a new mission with insertMission before starting it. The shared saver
 * listener writes each mission back with updateMission when it finishes.
 */
package com.download.Downloader.mission;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the missions in start order, stores each one through the FileSaver, and on creation takes
 * back the unfinished missions the FileSaver returns and downloads them again.
 */
public class DownloadTaskManager implements DownloadTaskRepository {
    private final String defaultLocation;
    private final FileSaver fileSaver;
    private final List<DownloadMission> missions = Collections.synchronizedList(new ArrayList<DownloadMission>());

    /** Saves each mission once it is finished, so it is not taken back again. */
    private final DownloadMission.DownloadTaskListener saver = new DownloadMission.DownloadTaskListener() {
        @Override
        public void onFinish(DownloadMission mission) {
            fileSaver.updateMission(mission);
        }

        @Override
        public void onProgressUpdate(DownloadMission mission, long done, long total) {
        }

        @Override
        public void onPaused(DownloadMission mission) {
        }

        @Override
        public void onError(DownloadMission mission, int statusCode) {
        }
    };

    public DownloadTaskManager(String defaultLocation, FileSaver fileSaver) {
        this.defaultLocation = defaultLocation;
        this.fileSaver = fileSaver;
        // start resets finishedSize, so each mission taken back downloads again from byte zero.
        for (DownloadMission mission : fileSaver.getIncompleteMissions()) {
            add(mission);
        }
    }

    /**
     * The saver is attached before start, because start runs the download on another thread and
     * onFinish could otherwise come before the listener is added; the returned index is the list's
     * last slot.
     */
    private int add(DownloadMission mission) {
        mission.addListener(saver);
        missions.add(mission);
        mission.start();
        return missions.size() - 1;
    }

    @Override
    public int startMission(String url, String location, String name, int threads, Bitmap icon, String songId) {
        byte[] thumbnail = null;
        if (icon != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
            thumbnail = out.toByteArray();
        }
        DownloadMission mission = new DownloadMission(name, url, location == null ? defaultLocation : location, thumbnail, songId);
        // threadCount and state are set before insertMission and start, so the stored record holds
        // them and probe splits the file by the requested count.
        mission.threadCount = threads;
        mission.state = "DOWNLOADING";
        fileSaver.insertMission(mission);
        return add(mission);
    }

    @Override
    public DownloadMission getMission(int index) {
        // Locking the list makes the bounds check and get see the same size; an index out of range
        // gives null, and pauseMission then does nothing.
        synchronized (missions) {
            return index >= 0 && index < missions.size() ? missions.get(index) : null;
        }
    }

    @Override
    public int getCount() {
        return missions.size();
    }

    @Override
    public void pauseMission(int index) {
        DownloadMission mission = getMission(index);
        if (mission != null) mission.pause();
    }
}
