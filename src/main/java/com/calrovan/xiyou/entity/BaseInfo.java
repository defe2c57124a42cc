/*
 * Holds a parsed catalog reply: the image base path, the catalog count and the list of AlbumInfo
 * entries. The handler writes it and callers read it through getAlbumList.
 */
package com.calrovan.xiyou.entity;

import java.util.ArrayList;

/**
 * A catalog reply filled by AlbumsHandler: the image base path, the count and the catalogs. The
 * album list stays null until the first catalog element ends.
 */
public class BaseInfo {
	/**
	 * Starts as "" rather than null, so joining it with a path gives the path itself instead of
	 * text starting with null.
	 */
	private String basePath = "";
	private int count;
	private ArrayList<AlbumInfo> albumList;

	public String getBasePath() {
		return basePath;
	}

	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public ArrayList<AlbumInfo> getAlbumList() {
		return albumList;
	}

	public void setAlbumList(ArrayList<AlbumInfo> albumList) {
		this.albumList = albumList;
	}
}
