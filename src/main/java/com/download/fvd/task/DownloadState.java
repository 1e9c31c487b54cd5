package com.download.fvd.task;

/**
 * Lifecycle states of a download; DownloadTask holds one in a volatile field.
 */
public enum DownloadState {
	/*
	 * 初始状态
	 */
	INITIALIZE,
	/*
	 * 下载中
	 */
	DOWNLOADING,
	/*
	 * 下载失败
	 */
	FAILED,
	/*
	 * 下载完成
	 */
	FINISHED,
	/*
	 * 暂停状态
	 */
	PAUSE
}
