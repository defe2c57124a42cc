/*
 * Prepares the Robolectric host for app tests. startServer runs AlbumServer on a free port and
 * routes the app's HTTP through it via the static proxy fields in Constants. grantPermissions
 * grants whatever the manifest requests. waitFor and nextStarted drain the main looper while
 * background threads work, and parse and open let tests drive handlers and activities directly.
 */
package com.calrovan.xiyou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.calrovan.xiyou.network.Constants;
import com.sun.net.httpserver.HttpServer;

import java.io.StringReader;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.SAXParserFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import stubs.AlbumServer;

/**
 * Host side of a run: the stand-in album server behind Constants' proxy, the manifest's
 * permissions granted as the installer would, and waiting on the app's threads.
 */
public class AppHarness {

	/** Starts the stand-in on a free port with the sample data and points the proxy at it. */
	public static HttpServer startServer() throws Exception {
		// The relative path is resolved against the working directory the tests run from.
		return startServer("stubs/albums.txt");
	}

	public static HttpServer startServer(String dataFile) throws Exception {
		// Port 0 lets the system choose a free port; the port actually bound is then read back for
		// the proxy.
		HttpServer server = AlbumServer.start(dataFile, 0);
		useProxy("127.0.0.1", server.getAddress().getPort());
		return server;
	}

	public static void useProxy(String host, int port) {
		// These are static fields, so the proxy stays on for every later test in the same JVM
		// until something resets it, which is why HttpClientsTest turns mHasProxy off first.
		Constants.mHasProxy = true;
		Constants.mProxyHost = host;
		Constants.mProxyPort = port;
	}

	public static void grantPermissions() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Grants exactly the permissions listed in the manifest, so runtime permission checks in
		// the activities pass without any dialog.
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(
				app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
	}

	/** Runs the main looper until done holds; false after 20 seconds. */
	public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		// Deadline of 20000 ms, measured from the first call.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			// idle runs what background threads have posted to the main thread, such as adapter
			// updates, and the short sleep gives those threads time to post more.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return true;
	}

	/** Parses a reply with a namespace-aware reader, as ServerStub does. */
	public static void parse(ContentHandler handler, String xml) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// With namespace awareness on, SAX fills the localName argument of each element callback,
		// which is the form the app's parser receives.
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new StringReader(xml)));
	}

	/** Waits for the next activity the app starts; null when none comes. */
	public static Intent nextStarted() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		final Intent[] next = new Intent[1];
		// The lambda polls and stores in one step, since getNextStartedActivity removes the intent
		// it returns; a one-element array is used because a lambda cannot assign a local variable.
		// After a timeout next[0] is still null.
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Creates, starts and resumes the activity an intent names. */
	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) throws ClassNotFoundException {
		// Requires an explicit component in the intent, because the class is loaded by that name.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent
				.getComponent().getClassName());
		// setup() runs create, start and resume before the activity is returned.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
