/*
 * Binds a list of albums to list rows, each with a title and a cover image that AsyncImageLoader
 * fetches and that is drawn with rounded corners. getView reuses inflated rows through a holder
 * kept in the row's tag. It sets the cover URL as the image view's tag and shows a cached bitmap
 * at once, or the grdbak placeholder otherwise. The loader's callback fills in the image later
 * only if a view tagged with that URL is still found.
 */
package com.calrovan.xiyou;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrovan.xiyou.entity.AlbumInfo;
import com.calrovan.xiyou.entity.BaseInfo;
import com.calrovan.xiyou.network.AsyncImageLoader;
import com.calrovan.xiyou.network.Utils;

import java.util.ArrayList;

public class AlbumInfoAdapter extends BaseAdapter {
	String TAG = this.getClass().getName();
	private Context ctx;
	private ArrayList<AlbumInfo> albumList = new ArrayList<AlbumInfo>();
	private ListView listView;
	private BaseInfo baseInfo;
	private String basePath = "";
	private AsyncImageLoader asyncImageLoader;

	public AlbumInfoAdapter(Context ctx, ArrayList<AlbumInfo> albumList,
			ListView listView, BaseInfo baseInfo) {
		this.ctx = ctx;
		// The list is kept by reference, so albums that the activity appends show up after
		// notifyDataSetChanged.
		this.albumList = albumList;
		this.listView = listView;
		this.baseInfo = baseInfo;
		if (baseInfo != null) {
			basePath = baseInfo.getBasePath();
		}
		asyncImageLoader = new AsyncImageLoader();
	}

	public int getCount() {
		// A null list and an empty list both count as zero rows.
		if (albumList == null || albumList.size() <= 0)
			return 0;
		return albumList.size();
	}

	public Object getItem(int position) {
		return albumList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		int itemLayout = R.layout.album_item;
		AlbumInfo s = albumList.get(position);
		ListHolder listHolder;

		// A row is inflated only when there is none to recycle. A recycled row brings back its
		// holder through getTag.
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(itemLayout, null);

			listHolder = new ListHolder();
			listHolder.imgAlbum = (ImageView) convertView
					.findViewById(R.id.list_icon_left);
			listHolder.title = (TextView) convertView.findViewById(R.id.title);

			convertView.setTag(listHolder);
		} else {
			listHolder = (ListHolder) convertView.getTag();
		}
		// 绑定数据
		final String imgUrl = s.getAlbumPicurl();
		listHolder.title.setText(s.getAlbumTitle());
		// The callback finds the image through this tag with findViewWithTag. Once the row is
		// recycled for another album the tag changes, so a late image for the old URL finds no
		// view and is dropped.
		listHolder.imgAlbum.setTag(imgUrl);

		Bitmap bitmap = asyncImageLoader.loadDrawable(imgUrl,
				new AsyncImageLoader.ImageCallback(convertView) {

					@Override
					public void imageLoaded(Bitmap imageDrawable,
							String imageUrl) {
						final ImageView aIv = (ImageView) getView()
								.findViewWithTag(imageUrl);
						if (aIv != null) {
							if (imageDrawable == null) {
								aIv.setImageResource(R.drawable.grdbak);
							} else {
								aIv.setImageBitmap(Utils
										.getRoundedCornerBitmap(imageDrawable));
							}
						}
					}

				}, ctx);

		// A null return means no bitmap is ready yet, so the placeholder shows in the meantime.
		if (bitmap == null) {
			listHolder.imgAlbum.setImageResource(R.drawable.grdbak);
		} else {
			listHolder.imgAlbum.setImageBitmap(Utils.getRoundedCornerBitmap(bitmap));
		}

		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	class ListHolder {
		ImageView imgAlbum;
		TextView title;
	}
}
