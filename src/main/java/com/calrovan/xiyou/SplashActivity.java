/*
 * Shows the splash screen while it fetches version and launch info from the server, then opens the
 * next screen. onCreate loads the stored uid and version, then starts both a polling thread and an
 * IntoTask; both write the shared info field, and the task skips its own request if the thread has
 * already filled it. The task's result picks the update dialog, the detail grid or the album list.
 */
package com.calrovan.xiyou;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Window;

import com.calrovan.xiyou.entity.MainInfo;
import com.calrovan.xiyou.network.HelperFactory;

public class SplashActivity extends Activity {
	/**
	 * These public static fields can be read from other classes; all three are loaded in onCreate,
	 * and uid is replaced from the server reply when it is empty.
	 */
	public static  String uid="";
    public static String v="1.0";
    public static String imei="";
	boolean bupdateInfo = true;
	MainInfo info;
    SharedPreferences sharUid;

	/** Called when the activity is first created. */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.splash);//设置当前的内容视图为。 
	    TelephonyManager telephonyManager=(TelephonyManager) getSystemService(TELEPHONY_SERVICE);
	    imei=telephonyManager.getDeviceId();
	    sharUid=getSharedPreferences("shareUid",MODE_PRIVATE);
		uid=sharUid.getString("uid", "");
		v=sharUid.getString("v", "1.0");
	    initButton();
	    updateThread(0).start();
	    new IntoTask().execute("");
	}
	
	private class IntoTask extends AsyncTask<String, Void, MainInfo> {
		private static final long serialVersionUID = 1L;

		@Override
		protected void onPostExecute(MainInfo result) {
			super.onPostExecute(result);
			Intent intent = new Intent();
			intent.putExtra("info", result);
            // An update is offered only when the server flags it with Y and the stored version
            // differs, for example v 1.0 against a last version of 1.1; a null result goes
            // straight to the lists.
            if(result!=null&&result.getVersion()!=null&&result.getVersion().equalsIgnoreCase("Y")&&!v.equalsIgnoreCase(result.getLastVersion())){
                intent.setClass(SplashActivity.this, IGDialogDownload.class);
                startActivity(intent);
                finish();
            }else{
            	// A list type of "grid", in any case, opens the detail grid with the root id as
            	// "detailid"; a null or any other type opens the album list with it as "pid". With no
            	// reply at all the album list opens without a pid.
            	if(result!=null&&result.getListType()!=null&&result.getListType().equalsIgnoreCase("grid")){
					intent.putExtra("detailid", result.getRootId());
					intent.setClass(SplashActivity.this,
							AlbumDetailActivity.class);
				}else{
					if(result!=null)
						intent.putExtra("pid", result.getRootId());
					intent.setClass(SplashActivity.this, AlbumListActivity.class);
				} 
	        	 startActivity(intent);
	    		 finish();
            }
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected MainInfo doInBackground(String... param) {
			try {
				// Reuses a reply the polling thread may already have stored; any exception,
				// including one caused by a missing reply, makes the task return null.
				if(info == null)
					info = HelperFactory.getInstance().getServerStub()
							.getVersion(SplashActivity.this, uid, "version", v);
				// On first run the uid comes from the server and is committed to shared
				// preferences, so later launches send it.
				if(uid==null||uid.length()==0){
				    SharedPreferences.Editor edit=sharUid.edit();
				    edit.putString("uid", info.getUid());
				    uid=info.getUid();
				    edit.commit();
				}
                return info;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		
	}

	public Thread updateThread(int notify) {
		Runnable runnable = new Runnable() {
			int iupdateNum = 1;

			public void run() {
				// Polls the version info until it arrives or the retry limit is passed
				while (bupdateInfo) {
					try {
						info = HelperFactory.getInstance()
								.getServerStub()
								.getVersion(SplashActivity.this, uid, "version",v);

						if (info != null && info.getVersion() != null) {
							bupdateInfo = false;
						} else {
							if (iupdateNum > 5)
								bupdateInfo = false;
							else
								iupdateNum++;
						}

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							Thread.sleep(5 * 1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

				}
			}
		};

		return new Thread(runnable);
	}

	private void initButton() {

	}
}
