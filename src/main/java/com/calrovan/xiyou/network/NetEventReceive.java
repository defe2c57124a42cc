package com.calrovan.xiyou.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class NetEventReceive extends BroadcastReceiver {
	/**
	 * Static, so the values reflect the latest broadcast handled by any instance.
	 */
	public static ConnectivityManager connMgr = null;
	public NetworkInfo activeInfo = null;
	public static boolean connectInfo = true;
	/**
	 * Non-null until a disconnect, so each toast appears only on a change of state. The first
	 * connected event shows none. Static, since the system makes a new receiver per broadcast.
	 */
	private static String infoFlag = "";

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

			connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			activeInfo = connMgr.getActiveNetworkInfo();

			if (activeInfo == null) {
				connectInfo = false;

				if (infoFlag != null) {
					 Toast.makeText(context, "网络已断开，启用离线模式", Toast.LENGTH_LONG).show();
				}

				infoFlag = null;
			}else{ 
				if(infoFlag == null){
					 Toast.makeText(context, "网络已连接，启用在线模式", Toast.LENGTH_LONG).show(); 
					}
					
					infoFlag = activeInfo.toString();
					connectInfo = true;
			}
		}

	}
}
