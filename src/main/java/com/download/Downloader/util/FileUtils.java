package com.download.Downloader.util;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * File helpers for the download lists: audio or video by file extension, sizes as text, format
 * names and durations.
 */
public class FileUtils {
    private static final List<String> AUDIO = Arrays.asList("mp3", "m4a", "aac", "wav", "ogg", "oga",
            "flac", "wma", "amr", "opus", "mid", "midi");
    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "webm", "mkv", "avi", "flv",
            "mov", "m4v", "wmv", "mpg", "mpeg", "ts");

    /** The lower-case extension after the last dot of the name, "" when there is none. */
    private static String extension(String path) {
        if (path == null) return "";
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    public static boolean isAudioFile(String path) {
        return AUDIO.contains(extension(path));
    }

    public static boolean isVideoFile(String path) {
        return VIDEO.contains(extension(path));
    }

    /** Bytes as text in B, KB, MB or GB: 1536 gives "1.50 KB". */
    public static String formatBytes(double bytes) {
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        while (bytes >= 1024 && unit < units.length - 1) {
            bytes /= 1024;
            unit++;
        }
        return unit == 0 ? (long) bytes + " B" : String.format(Locale.US, "%.2f %s", bytes, units[unit]);
    }

    /** The size of the file at path as text. */
    public static String getFileSizeText(String path) {
        return formatBytes(new File(path).length());
    }

    /** Whether the downloaded file is there. */
    public static boolean isDownloaded(String path) {
        return path != null && new File(path).isFile();
    }

    /** The format of the file as its upper-case extension, e.g. "MP3". */
    public static String getFormatName(String path) {
        return extension(path).toUpperCase(Locale.US);
    }

    /** The duration of the media file at path as text, as the player shows it ("01:05", "1:02:05"), "" when it can't be read. */
    public static String getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (ms == null) return "";
            long seconds = Long.parseLong(ms) / 1000;
            long hours = seconds / 3600;
            return hours > 0
                    ? String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60)
                    : String.format(Locale.US, "%02d:%02d", seconds / 60 % 60, seconds % 60);
        } catch (Exception e) {
            return "";
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
