/*
 * Plain data holder for one album entry. AlbumsHandler creates one per catalog element and fills
 * its id, title, cover URL, next type and list count; the other fields keep their defaults unless
 * other code sets them.
 */
package com.calrovan.xiyou.entity;

public class AlbumInfo {
	private String basePath;
	/**
	 * Filled from the list_count element; catalog_count goes to the BaseInfo count instead.
	 */
	private int catalogCount;
	
	private int category;
	private String listType;
	private String nextType;
		
	/**
	 * Zero until a non-empty catalog_id element is parsed, since an int field cannot hold a
	 * missing value.
	 */
	private  int albumId;
	private String albumTitle;
	private String albumCategory;
	private String albumPicurl;

	public String getListType() {
		return listType;
	}

	public void setListType(String listType) {
		this.listType = listType;
	}

	public String getNextType() {
		return nextType;
	}

	public void setNextType(String nextType) {
		this.nextType = nextType;
	}

	public String getBasePath() {
		return basePath;
	}

	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}

	public int getCatalogCount() {
		return catalogCount;
	}

	public void setCatalogCount(int catalogCount) {
		this.catalogCount = catalogCount;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getAlbumId() {
		return albumId;
	}

	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}

	public String getAlbumTitle() {
		return albumTitle;
	}

	public void setAlbumTitle(String albumTitle) {
		this.albumTitle = albumTitle;
	}

	public String getAlbumCategory() {
		return albumCategory;
	}

	public void setAlbumCategory(String albumCategory) {
		this.albumCategory = albumCategory;
	}

	public String getAlbumPicurl() {
		return albumPicurl;
	}

	public void setAlbumPicurl(String albumPicurl) {
		this.albumPicurl = albumPicurl;
	}
	

}
