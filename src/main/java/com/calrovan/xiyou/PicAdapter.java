/*
 * Binds pictures to rows that each show one image stretched to fill its view. The image URL is the
 * album base path joined to the picture's path. getView sets that URL as the image view's tag and
 * shows a cached bitmap at once. AsyncImageLoader's callback sets the image later only if the
 * view's tag still names that URL.
 */
package com.calrovan.xiyou;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.calrovan.xiyou.entity.AlbumsInfo;
import com.calrovan.xiyou.entity.PictureInfo;
import com.calrovan.xiyou.network.AsyncImageLoader;

import java.util.ArrayList;

public class PicAdapter extends BaseAdapter {
	private Context ctx;
	private ArrayList<PictureInfo> picList = new ArrayList<PictureInfo>();
	private AlbumsInfo albums;
	/**
	 * Stays empty when no album info is given, so picture paths are then used as they stand.
	 */
	String baseUrl = "";
	private AsyncImageLoader asyncImageLoader;

	public PicAdapter(Context ctx, ArrayList<PictureInfo> picList,
			AlbumsInfo albums) {
		this.ctx = ctx;
		this.picList = picList;
		this.albums = albums;
		asyncImageLoader = new AsyncImageLoader();
		if (albums != null) {
			baseUrl = albums.getBasePath();
		}
	}

	public int getCount() {
		// A null list gives zero rows.
		return picList != null ? picList.size() : 0;
	}

	public Object getItem(int position) {
		return picList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final int itemLayout = R.layout.pic_item;
		ListHolder listHolder;

		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(itemLayout, null);

			listHolder = new ListHolder();
			listHolder.icon = (ImageView) convertView
					.findViewById(R.id.list_icon_left);

			convertView.setTag(listHolder);
		} else {
			listHolder = (ListHolder) convertView.getTag();
		}
		PictureInfo pic = picList.get(position);

		if (picList != null && picList.size() > 0) {

			// The URL is a plain concatenation with no separator added: base path "pics/" and
			// picture path "a.jpg" give "pics/a.jpg".
			listHolder.iconurl = baseUrl + pic.getPicPath();

			listHolder.icon.setTag(listHolder.iconurl);
			// The callback writes to the holder captured here, only while its tag still names this
			// URL.
			final ListHolder holder = listHolder;
			Bitmap bitmap = asyncImageLoader.loadDrawable(baseUrl
					+ pic.getPicPath(),
					new AsyncImageLoader.ImageCallback(convertView) {
						@Override
						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl) {
							// A null image, or one for a URL the recycled row no longer
							// shows, leaves whatever the view already shows.
							if (imageDrawable != null
									&& imageUrl.equals(holder.icon.getTag())) {
								holder.icon.setImageBitmap(imageDrawable);
							}
						}
					}, ctx);
			// With no cached bitmap the view keeps what it showed before, which for a recycled row
			// is the previous picture until the callback replaces it.
			if (bitmap != null) {
				listHolder.icon.setImageBitmap(bitmap);
			}

			// FIT_XY scales the image to the view's size without keeping its aspect ratio.
			listHolder.icon.setScaleType(ScaleType.FIT_XY);
		}
		return convertView;
	}

	class ListHolder {
		ImageView icon;
		String iconurl;
	}

}
