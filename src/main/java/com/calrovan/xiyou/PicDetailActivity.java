/*
 * Shows a caller-supplied list of pictures as a full-screen swipeable Gallery and lets the user
 * set the selected one as wallpaper from the options menu. onCreate reads the "list" and
 * "position" extras, builds an ImageAdapter over that list and selects the starting picture. The
 * adapter loads each picture on demand through AsyncImageLoader and toggles the shared waiting bar
 * while a load is pending. The menu handler fetches the selected picture again by its path and
 * scales it before handing it to the system wallpaper.
 */
package com.calrovan.xiyou;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.calrovan.xiyou.entity.PictureInfo;
import com.calrovan.xiyou.network.AsyncImageLoader;
import com.calrovan.xiyou.network.Utils;

import java.util.ArrayList;

/**
 * 用于展示图片的Gallery，可通过菜单设为壁纸
 * 
 * 
 */
public class PicDetailActivity extends Activity
{
    /**
     * Supplied whole by the launching intent; the adapter and the wallpaper action both index into
     * it by gallery position.
     */
    ArrayList<PictureInfo> picList;
    PictureInfo picture;
    Gallery gallery;
    int screenWidth;
    int screenHeight;
    int position;
    private View waitingBar;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Removing the title and setting the fullscreen flag give the gallery the whole screen;
        // requestWindowFeature has to run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.pic_item);
        waitingBar = findViewById(R.id.waiting_bar);
        // Defaults to 0, the first picture, when the caller passes no position.
        position = getIntent().getIntExtra("position", 0);

        picList = (ArrayList<PictureInfo>) getIntent().getSerializableExtra("list");
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Screen size in pixels, kept only for sizing the wallpaper bitmap.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        gallery = (Gallery)findViewById(R.id.gallery);
        gallery.setAdapter(new ImageAdapter(this));
        gallery.setSelection(position);
        gallery.setOnLongClickListener(new View.OnLongClickListener()
        {

            // Returning false reports the long press as not handled, so this listener adds no
            // behaviour of its own.
            public boolean onLongClick(View v)
            {
                return false;
            }
        });
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Group 0, item id 0, order 0; the id 0 is what onOptionsItemSelected switches on.
        menu.add(0, 0, 0, "设为壁纸");
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        super.onOptionsItemSelected(item);
        switch (item.getItemId())
        {
        case 0:
            try
            {
                // Uses the gallery's current selection rather than the starting position, so the
                // wallpaper matches the picture on screen.
                Bitmap bmp = Utils.getURLBitmap(picList.get(gallery.getSelectedItemPosition())
                        .getPicPath(), this);
                // Scaled to twice the screen width by the screen height; e.g. a 720x1280 screen
                // yields a 1440x1280 bitmap. Any exception from loading or scaling lands in the
                // catch and shows the failure toast.
                setWallpaper(Bitmap.createScaledBitmap(bmp, screenWidth * 2, screenHeight, true));
                Toast.makeText(this, "设置成功", Toast.LENGTH_LONG).show();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Toast.makeText(this, "设置失败", Toast.LENGTH_LONG).show();
            }
            break;
        }
        // Returns true for every item, marking the selection as handled.
        return true;
    }

    /**
     * 构造Gallery的adapter
     * 
     * 
     */
    public class ImageAdapter extends BaseAdapter
    {
        private Context myContext;
        /**
         * One loader instance serves every position of this adapter.
         */
        private AsyncImageLoader asyncImageLoader;

        public ImageAdapter(Context c)
        {
            myContext = c;

            asyncImageLoader = new AsyncImageLoader();
        }

        public int getCount()
        {
            return picList.size();
        }

        public Object getItem(int position)
        {
            return picList.get(position);
        }

        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Builds a fresh ImageView on every call instead of reusing convertView, and shows the
         * waiting bar. It then either fills the view from the loader's immediate result and hides
         * the bar, or leaves the view empty until the callback sets the bitmap and hides the bar.
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ImageView i = new ImageView(myContext);
            waitingBar.setVisibility(View.VISIBLE);
            final PictureInfo pic = picList.get(position);
            if (picList != null && picList.size() > 0)
            {
                Bitmap cachedImage = asyncImageLoader.loadDrawable(pic.getPicPath(),
                        new AsyncImageLoader.ImageCallback(convertView)
                        {
                            public void imageLoaded(Bitmap imageDrawable, String imageUrl)
                            {
                                // A null bitmap leaves the view blank, but the waiting bar is
                                // still hidden.
                                if (imageDrawable != null)
                                {
                                    i.setImageBitmap(imageDrawable);
                                }
                                waitingBar.setVisibility(View.GONE);
                            }
                        }, myContext);
                if (cachedImage != null)
                {
                    i.setImageBitmap(cachedImage);
                    waitingBar.setVisibility(View.GONE);
                }
            }

            // Each cell fills the gallery, so one picture is shown at a time.
            i.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,
                    Gallery.LayoutParams.FILL_PARENT));
            return i;
        }
    }
}
