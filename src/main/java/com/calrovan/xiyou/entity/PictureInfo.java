/*
 * Describes one photo from a picture reply; lists of these are passed whole between screens.
 */
package com.calrovan.xiyou.entity;

import java.io.Serializable;

/**
 * One photo element. Serializable because picture lists travel in intents.
 */
public class PictureInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int picId;
	private String picTitle;
	/**
	 * The path the viewers load. The tests set both full URLs and relative paths taken from
	 * photo_path, so readers must accept either form.
	 */
	private String picPath;
	/**
	 * A separate, smaller image path, kept apart from picPath so grids can show thumbnails.
	 */
	private String previewPath;
	private String picUrl;

	public void setPicId(int picId) {
		this.picId = picId;
	}

	public void setPicTitle(String picTitle) {
		this.picTitle = picTitle;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getPreviewPath() {
		return previewPath;
	}

	public void setPreviewPath(String previewPath) {
		this.previewPath = previewPath;
	}

	public String getPicUrl() {
		return picUrl;
	}
}
