/*
 * Stand-in for the album server (i_ver.jsp, i_cata.jsp, i_pt.jsp, pictures and files), used for runs
 * and tests in place of the real one. It answers proxy-form requests for any host, computes every
 * reply from a data file (see albums.txt) and the request, draws each picture as a small PNG of one
 * colour taken from its name, and serves other files from beside the data file with "Range: bytes=N-".
 * Run: java stubs/AlbumServer.java stubs/albums.txt 8080
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class AlbumServer {
	static final int PAGE_SIZE = 12;
	static final String PIC_BASE = "http://albums.example/pic/";

	static class Catalog {
		int id, parent, photos;
		String nextType, name;
	}

	final File dir;
	final Map<String, String> version = new HashMap<String, String>();
	final List<Catalog> catalogs = new ArrayList<Catalog>();
	final AtomicInteger lastUid = new AtomicInteger();

	AlbumServer(File data) throws IOException {
		dir = data.getAbsoluteFile().getParentFile();
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\s+", 6);
			if (f[0].equals("version")) {
				version.put("last_version", f[1]);
				version.put("root_id", f[2]);
				version.put("list_type", f[3]);
				version.put("app_dl_path", f[4]);
				version.put("app_name", f[5]);
			} else if (f[0].equals("catalog")) {
				Catalog c = new Catalog();
				c.id = Integer.parseInt(f[1]);
				c.parent = Integer.parseInt(f[2]);
				c.nextType = f[3];
				c.photos = Integer.parseInt(f[4]);
				c.name = f[5];
				catalogs.add(c);
			}
		}
	}

	/** Starts the stand-in on 127.0.0.1 (port 0 picks a free one); stop it with stop(0). */
	public static HttpServer start(String dataFile, int port) throws IOException {
		final AlbumServer albums = new AlbumServer(new File(dataFile));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				albums.handle(exchange);
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args[0], Integer.parseInt(args[1]));
		System.out.println("album server on 127.0.0.1:" + server.getAddress().getPort());
	}

	static Map<String, String> query(String q) {
		Map<String, String> map = new HashMap<String, String>();
		if (q != null)
			for (String pair : q.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					map.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		return map;
	}

	void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		if (path.endsWith("/i_ver.jsp")) {
			sendXml(ex, versionXml(q));
		} else if (path.endsWith("/i_cata.jsp")) {
			sendXml(ex, catalogXml(Integer.parseInt(q.get("pid"))));
		} else if (path.endsWith("/i_pt.jsp")) {
			sendXml(ex, photoXml(Integer.parseInt(q.get("pid")), Integer.parseInt(q.get("pgnum"))));
		} else if (path.startsWith("/pic/")) {
			send(ex, 200, "image/png", png(path));
		} else {
			sendFile(ex, new File(dir, new File(path).getName()));
		}
	}

	String versionXml(Map<String, String> q) {
		String uid = q.get("uid");
		if (uid == null || uid.isEmpty())
			uid = String.valueOf(lastUid.incrementAndGet());
		String last = version.get("last_version");
		StringBuilder sb = new StringBuilder("<version>");
		element(sb, "uid", uid);
		element(sb, "root_id", version.get("root_id"));
		element(sb, "list_type", version.get("list_type"));
		element(sb, "new_version", last.equals(q.get("v")) ? "N" : "Y");
		element(sb, "last_version", last);
		element(sb, "app_dl_path", version.get("app_dl_path"));
		element(sb, "app_name", version.get("app_name"));
		return sb.append("</version>").toString();
	}

	String catalogXml(int pid) {
		StringBuilder items = new StringBuilder();
		int count = 0;
		for (Catalog c : catalogs) {
			if (c.parent != pid)
				continue;
			count++;
			items.append("<catalog>");
			element(items, "catalog_id", String.valueOf(c.id));
			element(items, "catalog_name", c.name);
			element(items, "catalog_cover", PIC_BASE + "cover" + c.id + ".png");
			element(items, "next_type", c.nextType);
			element(items, "list_count", String.valueOf(c.photos));
			items.append("</catalog>");
		}
		StringBuilder sb = new StringBuilder("<catalogs>");
		element(sb, "catalog_count", String.valueOf(count));
		return sb.append(items).append("</catalogs>").toString();
	}

	String photoXml(int pid, int page) {
		int total = 0;
		for (Catalog c : catalogs)
			if (c.id == pid)
				total = c.photos;
		StringBuilder sb = new StringBuilder("<photos>");
		element(sb, "catalog_id", String.valueOf(pid));
		element(sb, "photo_count", String.valueOf(total));
		element(sb, "next_page", String.valueOf((page + 1) * PAGE_SIZE < total));
		for (int i = page * PAGE_SIZE; i < Math.min(total, (page + 1) * PAGE_SIZE); i++) {
			String name = pid + "_" + (i + 1);
			sb.append("<photo>");
			element(sb, "photo_id", String.valueOf(pid * 1000 + i + 1));
			element(sb, "photo_name", name);
			element(sb, "photo_path", PIC_BASE + name + ".png");
			element(sb, "preview_path", PIC_BASE + name + "_s.png");
			sb.append("</photo>");
		}
		return sb.append("</photos>").toString();
	}

	static void element(StringBuilder sb, String name, String value) {
		sb.append('<').append(name).append('>')
				.append(value.replace("&", "&amp;").replace("<", "&lt;"))
				.append("</").append(name).append('>');
	}

	/** The one opaque colour the picture at this path is drawn in. */
	public static int colour(String name) {
		return Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.85f);
	}

	static byte[] png(String name) throws IOException {
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		int rgb = colour(name);
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static void sendXml(HttpExchange ex, String xml) throws IOException {
		send(ex, 200, "text/xml; charset=UTF-8",
				("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8));
	}

	static void sendFile(HttpExchange ex, File file) throws IOException {
		if (!file.isFile()) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range == null || !range.startsWith("bytes=")) {
			send(ex, 200, "application/octet-stream", data);
			return;
		}
		int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
		if (from >= data.length) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
			send(ex, 416, "text/plain", new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Range",
				"bytes " + from + "-" + (data.length - 1) + "/" + data.length);
		byte[] part = new byte[data.length - from];
		System.arraycopy(data, from, part, 0, part.length);
		send(ex, 206, "application/octet-stream", part);
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}
}
