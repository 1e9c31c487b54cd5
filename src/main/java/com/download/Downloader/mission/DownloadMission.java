package com.download.Downloader.mission;

/**
 * One download of a URL into a folder and file name.
 */
public class DownloadMission {
    public long id;
    public String fileName;
    public String url;
    public String savePath;
    public byte[] thumbnail;
    public String vid;
    public String state;
    public long finishedSize;
    public boolean restored;

    public DownloadMission(String fileName, String url, String savePath, byte[] thumbnail, String vid) {
        this.fileName = fileName;
        this.url = url;
        this.savePath = savePath;
        this.thumbnail = thumbnail;
        this.vid = vid;
    }
}
