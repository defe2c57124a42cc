/*
 * Builds query URLs for the album, picture and version endpoints, fetches them over HTTP and
 * parses the XML reply with a caller-supplied SAX handler, whose filled-in state becomes the
 * result. Public getters build the URL with buildURL and then call the private XMLParse. XMLParse
 * tries the server first. When caching is on, it saves the raw bytes or, if the server returned
 * nothing, reads the saved copy. Errors are printed and swallowed, so callers get null or whatever
 * the handler gathered before the failure.
 */
package com.calrovan.xiyou.network;

import android.content.Context;

import com.calrovan.xiyou.SplashActivity;
import com.calrovan.xiyou.download.HttpClients;
import com.calrovan.xiyou.entity.AlbumsInfo;
import com.calrovan.xiyou.entity.BaseInfo;
import com.calrovan.xiyou.entity.MainInfo;
import com.calrovan.xiyou.handler.AlbumsHandler;
import com.calrovan.xiyou.handler.DefaultHandler;
import com.calrovan.xiyou.handler.MainHandler;
import com.calrovan.xiyou.handler.PictureHandler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ServerStub {

	/**
	 * One factory is shared by every instance, and each parse asks it for a new parser.
	 */
	private static final SAXParserFactory spf = SAXParserFactory.newInstance();
	static {
		// The handlers match on localName, which only a namespace-aware parser fills in.
		spf.setNamespaceAware(true);
	}
	private String buildURL(HashMap<String, String> paras, String site) {
		StringBuilder sb = new StringBuilder();

		sb.append(site);
		if (!paras.isEmpty()) {
			if (site.indexOf("?") > 0) {
				sb.append("&");
			} else {
				sb.append("?ct=android&");
			}
			Iterator<Map.Entry<String, String>> iter = paras.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> para = iter.next();
				sb.append(para.getKey());
				sb.append("=");
				sb.append(para.getValue());
				if (iter.hasNext()) {
					sb.append("&");
				}
			}
			return sb.toString();
		} else {
			return sb.toString();
		}
	}

	/**
	 * Returns null when any step throws, including the response-code read. The extra parameters
	 * begin with "&", so the URL should already carry a query, as buildURL's output does whenever
	 * parameters were given.
	 */
	private InputStream getFromServer(String url, Context context, boolean addImei) {
		InputStream input = null;
		try {
			HttpClients mHc;
			if (addImei) {
				String tempUrl = new StringBuilder(url).append("&imei=").append(SplashActivity.imei).append("&cid=").append(Constants.PACKAGE_CHANNEL_NAME).
						append("&v=").append(SplashActivity.v).toString();
				mHc = new HttpClients(tempUrl, context);
			} else {
				mHc = new HttpClients(url, context);
			}
			mHc.openConnection();
			mHc.postRequest(null);
			try {
				// The code itself is discarded; this call only serves to abort on an exception.
				mHc.getResponseCode();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			input = mHc.getInputStream();
		} catch (Exception e) {
		}
		return input;
	}

	private InputStream getFromLocal(String url) {
		byte[] data = OfflineUtil.loadFile(url);
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		return bais;
	}

	private DefaultHandler XMLParse(String url, DefaultHandler handler, Context context, boolean cache, boolean addImei) {
		try {
			InputStream is = getFromServer(url, context, addImei);
			if (is != null) {
				if (cache) {
					// The stream is read fully so that the same bytes can be both stored and
					// parsed.
					byte[] data = Utils.read(is);
					try {
						is.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The cache key is the URL without the imei, cid and v suffix, so a later
					// fallback lookup with the same URL finds it.
					OfflineUtil.saveFile(url, data);
					is = new ByteArrayInputStream(data);
				}
			} else if (cache) {
				// Server unreachable: fall back to the cached copy
				is = getFromLocal(url);
				// The handler is flagged only on this fallback path.
				handler.setFilter(true);
			}
			// With caching off and no server stream, is stays null, the parse throws, and the
			// handler is returned untouched.
			try {
				SAXParser sp = spf.newSAXParser();
				XMLReader reader = sp.getXMLReader();
				try {
					// Turning off external entities stops a document from pulling in outside
					// resources. Parsers lacking the feature still parse.
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception e) {
					// parser does not support these features
				}
				reader.setContentHandler(handler);
				InputSource inputSource = new InputSource(is);
				reader.parse(inputSource);
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return handler;
	}

	/**
	 * Public callers never cache. This overload always adds the imei suffix.
	 */
	public DefaultHandler XMLParse(String url, DefaultHandler handler, Context context) {
		return XMLParse(url, handler, context, false, true);
	}
	
	public DefaultHandler XMLParse(String url, DefaultHandler handler, Context context, boolean addImei) {
		return XMLParse(url, handler, context, false, addImei);
	}
	
	public BaseInfo getAlbumsInfo(Context context, String uid, String pid) {
		try {
			AlbumsHandler handler = new AlbumsHandler();
			String url = "http://albums.example/v2/i_cata.jsp";
			HashMap<String, String> paras = new HashMap<String, String>();
			paras.put("pid", pid);
			if (uid != null && uid.length() > 0) {
				paras.put("uid", uid);
			}
			url = buildURL(paras, url);
			// XMLParse always returns its handler, so this check does not catch failed requests.
			// An empty current is the sign of failure.
			AlbumsHandler parsed = (AlbumsHandler) XMLParse(url, handler, context, true, true);
			if (parsed != null) {
				return parsed.current;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public AlbumsInfo getPicInfo(Context context, String uid, String pid, String page) {
		try {
			PictureHandler handler = new PictureHandler();
			String url = "http://albums.example/v2/i_pt.jsp";
			HashMap<String, String> paras = new HashMap<String, String>();
			paras.put("pid", pid);
			if (uid != null && uid.length() > 0) {
				paras.put("uid", uid);
			}
			// The page value goes into pgnum as given, so each page is cached under its own URL.
			paras.put("pgnum", page);
			url = buildURL(paras, url);
			PictureHandler parsed = (PictureHandler) XMLParse(url, handler, context, true, true);
			if (parsed != null) {
				return parsed.current;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * The version check is never cached. Because v is always added, the URL always has a query for
	 * the imei suffix to extend.
	 */
	public MainInfo getVersion(Context context, String uid, String cid, String version) {
		try {
			MainHandler handler = new MainHandler();
			String url = "http://albums.example/v2/i_ver.jsp";
			HashMap<String, String> paras = new HashMap<String, String>();
			if (uid != null && uid.length() > 0) {
				paras.put("uid", uid);
			}
			paras.put("v", version);
			url = buildURL(paras, url);
			MainHandler parsed = (MainHandler) XMLParse(url, handler, context, false, true);
			if (parsed != null) {
				return parsed.current;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
