/*
 * Calls HttpClients directly against a local echo server, with the proxy turned off. The echo
 * reply is the request method, the Content-Type header and the body joined by spaces, so each test
 * sees exactly what the client sent. The ranged test shows how a resumed download treats a full
 * reply, and the last test shows the response code when nothing listens.
 */
package com.calrovan.xiyou;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.calrovan.xiyou.download.HttpClients;
import com.calrovan.xiyou.network.Constants;
import com.calrovan.xiyou.network.Utils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** GET, XML POST and file upload reaching a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientsTest {
	private HttpServer echo;
	private String url;

	@Before
	public void setUp() throws Exception {
		// Reset because AppHarness sets this static flag, which would otherwise route these
		// requests through a proxy.
		Constants.mHasProxy = false;
		echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		echo.createContext("/", exchange -> {
			// Reply format "METHOD Content-Type body"; a header that was not sent prints as null.
			byte[] body = (exchange.getRequestMethod() + " "
					+ exchange.getRequestHeaders().getFirst("Content-Type") + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		echo.start();
		url = "http://127.0.0.1:" + echo.getAddress().getPort() + "/echo";
	}

	@After
	public void tearDown() {
		echo.stop(0);
	}

	private static String reply(HttpClients client) throws Exception {
		// Every reply must arrive with status 200 before its body is read.
		assertEquals(200, client.getResponseCode());
		return new String(Utils.read(client.getInputStream()), StandardCharsets.UTF_8);
	}

	@Test
	public void getPostAndUploadReachTheServer() throws Exception {
		HttpClients get = new HttpClients(url, RuntimeEnvironment.getApplication());
		get.openConnection();
		// A plain GET sends no Content-Type and no body, so the reply ends in "null " with a
		// trailing space.
		assertEquals("GET null ", reply(get));

		HttpClients post = new HttpClients(url, RuntimeEnvironment.getApplication());
		// A String argument makes a POST sent as UTF-8 text/plain.
		post.openConnection("<photo>西湖</photo>");
		assertEquals("POST text/plain; charset=UTF-8 <photo>西湖</photo>", reply(post));

		File jpeg = File.createTempFile("upload", ".jpg");
		Files.write(jpeg.toPath(), "jpeg bytes".getBytes(StandardCharsets.UTF_8));
		HttpClients upload = new HttpClients(url, RuntimeEnvironment.getApplication());
		// A File argument makes a POST of the file's bytes as image/jpeg.
		upload.openConnection(jpeg);
		assertEquals("POST image/jpeg jpeg bytes", reply(upload));
	}

	@Test
	public void rangedDownloadOverwritesWhenServerSendsWholeFile() throws Exception {
		File part = File.createTempFile("part", ".bin");
		// The file holds 3 bytes and the preferences record downbytes0 = 3, as after a partly
		// finished download.
		Files.write(part.toPath(), "GET".getBytes(StandardCharsets.UTF_8));
		RuntimeEnvironment.getApplication().getSharedPreferences("download", Context.MODE_PRIVATE).edit()
				.putLong("downbytes0", 3).commit();
		HttpClients client = new HttpClients(url, RuntimeEnvironment.getApplication());
		// The echo server ignores the Range header and sends the whole body with status 200.
		client.openConnectionDown("bytes=3-");
		client.downloadMusicFile(part.getPath(), 0);
		// The file must hold exactly the reply, "GET null ", not the reply added after the old 3
		// bytes, so a full reply overwrites the partial file.
		assertEquals("GET null ", new String(Files.readAllBytes(part.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void responseCodeIsMinusOneWithoutServer() throws Exception {
		int port;
		// Opening and closing a socket yields a port that nothing is listening on.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		HttpClients client = new HttpClients("http://127.0.0.1:" + port + "/",
				RuntimeEnvironment.getApplication());
		client.openConnection();
		// A failed connection gives -1, not an exception.
		assertEquals(-1, client.getResponseCode());
	}
}
