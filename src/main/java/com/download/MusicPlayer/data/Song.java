package com.download.MusicPlayer.data;

import android.graphics.Bitmap;

/**
 * Plain holder for one playable item. Artist and display name have no setters, so they stay
 * null. toString yields the title so lists built on it show the title.
 */
public class Song {
	private long albumId;
	private String title;
	private String artist;
	private String album;
	private String sourceId;
	private String path;
	private Bitmap albumArt;
	private String displayName;

	public long getAlbumId() {
		return albumId;
	}

	public Song() {
	}

	public void setAlbumId(long albumId) {
		this.albumId = albumId;
	}

	public void setAlbumArt(Bitmap albumArt) {
		this.albumArt = albumArt;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}	
	
	public String getArtist() {
		return artist;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getPath() {
		return path;
	}

	public Bitmap getAlbumArt() {
		return albumArt;
	}

	public String getDisplayName() {
		return displayName;
	}

	@Override
	public String toString() {
		return title;

	}

}
