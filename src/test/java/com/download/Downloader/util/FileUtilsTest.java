package com.download.Downloader.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules the download and library lists rest on: media kind by extension and sizes as text. */
public class FileUtilsTest {

    @Test
    public void mediaKindByExtensionAndSizeText() {
        // Only the extension counts, in any letter case; folders with dots don't.
        assertTrue(FileUtils.isAudioFile("/sdcard/FvdTube/Song---128k-FvdTube.MP3"));
        assertFalse(FileUtils.isVideoFile("/sdcard/FvdTube/Song---128k-FvdTube.MP3"));
        assertTrue(FileUtils.isVideoFile("/sdcard/FvdTube/Clip---720p-FvdTube.mp4"));
        assertFalse(FileUtils.isAudioFile("/sdcard/my.music/readme"));
        assertEquals("MP4", FileUtils.getFormatName("/sdcard/FvdTube/Clip.mp4"));

        assertEquals("512 B", FileUtils.formatBytes(512));
        assertEquals("1.50 KB", FileUtils.formatBytes(1536));
        assertEquals("1.18 MB", FileUtils.formatBytes(1234567L));
    }
}
