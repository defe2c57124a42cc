/*
 * Singleton that keeps the context from the first getInstance call and asks the connectivity
 * service about the active network.
 */
package com.calrovan.xiyou.network;

import android.content.Context;
import android.net.ConnectivityManager;

//判断网络连接是否正常
public class NetUtil {
	//唯一实例
	private static NetUtil instance;
	//上下文
	private Context context ;
	//构造方法
	private NetUtil(Context context){
		this.context = context;
	}
	
	/**
	 * 检查网络连接是否正常
	 * @return
	 */
	public boolean checkNetwork() {
		boolean bOk = false;
		ConnectivityManager cwjManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cwjManager.getActiveNetworkInfo() != null)
			bOk = cwjManager.getActiveNetworkInfo().isAvailable();
		return bOk;
	}
	
	/**
	 * 得到单实例
	 * @param context
	 * @return
	 */
	public static NetUtil getInstance(Context context){
		// Later calls return the first instance; their context is ignored.
		if(instance==null){
			instance = new NetUtil(context);
		}
		return instance;
	}
	
	/**
	 * 得到网络是类型
	 * @return
	 */
	public String getNetwork(){
		String type = "";
		ConnectivityManager cwjManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cwjManager.getActiveNetworkInfo() != null)
			type = cwjManager.getActiveNetworkInfo().getTypeName();
		return type;
	}
}
