/*
 * Follows the chain of started activities from the launcher intent for at most four screens,
 * printing each screen's class with its numeric extras. It stops at the first screen whose view
 * tree holds an AdapterView, waits for that list to fill, and prints one line per item.
 */
package com.calrovan.xiyou;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.calrovan.xiyou.entity.AlbumInfo;
import com.calrovan.xiyou.entity.PictureInfo;

import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app on Robolectric against a running album server (-Dalbum.server=host:port), as the
 * launcher would, and prints each screen it lands on with what it lists. Not a test: run it with
 * -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		// The value is split at the colon into host and port for AppHarness.useProxy.
		String[] server = System.getProperty("album.server", "127.0.0.1:8080").split(":");
		AppHarness.useProxy(server[0], Integer.parseInt(server[1]));
		AppHarness.grantPermissions();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.calrovan.xiyou", SplashActivity.class.getName());
		// The cap of four screens ends a chain of activities that keep starting each other, and a
		// null intent from nextStarted ends it earlier.
		for (int screen = 0; intent != null && screen < 4; screen++) {
			final Activity activity = AppHarness.open(intent);
			StringBuilder line = new StringBuilder("screen: " + activity.getClass().getSimpleName());
			for (String key : intent.getExtras() == null ? new HashSet<String>()
					: intent.getExtras().keySet())
				if (intent.getExtras().get(key) instanceof Number)
					line.append(" " + key + "=" + intent.getExtras().get(key));
			System.out.println(line);
			final AdapterView<?> list = findList(activity.getWindow().getDecorView());
			if (list != null) {
				// The wait's result is not checked, so a list that stays empty still ends the run,
				// with no item lines.
				AppHarness.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
				for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
					System.out.println("  " + describe(list.getAdapter().getItem(i)));
				// Screens after the first list are never followed.
				return;
			}
			intent = AppHarness.nextStarted();
		}
	}

	/**
	 * Depth-first search that returns the first AdapterView met, the given view included, or null
	 * when the tree has none.
	 */
	private static AdapterView<?> findList(View view) {
		if (view instanceof AdapterView)
			return (AdapterView<?>) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				AdapterView<?> found = findList(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	private static String describe(Object item) {
		if (item instanceof AlbumInfo)
			return ((AlbumInfo) item).getAlbumId() + " " + ((AlbumInfo) item).getAlbumTitle();
		if (item instanceof PictureInfo)
			return ((PictureInfo) item).getPicPath();
		// Any other item, null included, prints through String.valueOf.
		return String.valueOf(item);
	}
}
