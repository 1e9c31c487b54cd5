package com.download.fvd.task;

import java.io.Serializable;

/**
 * One downloadable format of a video: where it is, its quality label ("720p HD", "360p", ...) and
 * file suffix, with the video's title, thumbnail URL and id. Passed between screens as a
 * Serializable list.
 */
public class MediaItem implements Serializable {
    private final String title;
    private final String url;
    private final String quality;
    private final String fileSuffix;
    private final String thumbnail;
    private final String videoId;

    public MediaItem(String title, String url, String quality, String fileSuffix, String thumbnail, String videoId) {
        this.title = title;
        this.url = url;
        this.quality = quality;
        this.fileSuffix = fileSuffix;
        this.thumbnail = thumbnail;
        this.videoId = videoId;
    }

    public String getTitle() {
        return title;
    }

    /** The file name's base, before DownloadDialog cleans it: the title. */
    public String getName() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getQuality() {
        return quality;
    }

    public String getFileSuffix() {
        return fileSuffix;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getVideoId() {
        return videoId;
    }
}
