/*
 * Holds the server base URL, endpoint paths, storage folder names and static shared state: the
 * detected proxy settings and a single Download instance. getProxy refreshes the proxy fields from
 * the active network. initDownload must run before getdownloadSize reads the download.
 */
package com.calrovan.xiyou.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;

import com.calrovan.xiyou.download.Download;

public class Constants  extends View{
	public Constants(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public static final String HOST = "http://app-album.example/v2";
	public static String mProxyHost = null;
	public static int mProxyPort = 0;
	public static boolean mHasProxy = false;
	public static final String PICTURE_INFO_NET = "/i_pt.jsp";
	public static final String VERSION_INFO_NET = "/i_ver.jsp";
	public static final String ALBUM_INFO_NET = "/i_cata.jsp";
	public static final String EXTERNALPICPATH = "pictemp";
	public static final String EXTERNALFILEPATH = "xiyou";
	// 渠道号
	public static final String PACKAGE_CHANNEL_NAME = "GFAN";
	/**
	 * Takes seconds, not milliseconds: 125 gives 02:05.
	 */
	public static String getTime(long time){
		return DateUtils.formatElapsedTime(time);
	}
	
	public static Download download ; 
	
	public static void initDownload(Context context){
		// Only the first call creates the download and starts its thread; later contexts are
		// ignored.
		if(download==null){
			download = new Download(context);
			download.threadStart();
		}
	}
	
	
	public static int getdownloadSize(){
		return download.getDownloadSize();
	}
	
	/**
	 * 得到当前网络连接的代理。
	 */
	public static void getProxy(Context mCtx) {
		ConnectivityManager ConnMgr = (ConnectivityManager) mCtx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ConnMgr.getActiveNetworkInfo();
		// With no active network, the proxy fields keep their previous values.
		if (info != null) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI)// wifi
			{
				mProxyHost = Proxy.getHost(mCtx);
				mProxyPort = Proxy.getPort(mCtx);
				// On Wi-Fi the host and port are stored, but a proxy is never marked as in use.
				mHasProxy = false;
			} else// epc APN
			{
				mProxyHost = Proxy.getDefaultHost();
				mProxyPort = Proxy.getDefaultPort();
				// A mobile proxy counts only when both host and port are set.
				if (TextUtils.isEmpty(mProxyHost) || mProxyPort == 0) {
					mHasProxy = false;
				} else {
					mHasProxy = true;
				}
			}
		}
	}
}
