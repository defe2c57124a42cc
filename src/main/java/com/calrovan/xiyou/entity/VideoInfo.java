/*
 * Holds one entry of the live-video feed as parsed text fields. Only a few fields have getters
 * (id, lid, name, status, count), so those are the parts other code can read back.
 */
package com.calrovan.xiyou.entity;

/**
 * One living entry of the live-video feed, filled by VideoLiveInfoHandler. lastUpdate is the feed's
 * timestamp, shared by all entries.
 */
public class VideoInfo {
	/**
	 * Static, so there is one value for the whole process: each parse overwrites it, and every
	 * instance, old or new, sees the latest feed's timestamp.
	 */
	public static String lastUpdate;
	private String id;
	private String lid;
	private String userid;
	private String imageurl;
	private String time;
	private String name;
	/**
	 * status and count are ints, so the parser must turn the feed's text into numbers; the
	 * remaining numeric-looking values, such as playCount and likeCount, stay as the received
	 * text.
	 */
	private int status;
	private int count;
	private String fid;
	private String nickname;
	/**
	 * Per-entry timestamp, kept apart from the shared lastUpdate.
	 */
	private String timeStamp;
	private String duration;
	private String url;
	private String client;
	private String isvip;
	private String playCount;
	private String likeCount;
	private String category;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLid() {
		return lid;
	}

	public void setLid(String lid) {
		this.lid = lid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public void setIsvip(String isvip) {
		this.isvip = isvip;
	}

	public void setPlayCount(String playCount) {
		this.playCount = playCount;
	}

	public void setLikeCount(String likeCount) {
		this.likeCount = likeCount;
	}

	public void setCategory(String category) {
		this.category = category;
	}
}
