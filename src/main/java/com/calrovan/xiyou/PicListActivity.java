/*
 * Fetches one catalog's pictures from the server in the background and shows them as a thumbnail
 * gallery above a cross-fading full-size view that advances every three seconds. onCreate reads
 * the catalog id and picture count from the intent and starts GetPicTask. Its result fills
 * picList, creates the PicAdapter once and starts the slideshow timer. The timer, the selection
 * listener and the click listener share tcount as the current index; each loads the full picture
 * from the album base path plus the picture path into the ImageSwitcher. The options menu picks a
 * folder through MyFileManager and saves what the switcher currently shows.
 */
package com.calrovan.xiyou;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.calrovan.xiyou.entity.AlbumsInfo;
import com.calrovan.xiyou.entity.PictureInfo;
import com.calrovan.xiyou.network.AsyncImageLoader;
import com.calrovan.xiyou.network.HelperFactory;
import com.calrovan.xiyou.network.OfflineUtil;
import com.calrovan.xiyou.network.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 从后台获取图片列表
 * 
 * 
 */

public class PicListActivity extends Activity implements ViewSwitcher.ViewFactory
{
    private ImageSwitcher is;

    Button back;
    /**
     * Off-screen ImageView used only to turn a loaded Bitmap into a Drawable for the switcher; it
     * is never added to the layout.
     */
    ImageView iv;
    /**
     * Grows by appending each fetched page; its positions match the thumbnail gallery's positions.
     */
    ArrayList<PictureInfo> picList = new ArrayList<PictureInfo>();
    private List<ImageView> images = new ArrayList<ImageView>();
    PicAdapter adapter;
    PicbigAdapter picadapter;
    Gallery smallGallery;
    /**
     * Taken from the intent rather than from picList, so the "n/total" label shows the caller's
     * count even before any picture arrives.
     */
    int picCount = 0;
    int catalogId = 0;
    /**
     * Replaced by each fetch; its base path is prefixed to every picture path when full-size
     * images are loaded.
     */
    AlbumsInfo albums = new AlbumsInfo();
    /**
     * Page number sent with the next request; it starts at 0 and grows by one after each fetch.
     */
    int page = 0;
    TextView textPos;
    private View waitingBar;
    private SharedPreferences sharUid;
    private String uid;

