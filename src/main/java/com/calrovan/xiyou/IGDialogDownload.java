/*
 * Offers an app update and, if the user agrees, downloads the package and hands it to the system
 * installer. onCreate reads a MainInfo from the "info" extra, and a version value of "Y" shows a
 * yes/no dialog. Yes stores the latest version under "v" and starts DownloadTask. Behind a modal
 * progress dialog, the task streams the file to a temp file and checks that its signing
 * certificates match the installed app's, then opens it for install or deletes it. No opens
 * AlbumListActivity and closes this screen.
 */
package com.calrovan.xiyou;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Button;

import com.calrovan.xiyou.download.HttpClients;
import com.calrovan.xiyou.entity.MainInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.HashSet;

public class IGDialogDownload extends Activity {

	String url;
	String update;
	Button bn_dialog_no, bn_dialog_yes;

	String SHARE_TAG = "MY_SHARE";
	String KEY_ORDER = "ORDER_CONTENT";
	private ProgressDialog waiting;
	private MainInfo info;

	private AsyncTask downloadTask;

	SharedPreferences share;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialogdownload);
		info = (MainInfo) this.getIntent().getSerializableExtra("info");
		// The version field works as a flag: only "Y" leads to the dialog, and any other value
		// leaves the screen with just its layout.
		update = info.getVersion();
		url = info.getApkPath();
		_do_Request();
	}

	private void _do_Request() {
		if (update.equals("Y")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.upVerson))
					.setMessage(getString(R.string.upVerInfo))
					.setPositiveButton(getString(R.string.yes),
							new Dialog.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// The preference is written as soon as the user agrees, before
									// the download runs, so it stays set even if the download then
									// fails.
									SharedPreferences sp = getSharedPreferences(
											"shareUid", Context.MODE_PRIVATE);
									Editor editor = sp.edit();
									editor.putString("v",
											info.getLastVersion());
									editor.commit();

									downloadTask = new DownloadTask()
											.execute(new String[] { url });
								}
							})
					.setNegativeButton(getString(R.string.no),
							new Dialog.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											IGDialogDownload.this,
											AlbumListActivity.class);
									startActivity(intent);
									finish();
								}
							});
			Dialog dialog = builder.create();
			dialog.show();
		}
	}

	public void onDestroy() {
		super.onDestroy();

	}

	private class DownloadTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... url) {
			return getDataSource(url[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The boolean result is not checked. A failed download just closes the dialog and
			// leaves this screen open.
			waiting.dismiss();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			waiting = new ProgressDialog(IGDialogDownload.this);
			waiting.setTitle(getString(R.string.waiting));
			waiting.setMessage(getString(R.string.downloadVer));
			// Not cancelable, so the user waits until the download finishes or fails.
			waiting.setCancelable(false);
			waiting.show();
		}

	}

	private boolean getDataSource(String url) {
		boolean b = true;
		// The extension is the text after the last '.', lowercased, and the name is the text
		// between the last '/' and the last '.'. For example, "d/app.APK" gives "apk" and "app".
		// A last segment without a '.' throws here and counts as a failed download.
		try {
			String fileEx = url.substring(url.lastIndexOf(".") + 1,
					url.length()).toLowerCase();
			String fileNa = url.substring(url.lastIndexOf("/") + 1,
					url.lastIndexOf("."));
			HttpClients mHc = new HttpClients(url, this);
			mHc.openConnection();
			mHc.postRequest(null);

			// Any code other than 200 saves nothing; the code is logged and the method returns
			// false.
			int responseCode = mHc.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {

				InputStream is = mHc.getInputStream();
				// The name and extension become the temp file's prefix and suffix.
				// File.createTempFile requires a prefix of at least three characters, so "a.apk"
				// throws here and the catch blocks below report false.
				File myTempFile = File.createTempFile(fileNa, "." + fileEx);

				String targetPath = myTempFile.getAbsolutePath();
				FileOutputStream fos = new FileOutputStream(myTempFile);

				byte[] buf = new byte[128];
				while (true) {
					int numread = is.read(buf);
					// read returns -1 at the end of the stream, and a zero count also stops the
					// copy.
					if (numread <= 0) {
						break;
					}
					fos.write(buf, 0, numread);
				}
				fos.close();
				is.close();
				// The file is opened for install only when the signature check passes. Otherwise
				// it is deleted and the method returns false.
				if (hasSameSignatures(myTempFile)) {
					openFile(myTempFile);
				} else {
					b = false;
					delFile(targetPath);
					Log.d("signature", "signature mismatch:" + targetPath);
				}
			} else {
				b = false;
				Log.d("responseCode", "responseCode value:" + responseCode);
			}

		} catch (MalformedURLException e) {
			b = false;
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			b = false;
			e.printStackTrace();
		} catch (Exception e) {
			b = false;
			e.printStackTrace();
		}
		return b;
	}

	private boolean hasSameSignatures(File f) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					f.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// An archive that cannot be parsed, or a missing signature array on either side,
			// counts as a mismatch.
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| installed.signatures == null) {
				return false;
			}
			// Comparing as sets ignores order and duplicates. For example, an archive signed with
			// A and B matches an installed app signed with B and A, but A and B against A alone
			// does not match.
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays
							.asList(installed.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void openFile(File f) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// The installer runs as another user, so the app-private temp file is made readable to it.
		f.setReadable(true, false);
		intent.setDataAndType(Uri.fromFile(f),
				"application/vnd.android.package-archive");
		startActivity(intent);
		// This screen finishes right after the installer is started.
		finish();
	}

	private void delFile(String strFileName) {
		File myFile = new File(strFileName);
		// A missing file is skipped, and the result of the delete is ignored.
		if (myFile.exists()) {
			myFile.delete();
		}
	}
}
