package com.download.Downloader.util;

import android.media.MediaMetadataRetriever;

/**
 * File helpers. Only getDuration (MediaQuery.getVideos) is here so far; the other helpers the
 * callers name (isAudioFile, isVideoFile, formatBytes, ...) are written with the shared classes.
 */
public class FileUtils {

    /** A media file's duration as "mm:ss", "00:00" when its metadata gives none. */
    public static String getDuration(String path) {
        String millis = null;
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(path);
            millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (Exception e) {
            // Not readable as media.
        }
        long seconds = millis == null ? 0 : Long.parseLong(millis) / 1000;
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }
}
