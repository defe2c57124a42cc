package com.calrovan.xiyou;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		server = AppHarness.startServer();
		AppHarness.grantPermissions();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void firstRunStoresAssignedUidAndOpensRootAlbumList() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent next = AppHarness.nextStarted();

		assertEquals(AlbumListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("pid", -1));
		assertEquals("1", RuntimeEnvironment.getApplication()
				.getSharedPreferences("shareUid", 0).getString("uid", ""));
	}
}