    AsyncImageLoader asyncImageLoader;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pic_list);
        asyncImageLoader = new AsyncImageLoader();
        waitingBar = findViewById(R.id.waiting_bar);
        iv = new ImageView(this);
        back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                finish();
            }
        });

        is = (ImageSwitcher) findViewById(R.id.switcher);
        // The switcher asks makeView for its child views, so the factory must be set before any
        // image is shown.
        is.setFactory(this);
        is.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        is.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));

        catalogId = this.getIntent().getIntExtra("detailid", 0);
        textPos = (TextView) findViewById(R.id.position);
        picCount = this.getIntent().getIntExtra("picount", 0);
        // Shows position 1 before anything loads; with no "picount" extra the total reads 0.
        textPos.setText("1" + "/" + picCount);
        smallGallery = (Gallery) findViewById(R.id.smallpic);

        // The catalog id is passed to the background fetch as its single string parameter.
        new GetPicTask().execute(new String[] { catalogId + "" });

        smallGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id)
            {
                // Syncing tcount with the user's choice makes the next timer tick continue from
                // the chosen picture.
                tcount = position;
                textPos.setText((position + 1) + "/" + picCount);
                PictureInfo pic = picList.get(position);
                String picurl = albums.getBasePath() + pic.getPicPath();
                // loadDrawable returns a bitmap at once when it already has one; otherwise the
                // callback delivers it later. Either way the bitmap passes through iv to become a
                // Drawable, which the switcher shows with its fade animations.
                Bitmap cachedImage = asyncImageLoader.loadDrawable(picurl, new AsyncImageLoader.ImageCallback()
                {
                    public void imageLoaded(Bitmap imageDrawable, String imageUrl)
                    {
                        if (imageDrawable != null)
                        {
                            iv.setImageBitmap(imageDrawable);
                            is.setImageDrawable(iv.getDrawable());
                        }
                    }
                }, PicListActivity.this);
                if (cachedImage != null)
                {
                    iv.setImageBitmap(cachedImage);
                    is.setImageDrawable(iv.getDrawable());
                }
            }

            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        // Clicks repeat the selection handling, so tapping the thumbnail that is already selected
        // still reloads and shows it.
        smallGallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
            {
                tcount = position;
                textPos.setText((position + 1) + "/" + picCount);
                PictureInfo pic = picList.get(position);
                String picurl = albums.getBasePath() + pic.getPicPath();
                Bitmap cachedImage = asyncImageLoader.loadDrawable(picurl, new AsyncImageLoader.ImageCallback()
                {
                    public void imageLoaded(Bitmap imageDrawable, String imageUrl)
                    {
                        if (imageDrawable != null)
                        {
                            iv.setImageBitmap(imageDrawable);
                            is.setImageDrawable(iv.getDrawable());
                        }
                    }
                }, PicListActivity.this);
                if (cachedImage != null)
                {
                    iv.setImageBitmap(cachedImage);
                    is.setImageDrawable(iv.getDrawable());
                }
            }
        });

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Obtains the private preferences named "shareUid" on every resume.
        sharUid = getSharedPreferences("shareUid", Activity.MODE_PRIVATE);
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Item id 0 is matched in onOptionsItemSelected.
        menu.add(0, 0, 0, "保存");
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        super.onOptionsItemSelected(item);
        switch (item.getItemId())
        {
        case 0:
            Intent intent = new Intent(this, MyFileManager.class);
            // Request code 1 identifies this folder pick in onActivityResult.
            startActivityForResult(intent, 1);
            break;
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the folder-picker result is handled; a missing intent or extras bundle saves
        // nothing and shows no toast.
        if (requestCode == 1)
        {
            if (data != null)
            {
                Bundle bundle = data.getExtras();
                if (bundle != null)
                {
                    // The file name is the current time in milliseconds plus ".jpg", so repeated
                    // saves into one folder get distinct names unless two fall in the same
                    // millisecond.
                    String path = bundle.getString("file") + File.separator
                            + System.currentTimeMillis() + ".jpg";
                    // Captures the switcher's visible child, so the saved image is what is
                    // rendered on screen, not the downloaded file.
                    Bitmap bmp = Utils.captureView(is.getCurrentView());

                    if (OfflineUtil.saveLocalBitmap(bmp, path))
                        Toast.makeText(this, "保存成功", Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(this, "保存失败", Toast.LENGTH_LONG).show();

                }
            }
        }

    }

    /**
     * Called by the switcher to create its children; each fills the frame and fits its image
     * inside while keeping its proportions.
     */
    public View makeView()
    {
        ImageView i = new ImageView(this);
        i.setScaleType(ImageView.ScaleType.FIT_CENTER);
        i.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT));
        return i;
    }

    /**
     * Runs the server request on a background thread and applies the result on the UI thread; the
     * progress type is never published.
     */
    class GetPicTask extends AsyncTask<String, ArrayList<PictureInfo>, ArrayList<PictureInfo>>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Shown on the UI thread before the request; onPostExecute hides it whether or not a
            // result came back.
            waitingBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<PictureInfo> doInBackground(String... params)
        {
            // Assigns the shared albums field from the background thread; the listeners read its
            // base path after onPostExecute.
            albums = HelperFactory.getInstance().getServerStub().getPicInfo(PicListActivity.this,
                    SplashActivity.uid, params[0], page + "");
            page++;
            return albums.getPicList();
        }

        @Override
        protected void onPostExecute(ArrayList<PictureInfo> result)
        {
            super.onPostExecute(result);
            waitingBar.setVisibility(View.GONE);
            if (result != null)
            {

                // Appends rather than replaces, so a later page would extend the same list the
                // adapter already holds.
                picList.addAll(result);

                // The adapter is built once over picList itself, so later fetches only need
                // notifyDataSetChanged.
                if (adapter == null)
                {
                    adapter = new PicAdapter(PicListActivity.this, picList, albums);
                    smallGallery.setAdapter(adapter);
                }

                adapter.notifyDataSetChanged();
                // Returns the thumbnail gallery to the first picture.
                smallGallery.setSelection(0);
                // The slideshow starts once the first page is shown.
                if (timer == null)
                {
                    // A TimerTask can be scheduled only once, hence the timer is created only on
                    // the first successful fetch. The first tick comes 3000 ms after scheduling
                    // and then one every 3000 ms.
                    timer = new Timer();
                    timer.schedule(mTimerTask, SLIDE_MILLIS, SLIDE_MILLIS);
                }

            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the timer thread so no further ticks post work to this finished activity.
        if (timer != null)
            timer.cancel();
        System.gc();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Resets the shared index to the first picture; the timer is not stopped here and keeps
        // advancing from 0.
        tcount = 0;
        System.gc();
    }

    /**
     * Index of the picture the slideshow shows; it is written by the timer thread and by the
     * UI-thread listeners.
     */
    int tcount = 0;
    static final long SLIDE_MILLIS = 3000;
    Timer timer;

    /**
     * Runs on the timer's own thread, so it only advances the index there and hands all view work
     * to runOnUiThread.
     */
    TimerTask mTimerTask = new TimerTask()
    {
        public void run()
        {
            // Wraps after the last picture: with 5 pictures, index 4 goes to 0, and any other
            // index goes up by one.
            if (tcount == picList.size() - 1)
                tcount = 0;
            else
                tcount++;
            System.out.println("tcount=" + tcount);
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Reads tcount when the posted runnable runs, so it uses the index as of that
                    // moment rather than as of the tick.
                    smallGallery.setSelection(tcount);
                    textPos.setText((tcount + 1) + "/" + picCount);
                    PictureInfo pic = picList.get(tcount);
                    String picurl = albums.getBasePath() + pic.getPicPath();
                    Bitmap cachedImage = asyncImageLoader.loadDrawable(picurl, new AsyncImageLoader.ImageCallback()
                    {
                        public void imageLoaded(Bitmap imageDrawable, String imageUrl)
                        {
                            if (imageDrawable != null)
                            {
                                iv.setImageBitmap(imageDrawable);
                                is.setImageDrawable(iv.getDrawable());
                            }
                        }
                    }, PicListActivity.this);
                    if (cachedImage != null)
                    {
                        iv.setImageBitmap(cachedImage);
                        is.setImageDrawable(iv.getDrawable());
                    }
                }
            });

        }
    };
}
