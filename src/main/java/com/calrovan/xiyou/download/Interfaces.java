/*
 * Holds the callback interfaces for download progress. HttpClients.downloadMusicFile calls
 * onStartDownload once with the total, onDownload after each chunk, and onFinishDownload when
 * reading ends.
 */
package com.calrovan.xiyou.download;

import java.util.EventListener;

public class Interfaces {

	public interface DownloadListener extends EventListener {
		void onStartDownload(int totalsize);

		void onDownload(int downsize, int totalsize);

		void onFinishDownload(int downsize, int totalsize);
	}

	/**
	 * Adds onStart and an onFinish result around the same three progress callbacks.
	 */
	public interface SoftwareDownloadListener extends EventListener {
		void onStart();

		void onStartDownload(int totalsize);

		void onDownload(int downsize, int totalsize);

		void onFinishDownload(int downsize, int totalsize);

		void onFinish(int result);
	}

	public interface UserDicDownloadListener extends EventListener {
		void onStart();

		void onStartDownload(int totalsize);

		void onDownload(int downsize, int totalsize);

		void onFinishDownload(int downsize, int totalsize);

		void onFinish(int result);
	}
}
