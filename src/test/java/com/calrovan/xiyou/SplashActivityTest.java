/*
 * Checks where the splash screen sends a first run, depending on the list type the server's
 * version reply gives, and how MainHandler reads that reply. setUp starts the server with its
 * default data and tearDown stops whichever server the test left running. The grid test swaps in a
 * data file with a changed version line and restarts the server on it before launching.
 */
package com.calrovan.xiyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import android.widget.GridView;

import com.calrovan.xiyou.entity.PictureInfo;
import com.calrovan.xiyou.handler.MainHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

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
		// pid 0 is the root id from the default version line.
		assertEquals(0, next.getIntExtra("pid", -1));
		// The update thread asks too, so the stored uid is one of the first two the server gave.
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("shareUid", Context.MODE_PRIVATE)
				.getString("uid", "").matches("[12]"));
	}

	@Test
	public void gridListTypeOpensRootCatalogPictures() throws Exception {
		// The default server is stopped so a new one can be started on the edited copy.
		server.stop(0);
		File data = File.createTempFile("albums", ".txt");
		// Replacing the version line's text sets root id 2 and list type grid. If that exact text
		// were absent, the copy would stay unchanged and the class assertion below would fail.
		Files.write(data.toPath(), new String(Files.readAllBytes(Paths.get("stubs/albums.txt")),
				StandardCharsets.UTF_8).replace("version 1.0 0 list", "version 1.0 2 grid")
				.getBytes(StandardCharsets.UTF_8));
		server = AppHarness.startServer(data.getPath());
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent next = AppHarness.nextStarted();
		assertEquals(AlbumDetailActivity.class.getName(), next.getComponent().getClassName());

		GridView grid = AppHarness.open(next).findViewById(R.id.albumgrid);
		assertTrue(AppHarness.waitFor(() -> grid.getAdapter() != null));
		// With root id 2, the first picture is index 0 of catalog 2, named 2_1, so its preview
		// path ends in /2_1_s.png.
		assertTrue(((PictureInfo) grid.getAdapter().getItem(0)).getPreviewPath().endsWith("/2_1_s.png"));
	}

	@Test
	public void indentedReplyWithEmptyRootIdKeepsTheRest() throws Exception {
		MainHandler handler = new MainHandler();
		AppHarness.parse(handler, "<version>\n\t<root_id></root_id>\n\t<list_type>grid</list_type>\n</version>");
		// An empty root_id element gives 0, and the tab and newline text between elements must not
		// spoil list_type.
		assertEquals(0, handler.current.getRootId());
		assertEquals("grid", handler.current.getListType());
	}
}
