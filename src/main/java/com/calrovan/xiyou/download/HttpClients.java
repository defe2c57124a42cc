/*
 * Sends HTTP requests through Apache HttpClient and writes a response body to a file, resuming
 * partial downloads. The constructor fixes the target URI. Each openConnection variant builds a
 * new client with the shared timeouts and the optional proxy from Constants, then stores the
 * response. downloadMusicFile, getResponseCode, getDownloadUrl and getInputStream then read that
 * stored response. Per-index progress lives in the "download" SharedPreferences under the
 * downbytes and totallength keys, which downloadMusicFile and cancelDownload write, and progress
 * goes to mDownloadListener whenever it is non-null.
 */
package com.calrovan.xiyou.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.calrovan.xiyou.network.Constants;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class HttpClients {
	private boolean DEBUG = true;
	private static final String TAG = "HTTPCLIENTS";
	private HttpPost mPost;
	private HttpGet mGet;
	/**
	 * One client per instance, so requests on other threads do not share its single connection.
	 * disConnect() and the finally in downloadMusicFile shut it down.
	 */
	private HttpClient mHc;
	/**
	 * Thirty seconds, used as both the connect timeout and the socket read timeout by every
	 * openConnection variant.
	 */
	private static int timeOut = 30 * 1000;
	private URI mUri;
	private Interfaces.DownloadListener mDownloadListener;
	private Context mCtx;
	private HttpResponse mResponse;
	/**
	 * The copy loop in downloadMusicFile runs while this is true; cancelDownload clears it.
	 */
	private boolean doDownload = false;
	/**
	 * Set by downloadMusicFile so that cancelDownload can close the streams and record the file's
	 * length.
	 */
	File file = null;
	FileOutputStream fos;
	BufferedInputStream bis;
	/**
	 * Static, so every instance shares one progress count; downloadMusicFile updates it after each
	 * chunk and cancelDownload resets it to 0.
	 */
	public static long downloadSize;
	/**
	 * Suffix of the SharedPreferences keys; cancelDownload uses the index saved by the last
	 * downloadMusicFile call.
	 */
	int downIndex;

	/**
	 * GET and POST share one URI; a malformed url is only printed, leaving both requests and mUri
	 * without a URI.
	 */
	public HttpClients(String url, Context ctx) {
		mCtx = ctx;
		mPost = new HttpPost();
		mGet = new HttpGet();
		try {
			mPost.setURI(new URI(url));
			mGet.setURI(new URI(url));
			this.mUri = (new URI(url));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

	}

	public void setDownloadSize(int size) {
		this.downloadSize = size;
	}

	/**
	 * Sends a GET. Exceptions are swallowed and mResponse is left unchanged, so after a first
	 * failure getResponseCode returns -1.
	 */
	public void openConnection() {
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeOut);
		HttpConnectionParams.setSoTimeout(httpParameters, timeOut);
		HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);
		HttpConnectionParams.setTcpNoDelay(httpParameters, true);

		ConnManagerParams.setMaxTotalConnections(httpParameters, 100);
		HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
		if (Constants.mHasProxy) {
			HttpHost proxy = new HttpHost(Constants.mProxyHost,
					Constants.mProxyPort, "http");
			httpParameters.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
		mHc = new DefaultHttpClient(httpParameters);
		try {
			mHc.getConnectionManager().closeExpiredConnections();
			mResponse = mHc.execute(mGet);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same GET, but with a Range header such as "bytes=4096-" so the server can resume from that
	 * offset; the header stays on mGet for later calls on this instance.
	 */
	public void openConnectionDown(String Range) {
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeOut);
		HttpConnectionParams.setSoTimeout(httpParameters, timeOut);
		HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);

		if (Constants.mHasProxy) {
			HttpHost proxy = new HttpHost(Constants.mProxyHost,
					Constants.mProxyPort, "http");
			httpParameters.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
		mHc = new DefaultHttpClient(httpParameters);
		mGet.setHeader("Range", Range);
		try {
			mResponse = mHc.execute(mGet);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * POSTs the string as a UTF-8 body; if the entity cannot be built, the post is sent with a
	 * null entity.
	 */
	public void openConnection(String xml) {
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeOut);
		HttpConnectionParams.setSoTimeout(httpParameters, timeOut);
		HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);

		if (Constants.mHasProxy) {
			HttpHost proxy = new HttpHost(Constants.mProxyHost,
					Constants.mProxyPort, "http");
			httpParameters.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
		mHc = new DefaultHttpClient(httpParameters);
		StringEntity se = null;
		try {
			Log.d("xml", xml);
			se = new StringEntity(xml, HTTP.UTF_8);
			Log.d("entity", se.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		mPost.setEntity(se);

		try {
			mResponse = mHc.execute(mPost);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Uploads the file as an image/jpeg POST body; only the http scheme on port 80 is registered
	 * in this client's connection manager.
	 */
	public void openConnection(File file) {
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeOut);
		HttpConnectionParams.setSoTimeout(httpParameters, timeOut);
		HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);

		if (Constants.mHasProxy) {
			HttpHost proxy = new HttpHost(Constants.mProxyHost,
					Constants.mProxyPort, "http");
			httpParameters.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		mHc = new DefaultHttpClient(new ThreadSafeClientConnManager(
				httpParameters, schemeRegistry), httpParameters);

		FileEntity entity = new FileEntity(file, "image/jpeg");
		mPost.setEntity(entity);
		try {
			mResponse = mHc.execute(mPost);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void postRequest(String xml) {

	}

	/**
	 * Only the GET is aborted; a POST in progress is not affected.
	 */
	public void abort() {
		try {
			if (mGet != null) {
				mGet.abort();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the total size taken from the response headers (0 when no response is stored), not
	 * the number of bytes written.
	 */
	public int downloadMusicFile(String Filename, int index) {
		downIndex = index;
		int totalSize = 0;
		try {
			file = new File(Filename);
			// 创建文件
			if (!file.exists()) {
				file.createNewFile();
			}
			if (mResponse == null) {
				return 0;
			}
			// Content-Range ends in "/total", so "bytes 4096-9999/10000" gives 10000: the full
			// file size rather than this part's length.
			if (mResponse.getFirstHeader("Content-Range") != null) {
				totalSize = Integer.parseInt(mResponse.getFirstHeader(
						"Content-Range").getValue().substring(
						mResponse.getFirstHeader("Content-Range").getValue()
								.indexOf("/") + 1));
			} else if (mResponse.getFirstHeader("Content-Length") == null) {
				// With neither header the size is unknown, so the download is reported finished at
				// 0 and no body is read.
				if (mDownloadListener != null) {
					mDownloadListener.onFinishDownload(totalSize, totalSize);
				}
				return totalSize;
			} else {
				totalSize = Integer.parseInt(mResponse.getFirstHeader(
						"Content-Length").getValue());
				// An empty body also finishes at once, before any stream is opened.
				if (totalSize == 0) {
					if (mDownloadListener != null) {
						mDownloadListener.onFinishDownload(totalSize,
								totalSize);
					}
					return totalSize;
				}
			}
			if (mDownloadListener != null) {
				mDownloadListener.onStartDownload(totalSize);
			}

			bis = new BufferedInputStream(mResponse.getEntity().getContent());
			LOGD("is available:" + bis.available() + "&file:"
					+ file.getAbsolutePath() + "file size =" + file.length());

			SharedPreferences settings = mCtx.getSharedPreferences("download",
					Context.MODE_PRIVATE);
			// This local variable shadows the static field and starts from the bytes saved for
			// this index. Example: with 4096 saved, progress is reported from 4096 up toward the
			// total, such as 10000.
			int downloadSize = (int) settings.getLong("downbytes" + index, 0);
			// Append only when the stored progress matches the partial file on disk and the server
			// sent just the requested range (206); a 200 carries the whole file.
			if (downloadSize != 0 && downloadSize == file.length()
					&& mResponse.getStatusLine().getStatusCode() == 206) {
				fos = new FileOutputStream(file, true);
			} else {
				fos = new FileOutputStream(file, false);
			}

			byte buf[] = new byte[1024];
			doDownload = true;
			LOGD("totalSize:" + totalSize);
			LOGD("downloadSize:" + downloadSize);
			SharedPreferences.Editor editorall = settings.edit();
			// The total is saved before reading, so it is on record even if the loop ends by error
			// or cancel.
			editorall.putLong("totallength" + index, totalSize);
			editorall.commit();
			// Ends at end of stream or once doDownload is cleared; if cancelDownload closes bis
			// during a read, the IOException lands in the catch below.
			while (doDownload) {
				int numread = bis.read(buf, 0, 1024);
				if (numread == -1) {
					break;
				}
				fos.write(buf, 0, numread);
				fos.flush();
				downloadSize += numread;
				this.downloadSize = downloadSize;
				if (mDownloadListener != null) {
					mDownloadListener.onDownload(downloadSize, totalSize);
				}
			}
			LOGD("downloadSize:" + downloadSize);
			LOGD("totalSizeend111:" + totalSize);
			if (mDownloadListener != null) {
				mDownloadListener.onFinishDownload(downloadSize, totalSize);
			}
			// Even after a complete read, this stores the file's length as downbytes, so a later
			// call with the same index treats it as saved progress.
			cancelDownload();
			Log.d("file size", file.length() + "");
			bis.close();
		} catch (IOException e) {
			LOGD("IOException:" + e.toString());
			e.printStackTrace();
			// Closes both streams and saves the bytes on disk so the task can resume.
			cancelDownload();
		} finally {
			// Runs on every path after the try begins, including the early returns, and shuts down
			// the client that the open call created.
			mHc.getConnectionManager().shutdown();
		}
		LOGD("totalSizeend:" + totalSize);
		return totalSize;
	}

	public static void deleteFile(String filepath) {
		File delfile = new File(filepath);
		if (delfile.exists()) {
			delfile.delete();
		}
	}

	/**
	 * Used after a 302 to take the redirect target from the Location header.
	 */
	public String getDownloadUrl() {
		String downloadUrl = null;
		if (mResponse != null)
			downloadUrl = mResponse.getFirstHeader("Location").getValue();
		return downloadUrl;
	}

	/**
	 * -1 means no response is stored, for example because the request threw.
	 */
	public int getResponseCode() {
		int response = -1;
		if (mResponse != null) {
			response = mResponse.getStatusLine().getStatusCode();
		}
		return response;
	}

	public int getDownloadLength() {
		return Integer.parseInt(mResponse.getFirstHeader("Content-Length")
				.getValue());
	}

	public boolean isValid() {
		return mResponse == null;
	}

	/**
	 * The caller owns the returned stream and must close it, for example with closeInputStream.
	 */
	public InputStream getInputStream() throws IllegalStateException,
			IOException {
		return mResponse.getEntity().getContent();
	}

	public void closeInputStream(InputStream is) throws IOException {
		is.close();
	}

	/**
	 * After this, another openConnection call is needed before a new request can be sent on this
	 * instance.
	 */
	public void disConnect() {
		if (mHc != null)
			mHc.getConnectionManager().shutdown();
	}

	/**
	 * Updates GET, POST and mUri together; on a bad url, all three keep their previous URI.
	 */
	public void setURL(String url) {
		try {
			mUri = new URI(url);
			mPost.setURI(mUri);
			mGet.setURI(mUri);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	public String getURIPath() {
		return mUri.toString();
	}

	public URI getURL() {
		return mUri;
	}

	/**
	 * Also resets the shared static downloadSize to 0 and aborts the GET, so the copy loop in
	 * downloadMusicFile stops.
	 */
	public void cancelDownload() {
		LOGD("cancelDownload");
		downloadSize = 0L;
		if (file != null) {
			SharedPreferences settings = mCtx.getSharedPreferences("download",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editorall = settings.edit();
			editorall.putLong("downbytes" + downIndex, file.length());
			editorall.commit();
		}
		doDownload = false;
		if (mGet != null) {
			mGet.abort();
		}
		if (bis != null) {
			try {
				bis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (fos != null) {
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void LOGD(String string) {
		if (DEBUG) {
			Log.d(TAG, string);
		}
	}

}
