/*
 * Carries one queued download, meaning its source, target path and progress, for code that reads
 * tasks from stored preferences.
 */
package com.calrovan.xiyou.entity;

/**
 * One task of the download queue as Download reads it from the "download" preferences.
 */
public class DownloadInfo {
	private String url;
	private String path;
	private String name;
	private long totalLength;
	/**
	 * Counts the bytes already written; compared with totalLength it shows how far a task got, the
	 * same check the queue tests use to spot a finished task.
	 */
	private long downBytes;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTotalLength(long totalLength) {
		this.totalLength = totalLength;
	}

	public long getDownBytes() {
		return downBytes;
	}

	public void setDownBytes(long downBytes) {
		this.downBytes = downBytes;
	}
}
