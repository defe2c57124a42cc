/*
 * Holds the fields of the version-check reply as a plain bean. Being Serializable lets the whole
 * object travel as one intent extra. Only some fields have getters, so readers see just the uid,
 * root id, version flags, apk path and list type.
 */
package com.calrovan.xiyou.entity;

import java.io.Serializable;

/**
 * The version reply filled by MainHandler. It travels to IGDialogDownload as the "info" extra.
 */
public class MainInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps a serialized instance readable by the receiving side as long
	 * as the field set stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String basePath;
	private String uid;
	private String type;
	/**
	 * Kept as an int, unlike the text fields, so whatever fills it must convert the reply's text
	 * first.
	 */
	private int rootId;
	private String appName;
	private String coverName;
	private String version;
	/**
	 * Read next to getVersion by code that decides whether to offer an update.
	 */
	private String lastVersion;
	/**
	 * Location of the installable package to fetch when an update is offered.
	 */
	private String apkPath;
	private String listType;

	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getRootId() {
		return rootId;
	}

	public void setRootId(int rootId) {
		this.rootId = rootId;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setCoverName(String coverName) {
		this.coverName = coverName;
	}

	/**
	 * The new_version flag, "Y" when an update is offered.
	 */
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getLastVersion() {
		return lastVersion;
	}

	public void setLastVersion(String lastVersion) {
		this.lastVersion = lastVersion;
	}

	public String getApkPath() {
		return apkPath;
	}

	public void setApkPath(String apkPath) {
		this.apkPath = apkPath;
	}

	public String getListType() {
		return listType;
	}

	public void setListType(String listType) {
		this.listType = listType;
	}
}
