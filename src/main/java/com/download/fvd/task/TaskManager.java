/*
 * Wraps a single DownloadDatabaseHelper in a process-wide instance and forwards playlist and
 * download queries to it unchanged. It also offers static file deletion from a path, which
 * deleteTaskFile uses with a task's save path.
 */
package com.download.fvd.task;

import android.content.Context;

import com.download.Downloader.database.DownloadDatabaseHelper;

import java.io.File;
import java.util.List;

public class TaskManager{
	private DownloadDatabaseHelper taskStore;
	
	private static TaskManager instance = null;

	private TaskManager(Context context) {
		taskStore = new DownloadDatabaseHelper(context);
	}

	/**
	 * Synchronized so two first calls at once cannot build two instances; only the context given
	 * on the first call reaches the helper, and later contexts are ignored.
	 */
	public static synchronized TaskManager getInstance(Context context) {
		if(instance == null){
			instance = new TaskManager(context);
		}
		return instance;
	}

	/**
	 * Returns false both when nothing exists at the path and when deletion fails, true only when
	 * an existing file was removed.
	 */
	public static boolean deleteFile(String path) {
		boolean flag = false;
		File file = new File(path);
		if (file.exists()) {
			flag = file.delete();
		}
		return flag;
	}

	public long addSongToPlaylist(int playlistId, DownloadTask task) {
		return taskStore.addSongToPlaylist(playlistId, task);
	}

	public long renamePlaylist(String playlistId, String name) {
		return taskStore.renamePlaylist(playlistId, name);
	}

	public List<DownloadTask> getFinishedDownloads() {
		return taskStore.getFinishedDownloads();
	}

	public List<DownloadTask> getPlaylistSongs(int playlistId) {
		return taskStore.getPlaylistSongs(playlistId);
	}

	/**
	 * Discards the result of deleteFile and makes no call to the store.
	 */
	public void deleteTaskFile(DownloadTask task) {
		deleteFile(task.getSavePath());
	}

	public long deletePlaylist(int playlistId) {
		return taskStore.deletePlaylist(playlistId);
	}

	public long insertPlaylist(String name) {
		return taskStore.insertPlaylist(name);
	}

	public long removeSongFromPlaylist(String playlistId, String path) {
		return taskStore.removeSongFromPlaylist(playlistId, path);
	}

	public List<SegmentInfo> getAllPlaylists() {
		return taskStore.getAllPlaylists();
	}

	/**
	 * Forwards only to the store and deletes no file itself; deleteTaskFile is the separate call
	 * for that.
	 */
	public void deleteDownload(DownloadTask downloadTask) {
		taskStore.deleteDownload(downloadTask);
	}

}
