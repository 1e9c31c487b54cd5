/*
 * Carries one video's fields from the media query to VideoListFragment. The fragment filters the
 * list by title, deletes the file found at the path, and removes the MediaStore row chosen by the
 * media id.
 */
package com.download.media.model;

/**
 * Mutable holder for one listed video. Every value, including duration and size, is kept as
 * a string.
 */
public class VideoFile {

    /**
     * The fragment lowercases this for the ".mp3" check and the search, so listed videos need a
     * non-null title.
     */
    private String title;
    /**
     * Deletion builds a File from this value, so it must be a filesystem path.
     */
    private String path;
    private String duration;
    private String size;
    private String album;
    private String artist;
    /**
     * Kept as text and quoted into the _ID selection when the fragment deletes the MediaStore row.
     */
    private String mediaId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }
    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

}
