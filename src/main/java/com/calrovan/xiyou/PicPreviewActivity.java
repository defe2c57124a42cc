/*
 * Fetches a list of albums from the server once and shows them in a grid; tapping an album opens
 * the screen that fits its type. onCreate reads the "aid" and "detailid" extras, sets the click
 * handler and starts GetAlbumTask. The task's result is appended to albums and bound through a
 * GridAdapter created on first use.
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
import android.widget.GridView;

import com.calrovan.xiyou.entity.AlbumInfo;
import com.calrovan.xiyou.entity.BaseInfo;
import com.calrovan.xiyou.entity.PictureInfo;
import com.calrovan.xiyou.network.HelperFactory;

import java.util.ArrayList;

public class PicPreviewActivity extends Activity
{
    /**
     * Grid positions index straight into this list in the click handler.
     */
    private ArrayList<AlbumInfo> albums = new ArrayList<AlbumInfo>();
    private GridView grd;
    BaseInfo baseInfo = new BaseInfo();
    int albumId;
    private GridAdapter adapter;
    private SharedPreferences sharUid;
    ArrayList<PictureInfo> picList = new ArrayList<PictureInfo>();
    int catalogId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.album_list);
        grd = (GridView) findViewById(R.id.albumgrid);
        albumId = this.getIntent().getIntExtra("aid", 0);
        catalogId = this.getIntent().getIntExtra("detailid", 0);
        grd.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parentView, View view, int position, long id)
            {
                AlbumInfo album = albums.get(position);
                Intent intent = new Intent();

                // A next type of "photo" in any letter case opens the picture list. Otherwise a
                // list type of "list" opens the album list keyed by "pid". Anything else,
                // including both types being null, opens the album detail screen.
                if (album.getNextType() != null && album.getNextType().equalsIgnoreCase("photo"))
                {
                    intent.putExtra("detailid", album.getAlbumId());
                    // The catalog count becomes the total that the picture list shows in its
                    // position label.
                    intent.putExtra("picount", album.getCatalogCount());
                    intent.setClass(PicPreviewActivity.this, PicListActivity.class);
                }
                else
                {
                    if (album.getListType() != null && album.getListType().equalsIgnoreCase("list"))
                    {
                        intent.putExtra("pid", album.getAlbumId());
                        intent.setClass(PicPreviewActivity.this, AlbumListActivity.class);
                    }
                    else
                    {
                        intent.putExtra("detailid", album.getAlbumId());
                        intent.setClass(PicPreviewActivity.this, AlbumDetailActivity.class);
                    }
                }

                startActivity(intent);
            }
        });
        new GetAlbumTask().execute("");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Obtains the private preferences named "shareUid" each time the screen returns to the
        // foreground.
        sharUid = getSharedPreferences("shareUid", Activity.MODE_PRIVATE);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // System.gc only requests a collection; the runtime may ignore it.
        System.gc();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        System.gc();
    }

    class GetAlbumTask extends AsyncTask<String, Void, ArrayList<AlbumInfo>>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<AlbumInfo> doInBackground(String... params)
        {
            // The request passes the fixed argument "1" rather than the extras read in onCreate;
            // the whole response is kept in baseInfo for the adapter.
            baseInfo = HelperFactory.getInstance().getServerStub().getAlbumsInfo(
                    PicPreviewActivity.this, SplashActivity.uid, "1");
            return baseInfo.getAlbumList();

        }

        @Override
        protected void onPostExecute(ArrayList<AlbumInfo> result)
        {
            super.onPostExecute(result);
            if (result != null)
            {

                albums.addAll(result);

                // Created once and given baseInfo as well as the list; later results only append
                // and notify.
                if (adapter == null)
                {
                    adapter = new GridAdapter(PicPreviewActivity.this, albums, grd, baseInfo);
                    grd.setAdapter(adapter);
                }

                adapter.notifyDataSetChanged();
            }
        }

    }
}
