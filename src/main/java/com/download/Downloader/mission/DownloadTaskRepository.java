package com.download.Downloader.mission;

import android.graphics.Bitmap;

/**
 * The missions of the download service, by index.
 */
public interface DownloadTaskRepository {
    /** Starts a download and returns its index. */
    int startMission(String url, String location, String name, int threads, Bitmap icon, String songId);

    /** The mission at index, or null when there is none. */
    DownloadMission getMission(int index);

    int getCount();

    void pauseMission(int index);
}
