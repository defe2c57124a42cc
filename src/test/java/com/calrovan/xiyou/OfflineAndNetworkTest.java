/*
 * Checks what the app shows and does when the local server stops or the active network changes.
 * setUp starts the server with its default data, grants permissions, and keeps the application and
 * its ConnectivityManager for the tests. The tests cover four areas: replies kept from earlier
 * requests, the connectivity receiver's toasts and its static connectInfo flag, the three sources
 * AsyncImageLoader draws from, and NetUtil and Constants.getProxy.
 */
package com.calrovan.xiyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import com.calrovan.xiyou.network.AsyncImageLoader;
import com.calrovan.xiyou.network.Constants;
import com.calrovan.xiyou.network.NetEventReceive;
import com.calrovan.xiyou.network.NetUtil;
import com.calrovan.xiyou.network.OfflineUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Offline mode, image loading and the network helpers. */
@RunWith(RobolectricTestRunner.class)
public class OfflineAndNetworkTest {
	private HttpServer server;
	private Application app;
	private ConnectivityManager connectivity;

	@Before
	public void setUp() throws Exception {
		server = AppHarness.startServer();
		AppHarness.grantPermissions();
		app = RuntimeEnvironment.getApplication();
		connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * Builds a connected NetworkInfo of the given type. mTypeName is set by reflection because
	 * newInstance takes no type name, and that name is what NetUtil.getNetwork reports.
	 */
	private static NetworkInfo network(int type, String name) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type,
				0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(info, "mTypeName", name);
		return info;
	}

	/** Opens a screen and waits for its task to end; returns how many items its list shows. */
	private static int shown(Class<? extends Activity> screen, Intent intent, int list)
			throws Exception {
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		View bar = activity.findViewById(R.id.waiting_bar);
		// The waiting bar turning GONE is taken as the sign that the screen's loading task has
		// ended.
		assertTrue(AppHarness.waitFor(() -> bar.getVisibility() == View.GONE));
		AdapterView<?> view = activity.findViewById(list);
		// A list that never got an adapter counts as zero items.
		return view.getAdapter() == null ? 0 : view.getAdapter().getCount();
	}

	@Test
	public void cachedRepliesShowWhenServerIsGone() throws Exception {
		// First pass is online: 3 albums under pid 0 and 5 photos in catalog 3.
		assertEquals(3, shown(AlbumListActivity.class, new Intent().putExtra("pid", 0), R.id.album_list));
		assertEquals(5, shown(AlbumDetailActivity.class, new Intent().putExtra("detailid", 3),
				R.id.albumgrid));
		server.stop(0);

		// With the server stopped, the same two requests still give 3 and 5, so both replies were
		// kept from the first pass.
		assertEquals(3, shown(AlbumListActivity.class, new Intent().putExtra("pid", 0), R.id.album_list));
		assertEquals(5, shown(AlbumDetailActivity.class, new Intent().putExtra("detailid", 3),
				R.id.albumgrid));
		// pid 1 and detailid 2 were not requested earlier in this test, so with no server there is
		// nothing to show.
		assertEquals(0, shown(AlbumListActivity.class, new Intent().putExtra("pid", 1), R.id.album_list));
		assertEquals(0, shown(AlbumDetailActivity.class, new Intent().putExtra("detailid", 2),
				R.id.albumgrid));
	}

	@Test
	public void connectivityBroadcastsToastOnlyOnChange() {
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		// Sent with the active network as Robolectric starts it, so no toast is expected.
		app.sendBroadcast(change);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getLatestToast());

		// Dropping the active network must bring the offline-mode toast and clear connectInfo.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		app.sendBroadcast(change);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("网络已断开，启用离线模式", ShadowToast.getTextOfLatestToast());
		assertFalse(NetEventReceive.connectInfo);

		// A connected WIFI network must bring the online-mode toast and set connectInfo again.
		shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, "WIFI"));
		app.sendBroadcast(change);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("网络已连接，启用在线模式", ShadowToast.getTextOfLatestToast());
		assertTrue(NetEventReceive.connectInfo);
	}

	@Test
	public void imagesComeFromMemoryDiskThenNetwork() throws Exception {
		String url = "http://albums.example/pic/3_1.png";
		// Two slots so the anonymous callbacks can hand their bitmaps back; slot 0 is for the
		// network load, slot 1 for the later one.
		final Bitmap[] loaded = new Bitmap[2];
		AsyncImageLoader loader = new AsyncImageLoader();
		// A fresh loader returns null at once and delivers the bitmap later through the callback.
		assertNull(loader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
				loaded[0] = bitmap;
			}
		}, app));
		assertTrue(AppHarness.waitFor(() -> loaded[0] != null));
		assertEquals(64, loaded[0].getWidth());
		// The same loader now returns the bitmap directly, so no callback is passed.
		assertNotNull(loader.loadDrawable(url, null, app));
		server.stop(0);

		// A new loader has nothing in memory and the server is stopped, yet the callback still
		// gets a bitmap, so it comes from what the first load left on disk.
		assertNull(new AsyncImageLoader().loadDrawable(url, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
				loaded[1] = bitmap;
			}
		}, app));
		assertTrue(AppHarness.waitFor(() -> loaded[1] != null));

		File pictures = new File(Environment.getExternalStorageDirectory(), Constants.EXTERNALFILEPATH
				+ File.separator + Constants.EXTERNALPICPATH);
		pictures.mkdirs();
		// A file inside the directory shows that clearBitmap removes the directory even when it is
		// not empty.
		new File(pictures, "1.jpg").createNewFile();
		OfflineUtil.clearBitmap();
		assertFalse(pictures.exists());
	}

	@Test
	public void networkHelpersFollowActiveNetwork() {
		NetUtil net = NetUtil.getInstance(app);
		shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, "MOBILE"));
		// With a MOBILE network, checkNetwork is true and getNetwork gives its type name. With
		// none, they give false and an empty string.
		assertTrue(net.checkNetwork());
		assertEquals("MOBILE", net.getNetwork());
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(net.checkNetwork());
		assertEquals("", net.getNetwork());

		System.setProperty("http.proxyHost", "proxy.example");
		System.setProperty("http.proxyPort", "3128");
		try {
			shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, "MOBILE"));
			// On MOBILE, getProxy copies the http.proxyHost and http.proxyPort system properties
			// into Constants' static fields. On WIFI, it clears mHasProxy.
			Constants.getProxy(app);
			assertTrue(Constants.mHasProxy);
			assertEquals("proxy.example", Constants.mProxyHost);
			assertEquals(3128, Constants.mProxyPort);
			shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, "WIFI"));
			Constants.getProxy(app);
			assertFalse(Constants.mHasProxy);
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}
