package com.download.media.model;

/**
 * Describes one downloaded file. Only getters exist for album id, artist, album and id, so those are
 * fixed after construction.
 */
public class DownloadRecord {
	
	private long id;
    private String title;    
    private String artist;
    private String filePath;
    private long albumId;
    private String album;
    private long duration;

    
    public DownloadRecord() {
    	
    }

    /**
     * hasVideo and dateAdded are accepted but never stored. duration is kept, but this class
     * exposes no getter for it.
     */
    public DownloadRecord(long id, String title, String artist, String filePath, boolean hasVideo,
    		long albumId, String album, long dateAdded, long duration) {
        this.id = id;
        this.title = title;
      	this.artist = artist;
      	this.filePath = filePath;
      	this.albumId = albumId;
      	this.album = album;
      	this.duration = duration;
        
    }
    
    public long getAlbumId() {
        return albumId;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    
    public long getId() {
        return id;
    }
    
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    
    public String getArtist() {
        return artist;
    }
    
    public String getTitle() {
        return title;
    }
    
    public String getAlbum() {
        return album;
    }

    public String getFilePath() {
        return filePath;
    }
}
