/*
 * Shows the pictures of one catalog in a grid, loading them page by page from the server stub.
 * onCreate reads the catalog id from the "detailid" extra and starts the first load. GetPicTask
 * requests the current page off the UI thread, then appends the pictures to picList and builds or
 * refreshes a GridAdapter that shares that list. Later pages come through getPic, which
 * GridAdapter calls when it binds the last cell and the latest reply marks a next page. Tapping a
 * cell opens PicDetailActivity with the whole list and the tapped position.
 */
package com.calrovan.xiyou;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.calrovan.xiyou.entity.AlbumsInfo;
import com.calrovan.xiyou.entity.BaseInfo;
import com.calrovan.xiyou.entity.PictureInfo;
import com.calrovan.xiyou.network.HelperFactory;

import java.util.ArrayList;

public class AlbumDetailActivity extends Activity {
	BaseInfo baseInfo = new BaseInfo();
	ArrayList<PictureInfo> picList = new ArrayList<PictureInfo>();

	int catalogId = 0;
	int albumId; // 分类下相册id
	AlbumsInfo albums = new AlbumsInfo();
	GridView grd;
	/**
	 * Zero-based page counter. doInBackground reads it and then advances it, so each getPic call
	 * asks for the page after the previous one.
	 */
	int page = 0;
	int pagesize = 12;
	private SharedPreferences sharUid;
	private GridAdapter adapter;
	private View waitingBar;
	private AsyncTask getPicTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.album_list);
		waitingBar = findViewById(R.id.waiting_bar);

		grd = (GridView) findViewById(R.id.albumgrid);
		albumId = getIntent().getIntExtra("aid", 0); // 相册id
		// The picture request is keyed by this value, which AlbumListActivity fills with the
		// tapped album's id.
		catalogId = getIntent().getIntExtra("detailid", 0); // 分类下相册id

		grd.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				Intent intent = new Intent();
				intent.putExtra("position", position);
				// The whole list goes into the extra, so PicDetailActivity gets every picture
				// loaded so far, not just the tapped one.
				intent.putExtra("list", picList);

				intent.setClass(AlbumDetailActivity.this,
						PicDetailActivity.class);
				AlbumDetailActivity.this.startActivity(intent);
			}
		});
		getPic();
	}

	protected void onResume() {
		super.onResume();
		sharUid = getSharedPreferences("shareUid", MODE_PRIVATE);
	}

	public void getPic() {
		GetPicTask task = new GetPicTask();
		// The catalog id is passed as a string parameter, while the page number is read from the
		// field when the task runs.
		task.execute(new String[] { catalogId + "" });
	}

	class GetPicTask extends AsyncTask<String, AlbumsInfo, AlbumsInfo> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			waitingBar.setVisibility(View.VISIBLE);
		}

		protected AlbumsInfo doInBackground(String... params) {
			AlbumsInfo abInfo = HelperFactory
					.getInstance()
					.getServerStub()
					.getPicInfo(AlbumDetailActivity.this, SplashActivity.uid,
							params[0], String.valueOf(page));
			// The counter advances even when the reply is null or empty, so the next call asks for
			// the following page.
			page++;

			return abInfo;
		}

		@Override
		protected void onPostExecute(AlbumsInfo result) {
			super.onPostExecute(result);
			waitingBar.setVisibility(View.GONE);

			if (result == null || result.getPicList() == null
					|| result.getPicList().size() == 0) {
				return;
			}
			// Every page that holds pictures is appended; an empty reply has returned above.
			picList.addAll(result.getPicList());

			// The adapter is built once from the first result and shares picList, so later pages
			// only need a notify. Each later page hands it that page's next-page flag.
			if (adapter == null) {
				adapter = new GridAdapter(AlbumDetailActivity.this, picList,
						result);
				grd.setAdapter(adapter);
			} else {
				adapter.albums = result;
				adapter.notifyDataSetChanged();
			}
		}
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
}
