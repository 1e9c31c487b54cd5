package com.download.fvd.task;

/**
 * Plain name and index pair; index defaults to 0 and name to null.
 */
public class SegmentInfo {
	private String name;
	private int index;

	public String getName() {
		return this.name;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIndex() {
		return this.index;
	}
}
