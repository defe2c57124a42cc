/*
 * Collects one page of a catalog's pictures: a parser fills it through the setters, and readers
 * use the base path, the next-page marker and the picture list.
 */
package com.calrovan.xiyou.entity;

import java.util.ArrayList;

/**
 * One page of a catalog's pictures filled by PictureHandler. The base path starts as "", so
 * "base + path" is the path itself when the server sends no image_url.
 */
public class AlbumsInfo {
	private String basePath = "";
	private int picCount;
	private int id;
	private String nextPage;
	/**
	 * Stays null until a parser calls setPicList, so getPicList can return null for a page that
	 * was never filled.
	 */
	private ArrayList<PictureInfo> picList;

	public String getBasePath() {
		return basePath;
	}

	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}

	public void setPicCount(int picCount) {
		this.picCount = picCount;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNextPage() {
		return nextPage;
	}

	public void setNextPage(String nextPage) {
		this.nextPage = nextPage;
	}

	public ArrayList<PictureInfo> getPicList() {
		return picList;
	}

	public void setPicList(ArrayList<PictureInfo> picList) {
		this.picList = picList;
	}
}
