package com.download.media.model;

/**
 * Plain holder for an artist's id, name, album count and track count. The no-arg constructor
 * leaves the numbers at 0 and the title null.
 */
public class MediaItem {
	
	private long id;
    private String title;    
    private int numberOfAlbums;
    private int numberOfTracks;

    
    public MediaItem() {
    	
    }

    public MediaItem(long id, String title, int numberOfAlbums, int numberOfTracks) {
        this.id = id;
        this.title = title;
      	this.numberOfAlbums = numberOfAlbums;
      	this.numberOfTracks = numberOfTracks;
        
    }

    public int getNumberOfTracks() {
        return numberOfTracks;
    }
    
    public int getNumberOfAlbums() {
        return numberOfAlbums;
    }
    
    public String getTitle() {
        return title;
    }
    public long getId() {
        return id;
    }
   

}
