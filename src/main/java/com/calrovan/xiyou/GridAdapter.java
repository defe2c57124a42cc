/*
 * Feeds image cells to a GridView in one of two modes, chosen by whether albums is null. getView
 * inflates or reuses a cell and picks either the album cover URL or the picture preview path. It
 * shows a cached bitmap or the grdbak placeholder, and AsyncImageLoader's callback replaces it
 * later while the cell's tag still matches. In picture mode, binding the last cell asks the owning
 * AlbumDetailActivity for the next page when the reply kept in albums marks a further page.
 */
package com.calrovan.xiyou;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.calrovan.xiyou.entity.AlbumInfo;
import com.calrovan.xiyou.entity.AlbumsInfo;
import com.calrovan.xiyou.entity.BaseInfo;
import com.calrovan.xiyou.entity.PictureInfo;
import com.calrovan.xiyou.network.AsyncImageLoader;

import java.util.ArrayList;

/**
 * Built with the album list (first constructor, albums stays null) it shows one cell per album with
 * its cover; built with pictures it shows their previews and pages on the last cell.
 */
public class GridAdapter extends BaseAdapter {
	private Context ctx;
	private ArrayList<AlbumInfo> albumList = new ArrayList<AlbumInfo>();
	private GridView grdView;
	private BaseInfo baseInfo;
	/**
	 * The list is held by reference. AlbumDetailActivity appends to this same list and swaps
	 * albums before it notifies.
	 */
	ArrayList<PictureInfo> picList = new ArrayList<PictureInfo>();
	private String basePath = "";
	private AsyncImageLoader asyncImageLoader;
	/**
	 * A null value selects album mode. The owner replaces it with each new page reply, so the
	 * next-page check always reads the latest reply.
	 */
	AlbumsInfo albums;

	public GridAdapter(Context ctx, ArrayList<AlbumInfo> albumList,
			GridView grd, BaseInfo baseInfo) {
		this.ctx = ctx;
		this.albumList = albumList;
		this.grdView = grd;
		this.baseInfo = baseInfo;
		if (baseInfo != null) {
			basePath = baseInfo.getBasePath();
		}
		asyncImageLoader = new AsyncImageLoader();
	}

	public GridAdapter(Context context, ArrayList<PictureInfo> picList,
			AlbumsInfo albumsinfo) {
		this.ctx = context;
		this.picList = picList;
		this.albums = albumsinfo;
		asyncImageLoader = new AsyncImageLoader();
		if (albums != null) {
			basePath = albums.getBasePath();
		}
	}

	private ArrayList<?> items() {
		return albums == null ? albumList : picList;
	}

	public int getCount() {
		// A null backing list and an empty one both give zero cells.
		if (items() == null || items().size() <= 0)
			return 0;
		return items().size();
	}

	public Object getItem(int position) {

		return items().get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		int itemLayout = R.layout.grid_item;
		ListHolder listHolder;

		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(itemLayout, null);

			listHolder = new ListHolder();
			listHolder.imgAlbum = (ImageView) convertView
					.findViewById(R.id.albumsview);

			convertView.setTag(listHolder);
		} else {
			listHolder = (ListHolder) convertView.getTag();
		}
		// 绑定数据
		final String imgUrl = albums == null ? albumList.get(position)
				.getAlbumPicurl() : picList.get(position).getPreviewPath();
		// The callback uses this tag with findViewWithTag, so a late image for a cell that now
		// shows another URL finds no view and is dropped.
		listHolder.imgAlbum.setTag(imgUrl);
		Bitmap bitmap = asyncImageLoader.loadDrawable(imgUrl,
				new AsyncImageLoader.ImageCallback(convertView) {

					@Override
					public void imageLoaded(Bitmap imageDrawable,
							String imageUrl) {
						ImageView aIv = (ImageView) getView().findViewWithTag(
								imageUrl);
						if (aIv != null) {
							if (imageDrawable == null) {
								aIv.setImageResource(R.drawable.grdbak);
							} else {
								aIv.setImageBitmap(imageDrawable);
							}
						}
					}

				}, ctx);
		if (bitmap == null) {
			// When no bitmap is ready, the placeholder is decoded as a bitmap. If even that decode
			// returns null, the resource is set directly below.
			bitmap = BitmapFactory.decodeResource(ctx.getResources(),
					R.drawable.grdbak);
		}
		if (bitmap == null) {
			listHolder.imgAlbum.setImageResource(R.drawable.grdbak);
		} else {
			listHolder.imgAlbum.setImageBitmap(bitmap);
		}
		// 显示到最后一项且还有下一页时加载下一页
		if (albums != null && position == getCount() - 1
				&& albums.getNextPage() != null
				&& albums.getNextPage().equalsIgnoreCase("true")) {
			// Picture mode needs ctx to be an AlbumDetailActivity, or this cast fails. For
			// example, with 12 pictures and a reply whose next page reads "true" in any letter
			// case, binding position 11 calls getPic.
			AlbumDetailActivity pa = (AlbumDetailActivity) ctx;
			pa.getPic();
		}
		return convertView;
	}

	class ListHolder {
		ImageView imgAlbum;
	}

}
