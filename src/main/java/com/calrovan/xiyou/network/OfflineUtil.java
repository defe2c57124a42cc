/*
 * Stores byte arrays and bitmaps as files in the EXTERNALFILEPATH folder of external storage, each
 * named by the absolute hash of its id. Raw bytes use .wg through saveFile and loadFile; bitmaps
 * use .jpg through saveBitmap and loadBitmap. saveLocalBitmap instead writes to a path the caller
 * gives, and clearBitmap empties the pictemp subfolder. Loads return null for any miss or read
 * failure.
 */
package com.calrovan.xiyou.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 离线工具包，只能缓存非常小的图片，大图有可能会oom
 * 建议传入图片是微缩图（百*百）
 */
public class OfflineUtil {
	private static Context context;

	public static void init(Context context) {
		// Keeps the first context only; later calls change nothing.
		if (OfflineUtil.context == null) {
			OfflineUtil.context = context;
		}

	}

	/**
	 * Files live in EXTERNALFILEPATH under external storage. Each is named by the absolute hash of
	 * id plus ".wg", the name loadFile reads, so ids with equal hashes share one file. An existing
	 * file is deleted and recreated.
	 */
	public static boolean saveFile(String id, byte[] buf) {
		File rootdir = Environment.getExternalStorageDirectory();
		File mydir = new File(rootdir.getPath() + File.separator
				+ Constants.EXTERNALFILEPATH);
		if (!mydir.exists()) {
			mydir.mkdir();
		}

		try {
			Log.d("path", "path: " + mydir.getPath() + " apath:"
					+ mydir.getAbsolutePath());
			File file = new File(mydir.getPath() + File.separator
					+ Math.abs(id.hashCode()) + ".wg");
			if (file.exists())
				file.delete();
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(buf);
			try {
				fos.close();
			} catch (Exception e) {
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;

	}

	/**
	 * 取得文件
	 * 
	 * @param id
	 * @return
	 */
	public static byte[] loadFile(String id) {
		File rootdir = Environment.getExternalStorageDirectory();
		File mydir = new File(rootdir.getPath() + File.separator
				+ Constants.EXTERNALFILEPATH);
		// A missing folder is created and null returned, since no file can be in it yet.
		if (!mydir.exists()) {
			mydir.mkdir();
		} else {
			try {
				File file = new File(mydir.getPath() + File.separator
						+ Math.abs(id.hashCode()) + ".wg");
				// A missing file throws FileNotFoundException, which is an IOException, so it ends
				// in the catch and returns null.
				FileInputStream fis = new FileInputStream(file);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] b;
				// Reads in 1024-byte chunks until read returns -1, then joins them into one array.
				byte[] buffer = new byte[1024];
				int len = -1;
				while (true) {
					len = fis.read(buffer);
					if (len == -1) {
						break;
					} else {
						baos.write(buffer, 0, len);
					}
				}
				b = baos.toByteArray();
				try {
					baos.close();
					fis.close();
				} catch (Exception e) {
				}
				return b;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static void clearBitmap() {
		File rootdir = Environment.getExternalStorageDirectory();
		File mydir = new File(rootdir.getPath() + File.separator
				+ Constants.EXTERNALFILEPATH + File.separator
				+ Constants.EXTERNALPICPATH);
		if (mydir.exists()) {
			File[] files = mydir.listFiles();
			// Removes only the files in pictemp and then pictemp itself; files written by
			// saveBitmap sit one level up in the main folder and stay.
			for (File file : files) {
				file.delete();
			}
			mydir.delete();
		} else {
			return;
		}
	}

	/**
	 * 保存Bitmap
	 * 
	 * @param bitmap
	 * @param id
	 * @return
	 */
	public static boolean saveBitmap(Bitmap bitmap, String id) {
		File rootdir = Environment.getExternalStorageDirectory();
		File mydir = new File(rootdir.getPath() + File.separator
				+ Constants.EXTERNALFILEPATH);
		if (!mydir.exists()) {
			mydir.mkdir();
		}

		try {

			File file = new File(mydir.getPath() + File.separator
					+ Math.abs(id.hashCode()) + ".jpg");
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(file);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Writes a quality-50 JPEG, built fully in memory before writing; an existing file is
			// truncated and overwritten.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
			fos.write(baos.toByteArray());
			try {
				fos.close();
				baos.close();
			} catch (Exception e) {
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;

	}

	public static boolean saveLocalBitmap(Bitmap bitmap, String id) {
		try {

			// id is the full file path here. Its parent folder is not created, so a missing one
			// makes createNewFile throw and the method return false.
			File file = new File(id);
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(file);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
			fos.write(baos.toByteArray());
			try {
				fos.close();
				baos.close();
			} catch (Exception e) {
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;

	}

	public static Bitmap loadBitmap(String id) {
		File rootdir = Environment.getExternalStorageDirectory();
		File mydir = new File(rootdir.getPath() + File.separator
				+ Constants.EXTERNALFILEPATH);
		if (!mydir.exists()) {
			mydir.mkdir();
		} else {
			try {
				File file = new File(mydir.getPath() + File.separator
						+ Math.abs(id.hashCode()) + ".jpg");
				// A missing file returns null without logging, unlike loadFile.
				if (file.exists()) {
					FileInputStream fis = new FileInputStream(file);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] b;
					byte[] buffer = new byte[1024];
					int len = -1;
					while (true) {
						len = fis.read(buffer);
						if (len == -1) {
							break;
						} else {
							baos.write(buffer, 0, len);
						}
					}
					b = baos.toByteArray();
					try {
						baos.close();
						fis.close();
					} catch (Exception e) {
					}
					// BitmapFactory returns null when the bytes do not decode as an image.
					return BitmapFactory.decodeByteArray(b, 0, b.length);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
