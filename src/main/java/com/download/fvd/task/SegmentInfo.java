package com.download.fvd.task;

/**
 * Plain name and id pair; id defaults to 0 and name to null.
 */
public class SegmentInfo {
	private String name;
	private int id;

	public String getName() {
		return this.name;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return this.id;
	}
}
