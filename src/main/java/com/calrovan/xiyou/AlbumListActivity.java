/*
 * Lists the albums under the parent id from the "pid" extra and opens an album's pictures when a
 * row is tapped. onCreate wires the click handler and starts GetAlbumTask. The task fetches the
 * album data from the server stub in the background and keeps the reply in baseInfo. On the UI
 * thread it appends the albums to albumList and attaches an AlbumInfoAdapter, built only once,
 * over that same list. The back key shows an exit dialog instead of closing the screen.
 */
package com.calrovan.xiyou;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.calrovan.xiyou.entity.AlbumInfo;
import com.calrovan.xiyou.entity.BaseInfo;
import com.calrovan.xiyou.network.HelperFactory;

import java.util.ArrayList;

public class AlbumListActivity extends Activity {
	BaseInfo baseInfo = new BaseInfo();
	private ArrayList<AlbumInfo> albumList = new ArrayList<AlbumInfo>(); // 相册
	private ListView lv; // 相册
	int pid;
	private String uid;

	private SharedPreferences sharUid;

	private AlbumInfoAdapter albumAdapter;

	private AsyncTask getAlbumTask;

	private View waitingBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.album);
		lv = (ListView) findViewById(R.id.album_list);
		waitingBar = findViewById(R.id.waiting_bar);

		pid = getIntent().getIntExtra("pid", 0);

		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Row positions match albumList indexes because the adapter is built over this
				// same list.
				AlbumInfo albumInfo = albumList.get(position);

				Intent intent = new Intent();
				// The album id goes out under "detailid", the key AlbumDetailActivity reads as its
				// catalog id.
				intent.putExtra("detailid", albumInfo.getAlbumId());
				intent.putExtra("picount", albumInfo.getCatalogCount());

				intent.setClass(AlbumListActivity.this,
						AlbumDetailActivity.class);
				AlbumListActivity.this.startActivity(intent);

			}
		});

		GetAlbumTask task = new GetAlbumTask();
		// doInBackground ignores this string and reads pid from the field.
		task.execute(new String[] { "" });
	}

	protected void onStart() {
		super.onStart();
		int flag = this.getIntent().getIntExtra("flag", 0);
		// An intent that carries flag 1 closes this screen every time it starts.
		if (flag == 1) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		sharUid = getSharedPreferences("shareUid", Context.MODE_PRIVATE);
		// The uid is stored here, but the album request below sends SplashActivity.uid.
		uid = sharUid.getString("uid", "");

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isExit = false;
		// Returning true consumes the back key, so the default back handling does not finish the
		// activity and only the dialog is shown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			AlertDialog.Builder Exit = DialogMag.buildDialog3(this);
			Exit.show();
			isExit = true;
		} else {
			isExit = super.onKeyDown(keyCode, event);
		}
		return isExit;
	}

	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.gc();
	}

	protected void onStop() {
		super.onStop();
	}

	class GetAlbumTask extends AsyncTask<String, Void, ArrayList<AlbumInfo>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			waitingBar.setVisibility(View.VISIBLE);
		}

		protected ArrayList<AlbumInfo> doInBackground(String... params) {
			// The reply replaces baseInfo, and the adapter created later takes its base path from
			// it.
			baseInfo = HelperFactory
					.getInstance()
					.getServerStub()
					.getAlbumsInfo(AlbumListActivity.this, SplashActivity.uid,
							String.valueOf(pid));

			return baseInfo.getAlbumList();
		}

		@Override
		protected void onPostExecute(ArrayList<AlbumInfo> result) {
			super.onPostExecute(result);
			waitingBar.setVisibility(View.GONE);
			// A null album list leaves the screen empty with the waiting bar hidden.
			if (result == null) {
				return;
			}

			albumList.addAll(result);

			if (albumAdapter == null) {
				albumAdapter = new AlbumInfoAdapter(AlbumListActivity.this,
						albumList, lv, baseInfo);
				lv.setAdapter(albumAdapter);
			}
			albumAdapter.notifyDataSetChanged();
		}
	}

}
