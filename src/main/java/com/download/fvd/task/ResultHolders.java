/*
 * Groups small boxes that each carry one public, non-final value set by its constructor. Because
 * the field can be reassigned after construction, code holding the box can write a new value that
 * every other holder of the same box then reads. The box types share nothing with one another.
 */
package com.download.fvd.task;

import com.download.media.model.DownloadRecord;
import com.download.media.model.VideoFile;

import java.util.List;

public class ResultHolders {
	public static class PathHolder {
		public String path;
		
		public PathHolder(String path) {
			this.path = path;
		}
	}
	
	public static class NameHolder {
		public String name;
		
		public NameHolder(String name) {
			this.name = name;
		}
	}
	
	public static class SizeHolder {
		public int size;
		
		public SizeHolder(int size) {
			this.size = size;
		}
	}
	
	public static class ProgressHolder {
		public int progress;
		
		public ProgressHolder(int progress) {
			this.progress = progress;
		}
	}

	public static class CountHolder {
		public int count;
		
		public CountHolder(int count) {
			this.count = count;
		}
	}
	
	/**
	 * Keeps the list reference as given, not a copy, so changes made through either the caller's
	 * reference or this field show in both.
	 */
	public static class TasksHolder {
		public List<DownloadTask> tasks;
		
		public TasksHolder(List<DownloadTask> tasks) {
			this.tasks = tasks;
		}
	}
	
	public static class SegmentsHolder {
		public List<VideoFile> videos;
		
		public SegmentsHolder(List<VideoFile> videos) {
			this.videos = videos;
		}
	}
	
	public static class ItemsHolder {
		public List<DownloadRecord> items;
		
		public ItemsHolder(List<DownloadRecord> items) {
			this.items = items;	
		}
	}
	
	public static class IndexHolder {
		public int index;
		
		public IndexHolder(int index) {
			this.index = index;
		}
	}
	
	public static class FlagHolder {
		public boolean flag;
		
		public FlagHolder(boolean flag) {
			this.flag = flag;
		}
	}
}
