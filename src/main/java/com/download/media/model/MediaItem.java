package com.download.media.model;

/**
 * Plain holder for an id, title and pixel size. The no-arg constructor leaves the numbers at 0 and
 * the title null.
 */
public class MediaItem {
	
	private long id;
    private String title;    
    private int width;
    private int height;

    
    public MediaItem() {
    	
    }

    public MediaItem(long id, String title, int width, int height) {
        this.id = id;
        this.title = title;
      	this.width = width;
      	this.height = height;
        
    }

    public int getHeight() {
        return height;
    }
    
    public int getWidth() {
        return width;
    }
    
    public String getTitle() {
        return title;
    }
    public long getId() {
        return id;
    }
   

}
