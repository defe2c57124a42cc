/*
 * Drives the browsing activities against AlbumServer, with the proxy pointed at it before each
 * test. Each test builds an activity through Robolectric, waits for background loading with
 * AppHarness.waitFor, then taps rows or menu items and checks the intents, toasts and views that
 * result. Counts, ids and colours asserted here come from the sample data file served in setUp.
 */
package com.calrovan.xiyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrovan.xiyou.entity.PictureInfo;
import com.calrovan.xiyou.handler.AlbumsHandler;
import com.calrovan.xiyou.handler.PictureHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.AlbumServer;

/** The browsing screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {
	/**
	 * A fresh server per test, so request state from one test cannot reach the next.
	 */
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		server = AppHarness.startServer();
		// Granted after the server starts, since both only prepare the environment that the
		// activities need at creation.
		AppHarness.grantPermissions();
	}

	@After
	public void tearDown() {
		// A delay of 0 closes the listener at once and frees the port.
		server.stop(0);
	}

	/**
	 * Waits for an exact count, not just a non-null adapter, because the adapter can appear before
	 * all rows arrive.
	 */
	private static boolean filled(AdapterView<?> view, int count) throws InterruptedException {
		return AppHarness.waitFor(() -> view.getAdapter() != null
				&& view.getAdapter().getCount() == count);
	}

	@Test
	public void albumListShowsCatalogsOpensGridAndAsksBeforeQuitting() throws Exception {
		// pid 0 asks for the top-level catalogs.
		AlbumListActivity activity = Robolectric.buildActivity(AlbumListActivity.class,
				new Intent().putExtra("pid", 0)).setup().get();
		ListView list = activity.findViewById(R.id.album_list);
		assertTrue(filled(list, 3));
		// Calling getView directly builds row 1 without a layout pass, which is how an unattached
		// list in Robolectric can be inspected.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("旅行相册", ((TextView) row.findViewById(R.id.title)).getText().toString());
		ImageView cover = row.findViewById(R.id.list_icon_left);
		// Comparing a pixel with the colour the server paints for cover2 proves the real cover was
		// downloaded, not a placeholder drawable.
		int colour = AlbumServer.colour("/pic/cover2.png");
		assertTrue(AppHarness.waitFor(() -> cover.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) cover.getDrawable()).getBitmap().getPixel(32, 24) == colour));

		// Position 1 is the second catalog; its extras must carry that catalog's id 2 and picture
		// count 15.
		list.performItemClick(null, 1, 1);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AlbumDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("detailid", 0));
		assertEquals(15, next.getIntExtra("picount", 0));

		// onKeyDown returns true, so the back key is consumed and the confirmation dialog is shown
		// instead of leaving.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling lets the click's queued work run before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		// The negative button only dismisses, so the activity keeps running.
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button ends the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void albumGridLoadsPagesFromLastCellAndOpensViewer() throws Exception {
		// Catalog 2 holds 15 pictures.
		AlbumDetailActivity activity = Robolectric.buildActivity(AlbumDetailActivity.class,
				new Intent().putExtra("detailid", 2)).setup().get();
		GridView grid = activity.findViewById(R.id.albumgrid);
		assertTrue(AppHarness.waitFor(() -> grid.getAdapter() != null));
		// Building cell 11, the last cell of the first page, triggers loading of the next page;
		// afterwards the grid must hold all 15.
		grid.getAdapter().getView(11, null, grid);
		assertTrue(filled(grid, 15));

		// Position 13 must reach the viewer with that position and the whole 15-picture list, so
		// the viewer can move past the tapped cell.
		grid.performItemClick(null, 13, 13);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PicDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(13, next.getIntExtra("position", 0));
		assertEquals(15, ((ArrayList<?>) next.getSerializableExtra("list")).size());

		// Catalog 121 spans several pages.
		AlbumDetailActivity large = Robolectric.buildActivity(AlbumDetailActivity.class,
				new Intent().putExtra("detailid", 121)).setup().get();
		GridView largeGrid = large.findViewById(R.id.albumgrid);
		View waitingBar = large.findViewById(R.id.waiting_bar);
		assertTrue(AppHarness.waitFor(() -> largeGrid.getAdapter() != null));
		int shown;
		// Requests the last cell, waits until the waiting bar hides, and repeats while the count
		// grew. The loop stops when a request added nothing, which must happen at 30 items.
		do {
			shown = largeGrid.getAdapter().getCount();
			largeGrid.getAdapter().getView(shown - 1, null, largeGrid);
			assertTrue(AppHarness.waitFor(() -> waitingBar.getVisibility() == View.GONE));
		} while (largeGrid.getAdapter().getCount() > shown);
		assertEquals(30, shown);
		// Asking for the last cell again after the final page must not show the bar, meaning no
		// further load starts.
		largeGrid.getAdapter().getView(29, null, largeGrid);
		assertEquals(View.GONE, waitingBar.getVisibility());
	}

	@Test
	public void indentedRepliesWithEmptyNumbersKeepTheirEntries() throws Exception {
		AlbumsHandler albums = new AlbumsHandler();
		// Newlines and tabs create whitespace text nodes, and empty number elements must not make
		// the handler drop the catalog that follows.
		AppHarness.parse(albums, "<catalogs>\n\t<catalog_count></catalog_count>\n\t<catalog>\n\t\t"
				+ "<catalog_id></catalog_id>\n\t\t<list_count></list_count>\n\t\t"
				+ "<catalog_name>西湖风景</catalog_name>\n\t</catalog>\n</catalogs>");
		assertEquals("西湖风景", albums.current.getAlbumList().get(0).getAlbumTitle());

		PictureHandler pictures = new PictureHandler();
		// The same check for the picture handler: the photo must keep its path even though its
		// numeric fields are empty.
		AppHarness.parse(pictures, "<photos>\n\t<catalog_id></catalog_id>\n\t<photo_count></photo_count>"
				+ "\n\t<photo>\n\t\t<photo_id></photo_id>\n\t\t<photo_path>/pic/1.png</photo_path>"
				+ "\n\t</photo>\n</photos>");
		assertEquals("/pic/1.png", pictures.current.getPicList().get(0).getPicPath());
	}

	@Test
	public void viewerOpensAtPositionAndSetsWallpaper() throws Exception {
		ArrayList<PictureInfo> pictures = new ArrayList<PictureInfo>();
		for (int i = 1; i <= 4; i++) {
			PictureInfo picture = new PictureInfo();
			// The fourth picture uses a different directory, so fetching it fails while the first
			// three succeed.
			picture.setPicPath("http://albums.example/" + (i < 4 ? "pic" : "gone") + "/3_" + i + ".png");
			pictures.add(picture);
		}
		PicDetailActivity activity = Robolectric.buildActivity(PicDetailActivity.class,
				new Intent().putExtra("list", pictures).putExtra("position", 2)).setup().get();
		// The position extra must select that gallery item when the viewer opens.
		assertEquals(2, ((Gallery) activity.findViewById(R.id.gallery)).getSelectedItemPosition());

		RoboMenu menu = new RoboMenu();
		activity.onCreateOptionsMenu(menu);
		// Menu item 0 sets the shown picture as wallpaper.
		activity.onOptionsItemSelected(menu.findItem(0));
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity))
				.getBitmap(WallpaperManager.FLAG_SYSTEM);
		// The stored wallpaper is twice the display width.
		assertEquals(2 * activity.getResources().getDisplayMetrics().widthPixels, wallpaper.getWidth());
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		// Index 3 is the picture that cannot be fetched, so the same menu action must now report
		// the failure toast.
		activity.gallery.setSelection(3);
		activity.onOptionsItemSelected(menu.findItem(0));
		assertEquals("设置失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void catalogGridOpensSlideshowForPhotoCatalogsAndGridForOthers() throws Exception {
		// Started with no extras; the catalog grid loads its two catalogs without any.
		PicPreviewActivity activity = Robolectric.buildActivity(PicPreviewActivity.class).setup().get();
		GridView grid = activity.findViewById(R.id.albumgrid);
		assertTrue(filled(grid, 2));
		assertNotNull(grid.getAdapter().getView(0, null, grid));

		// The first catalog leads to the slideshow with id 11 and 4 pictures.
		grid.performItemClick(null, 0, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(PicListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(11, next.getIntExtra("detailid", 0));
		assertEquals(4, next.getIntExtra("picount", 0));

		// The second catalog leads to the picture grid instead, with id 12.
		grid.performItemClick(null, 1, 1);
		next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AlbumDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(12, next.getIntExtra("detailid", 0));
	}

	@Test
	public void slideshowCountsStepsAndSavesShownPicture() throws Exception {
		// The controller is kept so the activity can be destroyed after the checks.
		ActivityController<PicListActivity> controller = Robolectric.buildActivity(
				PicListActivity.class, new Intent().putExtra("detailid", 3).putExtra("picount", 5))
				.setup();
		PicListActivity activity = controller.get();
		Gallery thumbs = activity.findViewById(R.id.smallpic);
		TextView counter = activity.findViewById(R.id.position);
		assertTrue(filled(thumbs, 5));
		// The counter is 1-based: index 0 shows 1/5.
		assertEquals("1/5", counter.getText().toString());
		// Tapping thumbnail index 2 moves the counter to 3/5 at once.
		thumbs.performItemClick(null, 2, 2);
		assertEquals("3/5", counter.getText().toString());
		// With no further input the slideshow advances itself to 4/5.
		assertTrue(AppHarness.waitFor(() -> counter.getText().toString().equals("4/5")));

		RoboMenu menu = new RoboMenu();
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(0));
		// Menu item 0 opens the folder picker for a result.
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MyFileManager.class.getName(), picker.getComponent().getClassName());
		File folder = new File(Environment.getExternalStorageDirectory(), "saved");
		folder.mkdirs();
		// Feeding the picker's result back makes the activity save the shown picture into that
		// folder.
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra("file", folder.getPath()));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// The saved file is the only one in the folder and is named by digits plus .jpg.
		assertTrue(folder.listFiles()[0].getName().matches("\\d+\\.jpg"));
		controller.destroy();
	}

	@Test
	public void folderPickerBrowsesAndReturnsShownFolder() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		// Creates photos with one subfolder, so opening it must show exactly two rows.
		new File(root, "photos/2026").mkdirs();
		MyFileManager picker = Robolectric.buildActivity(MyFileManager.class).setup().get();
		TextView path = picker.findViewById(R.id.mPath);
		ListView rows = picker.getListView();
		int photos = -1;
		// Adapter items are the HashMaps built by MyFileManager.row, so their toString contains
		// text=photos for that entry; scanning finds its position whatever the listing order.
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			if (rows.getAdapter().getItem(i).toString().contains("text=photos"))
				photos = i;
		rows.performItemClick(null, photos, photos);
		assertEquals(new File(root, "photos").getPath(), path.getText().toString());
		// The two rows are ".." and the single subfolder.
		assertEquals(2, rows.getAdapter().getCount());
		// Row 0 is "..", which leads back to root.
		rows.performItemClick(null, 0, 0);
		assertEquals(root.getPath(), path.getText().toString());

		picker.findViewById(R.id.buttonConfirm).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// Confirm returns the folder being shown, which is root again after going up.
		assertEquals(root.getPath(), shadowOf(picker).getResultIntent().getStringExtra("file"));

		MyFileManager cancelled = Robolectric.buildActivity(MyFileManager.class).setup().get();
		cancelled.findViewById(R.id.buttonCancle).performClick();
		assertTrue(cancelled.isFinishing());
		// Cancel finishes without calling setResult, so the code stays RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
	}
}
