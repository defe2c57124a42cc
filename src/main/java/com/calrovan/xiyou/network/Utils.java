/*
 * Provides static helpers for images: fetching a bitmap over HTTP through HttpClients, rounding
 * its corners, snapshotting a view, and draining a stream into bytes. getURLBitmap relies on read
 * to collect the body before decoding.
 */
package com.calrovan.xiyou.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.calrovan.xiyou.download.HttpClients;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap and stream helpers.
 */
public class Utils {

	/**
	 * A copy of bitmap with rounded corners; null gives null.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		// ARGB_8888 is needed because the corners must be transparent, and only a format with
		// alpha can hold that.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The corner radius is one eighth of the shorter side: a 64×48 bitmap gets 48/8 = 6 px
		// corners.
		float roundPx = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 8f;
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		// SRC_IN keeps the picture's pixels only where the rounded rectangle was already drawn, so
		// everything outside the corners stays transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	/**
	 * Fetches and decodes an image through HttpClients, so the proxy setting applies. Null when the
	 * server does not answer 200 or the bytes do not decode.
	 */
	public static Bitmap getURLBitmap(String url, Context context)
			throws IOException {
		HttpClients mHc = new HttpClients(url, context);
		mHc.openConnection();
		// Returns early without reading the body; the test of an unreachable server shows
		// getResponseCode gives -1 there, so that case also ends here.
		if (mHc.getResponseCode() != 200)
			return null;
		InputStream is = mHc.getInputStream();
		byte[] data = read(is);
		is.close();
		// decodeByteArray returns null when the bytes are not an image, so an error page sent with
		// status 200 also yields null.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * Draws the view as it is now into a new bitmap.
	 */
	public static Bitmap captureView(View view) {
		// Width and height are raised to at least 1 because createBitmap throws on zero, which
		// happens for a view that has not been laid out yet.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1),
				Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Reads the stream to its end.
	 */
	public static byte[] read(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		// read returns -1 only at end of stream, while 0 or a partial count just means more may
		// come, so the loop copies exactly len bytes each time.
		while ((len = is.read(buffer)) != -1) {
			baos.write(buffer, 0, len);
		}
		return baos.toByteArray();
	}
}
