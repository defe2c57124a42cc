/*
 * Wraps one HttpClients for a ranged download. It sends the request with a Range header, writes
 * the body to a file and shuts the connection down. Only then does it judge the status code and
 * follow redirects.
 */
package com.calrovan.xiyou.download;

import android.content.Context;
import android.util.Log;

public class InternetConnection {
	private String TAG = "InternetConnection";
	private boolean DEBUG = false;
	private HttpClients mHc;
	private String errdesc;

	public InternetConnection(String path, int XMLID, Context ctx) {
		mHc = new HttpClients(path, ctx);
	}

	public String getErrdesc() {
		return errdesc;
	}

	/**
	 * Returns 0 when the server answers 200 or 206 with a zero total size; otherwise returns the
	 * response code, after a 302 that of the redirected download.
	 */
	public int downloadMusicFile(String filename, int downIndex, String range) {
		// 获取文件
		mHc.openConnectionDown(range);
		int filelength = mHc.downloadMusicFile(filename, downIndex);
		int responseCode = mHc.getResponseCode();
		LOGD("response:" + responseCode);
		mHc.disConnect();
		if (responseCode == 200 || responseCode == 206) {
			if (filelength == 0)
				return filelength;
		} else if (responseCode == 302) {
			// A 302 points the same client at the Location header and repeats the whole call with
			// the same file, index and range.
			mHc.setURL(mHc.getDownloadUrl());
			return downloadMusicFile(filename, downIndex, range);
		}
		return responseCode;
	}

	public long getDownloadSize() {
		// Reads the static count shared by all HttpClients instances, not only this one.
		return mHc.downloadSize;
	}

	public void cancelDownload() {
		LOGD("cancelDownload");

		mHc.cancelDownload();
	}

	private void LOGD(String string) {
		if (DEBUG) {
			Log.d(TAG, string);
		}
	}
}
