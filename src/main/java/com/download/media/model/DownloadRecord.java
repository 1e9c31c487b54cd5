package com.download.media.model;

/**
 * Describes one downloaded file. Only getters exist for size, path, thumbnail and id, so those are
 * fixed after construction.
 */
public class DownloadRecord {
	
	private long id;
    private String title;    
    private String path;
    private String mimeType;
    private long size;
    private String thumbnail;
    private long dateAdded;

    
    public DownloadRecord() {
    	
    }

    /**
     * hasVideo and duration are accepted but never stored. dateAdded is kept, but this class
     * exposes no getter for it.
     */
    public DownloadRecord(long id, String title, String path, String mimeType, boolean hasVideo,
    		long size, String thumbnail, long duration, long dateAdded) {
        this.id = id;
        this.title = title;
      	this.path = path;
      	this.mimeType = mimeType;
      	this.size = size;
      	this.thumbnail = thumbnail;
      	this.dateAdded = dateAdded;
        
    }
    
    public long getSize() {
        return size;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    
    public long getId() {
        return id;
    }
    
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    
    public String getPath() {
        return path;
    }
    
    public String getTitle() {
        return title;
    }
    
    public String getThumbnail() {
        return thumbnail;
    }

    public String getMimeType() {
        return mimeType;
    }
}
