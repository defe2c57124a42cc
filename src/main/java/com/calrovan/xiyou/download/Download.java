/*
 * Runs a persisted queue of downloads one at a time. Each task is stored in the download
 * preferences under keys suffixed with its index, and the task count is stored under size. A task
 * must be selected, the worker started with threadStart, and then doGetConn wakes the worker to
 * fetch that task. The result goes to myHandler, which records the new state and moves on to the
 * next pending task.
 */
package com.calrovan.xiyou.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calrovan.xiyou.entity.DownloadInfo;

/**
 * download任务类
 * 
 */
public class Download {

	public static final byte STATE_READY = 0;
	public static final byte STATE_START = 1;
	public static final byte STATE_PAUSE = 2;
	public static final byte STATE_FAIL = 3;
	public static final byte STATE_SUCCESS = 4;
	InternetConnection ic;
	private boolean isExit;
	private boolean isUsrInterrupt;
	private boolean isHaveTask;
	SharedPreferences sharedPreferences;
	DownloadInfo info;
	int downloadSize;
	int downloadIndex;
	/**
	 * Index of the task the worker actually started; the handler writes READY and FAIL states here
	 * because downloadIndex may already point at a newly selected task.
	 */
	int downloadIndexTemp;
	/**
	 * A string literal is interned, so every Download instance waits and notifies on this same
	 * object.
	 */
	private static final String LOCK = "download";
	Context context;
	Message message = new Message();

	public Download(Context context) {
		this.context = context;
		sharedPreferences = context.getSharedPreferences("download",
				Context.MODE_PRIVATE);

	}

	public int getDownloadIndexTemp() {
		return downloadIndexTemp;
	}

	public void setDownloadIndexTemp(int downloadIndexTemp) {
		this.downloadIndexTemp = downloadIndexTemp;
	}

	public int getDownloadSize() {
		downloadSize = sharedPreferences.getInt("size", 0);
		return downloadSize;
	}

	/**
	 * Valid only after the worker has started a download, since ic is assigned there.
	 */
	public long getDownloadFileSize() {

		return ic.getDownloadSize();
	}

	public DownloadInfo getDownloadlingTask(int index) {

		downloadIndex = index;
		info = new DownloadInfo();
		Log.d("download task" + downloadIndex,
				sharedPreferences.getLong("downbytes" + index, 0) + " "
						+ sharedPreferences.getLong("totallength" + index, 0));
		info.setUrl(sharedPreferences.getString("url" + index, ""));
		info.setPath(sharedPreferences.getString("path" + index, ""));
		info.setName(sharedPreferences.getString("name" + index, ""));
		info.setTotalLength(sharedPreferences.getLong("totallength" + index, 0));
		info.setDownBytes(sharedPreferences.getLong("downbytes" + index, 0));
		return info;
	}

	/**
	 * 获取下一个需要下载的任务
	 * 
	 * @return
	 */
	public boolean nextDownloadlingTask() {

		boolean isGetNextTask = false;
		// Chooses the lowest index whose length is unknown (0) or not yet reached and whose state
		// is READY or PAUSE. For example, with 100 of 100 bytes at 0, state FAIL at 1 and READY
		// with 0 of 500 at 2, task 2 is loaded; with size 0 nothing is chosen.
		for (int i = 0; i < sharedPreferences.getInt("size", 0); i++) {
			if ((sharedPreferences.getLong("totallength" + i, 0) == 0)
					|| sharedPreferences.getLong("downbytes" + i, 0) < sharedPreferences
							.getLong("totallength" + i, 0)) {
				if (sharedPreferences.getInt("state" + i, 0) == STATE_READY
						|| sharedPreferences.getInt("state" + i, 0) == STATE_PAUSE) {
					getDownloadlingTask(i);
					isGetNextTask = true;
					break;
				}
			}

		}

		return isGetNextTask;
	}

	public void cancel() {
		isUsrInterrupt = true;
		if (ic != null) {
			ic.cancelDownload();
		}
	}

	/**
	 * Aborts the current transfer so the handler marks that task READY again instead of SUCCESS.
	 */
	public void cancelHaveTask() {
		isHaveTask = true;
		if (ic != null) {
			ic.cancelDownload();
		}
	}

	public void doGetConn() {

		synchronized (LOCK) {
			LOCK.notifyAll();
		}
	}

	public void destory() {
		isExit = true;
		synchronized (LOCK) {
			LOCK.notifyAll();
		}
	}

	public void threadStart() {
		new Thread(new myThread()).start();

	}

	class myThread implements Runnable {
		@Override
		public void run() {
			synchronized (LOCK) {
				while (!isExit) {

					try {
						Log.d("download wait", "wait");
						// Each wake-up from doGetConn runs one download of the task currently in
						// info; destory sets isExit first, so its wake-up ends the loop instead.
						LOCK.wait();
					} catch (InterruptedException ex) {

						ex.printStackTrace();
					}
					if (!isExit) {
						Log.d("download start", info.getUrl() + "  ");
						ic = new InternetConnection(info.getUrl(), 0, context);
						Log.d("download url", info.getUrl());
						SharedPreferences.Editor editor = sharedPreferences
								.edit();
						editor.putInt("state" + downloadIndex,
								Download.STATE_START);
						editor.commit();
						downloadIndexTemp = downloadIndex;
						// Resumes from the stored byte count, for example bytes=2048- after 2048
						// bytes were saved.
						String requestHeader = "bytes=" + info.getDownBytes()
								+ "-";

						Log.d("download   start", requestHeader);

						int result = ic.downloadMusicFile(info.getPath(),
								downloadIndex, requestHeader);
						message = myHandler.obtainMessage();
						// A 200 or 206 reply counts as a finished transfer unless a cancel flag
						// was set while it ran; a user cancel takes precedence over
						// cancelHaveTask.
						if (result == 200 || result == 206) {
							if (isUsrInterrupt) {
								message.what = Download.STATE_PAUSE;
							} else if (isHaveTask) {
								message.what = Download.STATE_READY;
							} else {
								message.what = Download.STATE_SUCCESS;
							}
						} else {

							message.what = Download.STATE_FAIL;
						}

						myHandler.sendMessage(message);
					}

				}

			}
		}
	}

	/**
	 * This handler is created on the thread that constructs Download, so state updates and
	 * chaining to the next task run on that thread's Looper rather than on the worker.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d("download state", msg.what + " task " + downloadIndex);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			switch (msg.what) {
			case Download.STATE_READY:
				editor.putInt("state" + downloadIndexTemp, STATE_READY);
				editor.commit();
				isHaveTask = false;
				break;
			case Download.STATE_START:
				editor.putInt("state" + downloadIndex, STATE_START);
				editor.commit();
				break;
			case Download.STATE_PAUSE:
				editor.putInt("state" + downloadIndex, STATE_READY);
				editor.commit();
				isUsrInterrupt = false;
				break;
			case Download.STATE_SUCCESS:
				editor.putInt("state" + downloadIndex, STATE_PAUSE);
				editor.commit();

				if (nextDownloadlingTask()) {
					doGetConn();
				}
				break;
			case Download.STATE_FAIL:

				editor.putInt("state" + downloadIndexTemp, STATE_FAIL);
				editor.commit();
				if (nextDownloadlingTask()) {
					doGetConn();
				}
				break;
			}

			super.handleMessage(msg);
		}

	};
}
