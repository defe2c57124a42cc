/*
 * Adapter that shows each picture of a shared list as a poster-layout cell whose image is loaded
 * asynchronously by URL. getView inflates a cell only when no recycled one is given and keeps its
 * ImageView in a ListHolder tag. It shows a placeholder until a bitmap is available and tags the
 * image with its URL, so a late callback for a recycled cell is ignored. The list is the caller's
 * own instance, so changes to it appear after notifyDataSetChanged.
 */
package com.calrovan.xiyou;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.calrovan.xiyou.entity.PictureInfo;
import com.calrovan.xiyou.network.AsyncImageLoader;

import java.util.ArrayList;

public class PicbigAdapter extends BaseAdapter
{

    /**
     * The empty initial list is replaced by the constructor's argument.
     */
    private ArrayList<PictureInfo> picList = new ArrayList<PictureInfo>();
    private Context ctx;
    private AsyncImageLoader asyncImageLoader;
    private Gallery picsmall;

    public PicbigAdapter(Context context, ArrayList<PictureInfo> picList, Gallery picsmall)
    {
        ctx = context;
        this.picList = picList;
        asyncImageLoader = new AsyncImageLoader();
        this.picsmall = picsmall;
    }

    public int getCount()
    {
        // A null list counts as empty, so the gallery shows no cells instead of failing.
        return picList != null ? picList.size() : 0;

    }

    public Object getItem(int position)
    {
        return picList.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        int itemLayout = R.layout.poster;
        ListHolder listHolder = null;
        // Inflation and findViewById happen only for new cells; recycled cells get their holder
        // back from the tag.
        if (convertView == null)
        {
            LayoutInflater mInflater = (LayoutInflater) ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(itemLayout, null);
            listHolder = new ListHolder();
            listHolder.icon = (ImageView) convertView.findViewById(R.id.poster);
            convertView.setTag(listHolder);
        }
        else
        {
            listHolder = (ListHolder) convertView.getTag();
        }

        PictureInfo pic = picList.get(position);
        if (picList != null && picList.size() > 0)
        {
            listHolder.iconurl = pic.getPicUrl();
            // Set before the load starts, so the callback below compares against the URL this cell
            // is currently meant to show.
            listHolder.icon.setTag(listHolder.iconurl);
            final ListHolder holder = listHolder;
            Bitmap cachedImage = asyncImageLoader.loadDrawable(pic.getPicUrl(),
                    new AsyncImageLoader.ImageCallback()
                    {
                        public void imageLoaded(Bitmap imageDrawable, String imageUrl)
                        {
                            // A late load for a URL this recycled cell no longer shows is dropped.
                            if (!imageUrl.equals(holder.icon.getTag()))
                                return;
                            if (imageDrawable == null)
                                holder.icon.setImageResource(R.drawable.grdbak);
                            else
                                holder.icon.setImageBitmap(imageDrawable);
                        }
                    }, ctx);
            // On a miss the placeholder shows at once; the callback later swaps in the bitmap, or
            // the placeholder again if the load yields null.
            if (cachedImage == null)
                listHolder.icon.setImageResource(R.drawable.grdbak);
            else
                listHolder.icon.setImageBitmap(cachedImage);
            listHolder.icon.setAdjustViewBounds(true);
            // FIT_XY stretches the bitmap to the view's bounds and ignores its proportions.
            listHolder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        return convertView;

    }

    /**
     * Per-cell record of the image view and the URL it was last asked to show.
     */
    class ListHolder
    {
        ImageView icon;
        String iconurl;
    }

}
