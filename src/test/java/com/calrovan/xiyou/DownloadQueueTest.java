/*
 * Checks the download queue end to end. Tasks are written into the "download" preferences under
 * indexed keys, then the worker is started and woken, and the tests poll those same keys for the
 * state and byte counts it writes back. The files to fetch are written beside the server's data
 * file, so AlbumServer serves them under /files/.
 */
package com.calrovan.xiyou;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.calrovan.xiyou.download.Download;
import com.calrovan.xiyou.network.Constants;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The download queue fetching the stand-in's files one task after another. */
@RunWith(RobolectricTestRunner.class)
public class DownloadQueueTest {
	private File dir;
	private HttpServer server;
	private Download download;
	private SharedPreferences tasks;

	@Before
	public void setUp() throws Exception {
		// A temporary folder per test keeps served files and downloaded copies apart from other
		// runs.
		dir = Files.createTempDirectory("queue").toFile();
		// The data file is copied into the temporary folder so that files written there by serve
		// are served alongside it.
		Files.copy(Paths.get("stubs/albums.txt"), new File(dir, "albums.txt").toPath());
		server = AppHarness.startServer(new File(dir, "albums.txt").getPath());
		// Same preference file that Download reads its tasks from.
		tasks = RuntimeEnvironment.getApplication().getSharedPreferences("download",
				Context.MODE_PRIVATE);
	}

	@After
	public void tearDown() {
		// Only set by tests that started a queue, so it may be null here.
		if (download != null)
			download.destory();
		server.stop(0);
	}

	private byte[] serve(String name, int size) throws Exception {
		byte[] data = new byte[size];
		// Seeding Random with the size gives repeatable content for each size.
		new Random(size).nextBytes(data);
		Files.write(new File(dir, name).toPath(), data);
		return data;
	}

	/** Stores the tasks as Download reads them; returns the files they write. */
	private File[] queue(String... names) {
		// Keys are size plus url, path, name and state suffixed by task index; queue("a.bin",
		// "b.bin") writes size 2 and keys 0 and 1, both with STATE_READY.
		SharedPreferences.Editor editor = tasks.edit().putInt("size", names.length);
		File[] files = new File[names.length];
		for (int i = 0; i < names.length; i++) {
			files[i] = new File(dir, "got_" + names[i]);
			editor.putString("url" + i, "http://albums.example/files/" + names[i])
					.putString("path" + i, files[i].getPath()).putString("name" + i, names[i])
					.putInt("state" + i, Download.STATE_READY);
		}
		// commit writes synchronously, so the tasks exist before the worker reads them.
		editor.commit();
		return files;
	}

	private void start() throws InterruptedException {
		download = new Download(RuntimeEnvironment.getApplication());
		download.threadStart();
		wake();
	}

	/** doGetConn wakes a worker that waits already; a notify sent before it waits is lost. */
	private void wake() throws InterruptedException {
		// Scans every live thread for one in WAITING whose stack includes Download$myThread; only
		// then is it certain a notify will be received.
		assertTrue(AppHarness.waitFor(() -> Thread.getAllStackTraces().entrySet().stream()
				.anyMatch(thread -> thread.getKey().getState() == Thread.State.WAITING
						&& Arrays.stream(thread.getValue()).anyMatch(
								frame -> frame.getClassName().endsWith("Download$myThread")))));
		// The queue must find a ready task before the worker is woken.
		assertTrue(download.nextDownloadlingTask());
		download.doGetConn();
	}

	private boolean finished(int index) throws InterruptedException {
		// The defaults differ (0 against -1), so a task with neither key stored never counts as
		// finished.
		return AppHarness.waitFor(() -> tasks.getInt("state" + index, -1) == Download.STATE_PAUSE
				&& tasks.getLong("downbytes" + index, 0) == tasks.getLong("totallength" + index, -1));
	}

	@Test
	public void initDownloadFetchesTasksInTurn() throws Exception {
		byte[] first = serve("a.bin", 30000);
		byte[] second = serve("b.bin", 12345);
		File[] files = queue("a.bin", "b.bin");
		Constants.initDownload(RuntimeEnvironment.getApplication());
		download = Constants.download;
		wake();

		// Tasks run in turn, so the second task finishing already implies the first ran; the check
		// on task 0 then confirms it succeeded.
		assertTrue(finished(1));
		assertTrue(finished(0));
		// The stored total must equal the served size of 30000 bytes.
		assertEquals(30000, tasks.getLong("totallength0", 0));
		assertArrayEquals(first, Files.readAllBytes(files[0].toPath()));
		assertArrayEquals(second, Files.readAllBytes(files[1].toPath()));
	}

	@Test
	public void failedTaskIsStoredAsFailAndQueueGoesOn() throws Exception {
		byte[] second = serve("b.bin", 5000);
		// missing.bin is never served, so task 0 must end as STATE_FAIL while task 1 still
		// downloads.
		File[] files = queue("missing.bin", "b.bin");
		start();
		assertTrue(finished(1));
		assertEquals(Download.STATE_FAIL, tasks.getInt("state0", -1));
		assertArrayEquals(second, Files.readAllBytes(files[1].toPath()));
	}

	@Test
	public void partlyWrittenTaskResumesFromBytesOnDisk() throws Exception {
		byte[] data = serve("a.bin", 40000);
		File[] files = queue("a.bin");
		// The first 15000 of 40000 bytes already sit on disk, and the preferences record the same
		// progress as a paused task.
		Files.write(files[0].toPath(), Arrays.copyOf(data, 15000));
		tasks.edit().putLong("downbytes0", 15000).putLong("totallength0", 40000)
				.putInt("state0", Download.STATE_PAUSE).commit();
		start();
		assertTrue(finished(0));
		// A full match shows the download continued from byte 15000 without duplicating the bytes
		// already on disk.
		assertArrayEquals(data, Files.readAllBytes(files[0].toPath()));
	}

	@Test
	public void cancelDuringDownloadStoresTaskAsReady() throws Exception {
		// 30 MiB is large enough that the transfer is still running when cancel is called.
		serve("big.bin", 30 * 1024 * 1024);
		File[] files = queue("big.bin");
		start();
		long end = System.currentTimeMillis() + 20000;
		// Spins until bytes reach the disk, or for at most 20 s, so the cancel lands mid-transfer.
		while (files[0].length() == 0 && System.currentTimeMillis() < end)
			Thread.onSpinWait();
		download.cancel();
		assertTrue(AppHarness.waitFor(() -> tasks.getInt("state0", -1) == Download.STATE_READY));
		// The stored progress must stay below the full size, proving the transfer stopped early.
		assertTrue(tasks.getLong("downbytes0", 0) < 30 * 1024 * 1024);
	}
}
