/*
 * Holds the details of one download: source URL, save path and file name, title, video id, raw
 * bytes, sizes, pause flag and state. Equality and hashing use only file name, save path and URL,
 * so two tasks aimed at the same source and destination count as one however far each has got. The
 * state field is the only one marked volatile.
 */
package com.download.fvd.task;

public class DownloadTask {
	private int taskId;
	private boolean paused;
	/*
	 * finishedSize：表示每一次下载的大小
	 */
	private int finishedSize;
	/*
	 * totalSize：表示文件的应该下载的总大小
	 */
	private int totalSize;
    /*
     * 下载的百分比
     */
    private int downloadPercent;
    
	private String url;
	private byte[] data;
	/**
	 * Volatile, so a state written through setState on one thread is seen by a reader on another
	 * thread without locking; the other fields carry no such guarantee.
	 */
	private volatile DownloadState state;

	private String fileName;
	private String videoId;
	private String title;
	private String savePath;

	/**
	 * Leaves every field at its default: null strings and data, zero sizes and id, paused false,
	 * state null.
	 */
	public DownloadTask() {

	}
	
	/**
	 * Stores the given array reference as is, so later changes to that array show through getData;
	 * taskId, sizes, paused and state stay at their defaults.
	 */
	public DownloadTask(String url, String savePath, String fileName,
			String title, byte[] bytes, String videoId) {
		this.url = url;
		this.fileName = fileName;
		this.title = title;
		this.data = bytes;
		this.savePath = savePath;
		this.videoId = videoId;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public void setState(DownloadState state) {
		this.state = state;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setFinishedSize(int finishedSize) {
		this.finishedSize = finishedSize;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public byte[] getData() {
		return this.data;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTotalSize(int size) {

		this.totalSize = size;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return this.fileName;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getSavePath() {
		return this.savePath;
	}

	public int getTotalSize() {
		return this.totalSize;
	}

	public boolean isPaused() {
		return this.paused;
	}

	/**
	 * Compares fileName, savePath and url in turn, treating two nulls as equal; taskId, state,
	 * sizes, title, videoId and data are ignored, so a paused task and a finished task with the
	 * same three values are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DownloadTask other = (DownloadTask) obj;
		if (this.fileName == null) {
			if (other.fileName != null)
				return false;
		} else if (!this.fileName.equals(other.fileName))
			return false;
		if (this.savePath == null) {
			if (other.savePath != null)
				return false;
		} else if (!this.savePath.equals(other.savePath))
			return false;
		if (this.url == null) {
			if (other.url != null)
				return false;
		} else if (!this.url.equals(other.url))
			return false;
		return true;
	}

	/**
	 * Mixes the same three fields as equals with multiplier 31 and null counted as 0, so equal
	 * tasks always hash alike; with all three null the result is ((1*31)*31)*31 = 29791.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((this.fileName == null) ? 0 : this.fileName.hashCode());
		result = prime * result
				+ ((this.savePath == null) ? 0 : this.savePath.hashCode());
		result = prime * result
				+ ((this.url == null) ? 0 : this.url.hashCode());
		return result;
	}

	/**
	 * Leaves out savePath, videoId, taskId, paused and data.
	 */
	@Override
	public String toString() {
		return "DownloadTask [url=" + this.url + ", finishedSize=" + this.finishedSize
				+ ", totalSize=" + this.totalSize + ", dlPercent=" + this.downloadPercent + ", downloadState="
				+ this.state + ", fileName=" + this.fileName + ", title="
				+ this.title + "]";
	}

}
