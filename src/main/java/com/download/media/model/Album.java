/*
 * Value holder for one album: the constructor sets every field once, and none can change
 * afterwards.
 */
package com.download.media.model;

/**
 * One album of the device's library, as MediaQuery.getAlbums builds it from the MediaStore albums
 * table.
 */
public class Album {

    private final long id;
    private final String title;
    private final String artist;
    private final boolean selected;
    private final String albumArt;
    private final int numberOfSongs;

    /**
     * Arguments follow the field order; only id, title, artist and album art have getters.
     */
    public Album(long id, String title, String artist, boolean selected, String albumArt, int numberOfSongs) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.selected = selected;
        this.albumArt = albumArt;
        this.numberOfSongs = numberOfSongs;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbumArt() {
        return albumArt;
    }
}
