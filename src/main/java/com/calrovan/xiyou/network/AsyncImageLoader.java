/*
 * Loads bitmaps by URL through a soft-reference memory cache, then the disk cache in OfflineUtil,
 * then a network download through Utils. loadDrawable returns a cached bitmap at once. Otherwise
 * it returns null, loads on a new thread and hands the result to the callback through a Handler on
 * the calling thread.
 */
package com.calrovan.xiyou.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

//需要使用异步加载的图片 
/**
 * 读取图片使用 本地-》网络 
 */
public class AsyncImageLoader {	
	//图片缓存对象
	private Map<String, SoftReference<Bitmap>> imageCache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
		
	public Bitmap loadDrawable(final String imageUrl,
			final ImageCallback callback,final Context context) {
		//如果缓存过就会从缓存中取出数据  
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			if (softReference.get() != null) {
				return softReference.get();
			}
		}
		//缓存中没有图象则从本地或网络取出数据，并将取出的数据缓存到内存中  
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				callback.imageLoaded((Bitmap)message.obj,imageUrl);
			}
		};
		new Thread() {
			@Override
			public void run() {
				Bitmap drawable = loadImageFromUrl(imageUrl,context);
				// A null result is cached too, but its reference yields null, so the next call for
				// that URL loads again.
				imageCache.put(imageUrl, new SoftReference<Bitmap>(drawable));
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		}.start();
		return null;
	}
	//得到图片文件
	public Bitmap loadImageFromUrl(String urlString,Context context,boolean opt){
		 try {
			 Bitmap bf;
				// Checks the disk first, keyed by the URL; only a miss downloads the image and
				// writes a JPEG copy for next time. Any exception is printed and gives null.
				if(opt){
					/*********本地********/
					bf = OfflineUtil.loadBitmap(urlString);
					if(bf==null){
					/**********网络******/
						bf = Utils.getURLBitmap(urlString,context);
						OfflineUtil.saveBitmap(bf, urlString);
					}
					return bf;
				}else{
					return Utils.getURLBitmap(urlString,context);
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}	
	protected Bitmap loadImageFromUrl(String urlString,Context context){
		Bitmap bitmap = null;
		try {
		
			bitmap = loadImageFromUrl(urlString,context, true);
			return bitmap;
		} catch (Exception e) {
		}

		return bitmap;
	}
	
	/**  *  * 回调接口  *  */  
	public static abstract class ImageCallback {
		
		private View view;
		
		public ImageCallback(){
			
		}
		public ImageCallback(View view){
			this.view = view;
		}
		public View getView() {
			return view;
		}

		public void setView(View view) {
			this.view = view;
		}

		public abstract void imageLoaded(Bitmap bitmap, String url);
	}
	
	
}
