/*
 * Drives the update offer that the splash screen opens when the local server's data file announces
 * version 2.0. Each test gets a fresh temporary directory holding that data file, and tearDown
 * stops the server started on it. openOffer launches SplashActivity and opens the IGDialogDownload
 * it starts. acceptAndWait then presses the positive button and waits for the download's dialog to
 * close. Only the accept test has servePackage build the archive that the download fetches.
 */
package com.calrovan.xiyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The update offered when the server's last version differs from the stored one. */
@RunWith(RobolectricTestRunner.class)
public class IGDialogDownloadTest {
	/**
	 * Working directory for aapt and home of the data file, manifest and built archive. The
	 * download URL in the data file ends in xiyou_update.apk, the same name servePackage writes
	 * here.
	 */
	private File dir;
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		dir = Files.createTempDirectory("update").toFile();
		Files.write(new File(dir, "albums.txt").toPath(),
				("version 2.0 0 list http://albums.example/files/xiyou_update.apk 西游相册\n"
						+ "catalog 1 0 album 3 西湖风景\n").getBytes(StandardCharsets.UTF_8));
		server = AppHarness.startServer(new File(dir, "albums.txt").getPath());
		AppHarness.grantPermissions();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private void run(String... command) throws Exception {
		Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// Output is read to the end before waitFor so the child cannot stall on a full pipe, and
		// it becomes the failure message when the exit code is not zero.
		assertEquals(out, 0, process.waitFor());
	}

	/**
	 * Builds the served package with aapt. Robolectric's package manager reads no archive (it
	 * gives null for any file), so only the mismatch path can run here.
	 */
	private void servePackage() throws Exception {
		Files.write(new File(dir, "AndroidManifest.xml").toPath(), ("<manifest xmlns:android="
				+ "\"http://schemas.android.com/apk/res/android\" package=\"com.calrovan.xiyou\" "
				+ "android:versionCode=\"2\"/>").getBytes(StandardCharsets.UTF_8));
		// -f overwrites any earlier archive, and -I links against the framework resources at that
		// fixed path, so aapt and that file must both exist for the accept test to pass.
		run("aapt", "package", "-f", "-M", "AndroidManifest.xml", "-I",
				"/usr/share/android-framework-res/framework-res.apk", "-F", "xiyou_update.apk");
	}

	private IGDialogDownload openOffer() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent offer = AppHarness.nextStarted();
		// The offer must be the very next screen the splash screen starts, not the album list.
		assertEquals(IGDialogDownload.class.getName(), offer.getComponent().getClassName());
		return (IGDialogDownload) AppHarness.open(offer);
	}

	private Intent acceptAndWait(IGDialogDownload activity) throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The offered version must already be stored under key v right after the click, before the
		// test waits on the download.
		assertEquals("2.0", activity.getSharedPreferences("shareUid", Context.MODE_PRIVATE).getString("v", ""));
		// The newest dialog after the click is taken as the download's waiting dialog; kept in a
		// local so the lambda can poll it until it stops showing.
		Dialog waiting = ShadowDialog.getLatestDialog();
		assertTrue(AppHarness.waitFor(() -> !waiting.isShowing()));
		// Null when no activity was started after the download finished.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static boolean downloadLeftOver() {
		File[] left = new File(System.getProperty("java.io.tmpdir"))
				.listFiles((d, name) -> name.startsWith("xiyou_update"));
		return left.length > 0;
	}

	@Test
	public void acceptStoresVersionAndDeletesPackageNotSignedLikeTheApp() throws Exception {
		servePackage();
		// No screen may be started for the unmatched package, exactly one entry is logged under
		// tag signature, and the downloaded file must be gone.
		assertNull(acceptAndWait(openOffer()));
		assertEquals(1, ShadowLog.getLogsForTag("signature").size());
		assertFalse(downloadLeftOver());
	}

	@Test
	public void declineOpensAlbumList() throws Exception {
		IGDialogDownload activity = openOffer();
		// No archive is served here, so only the screen chosen on decline is checked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AlbumListActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
