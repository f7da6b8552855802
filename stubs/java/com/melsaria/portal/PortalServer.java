/*
 * Stand-in for the house portal server that can't be had: www.house-portal.example
 * (GlobleVar.SITE_URL, /API/Android/) and www.feedback-host.example (SiteSDK, /API/Android/FeedBack/),
 * both mapped to 127.0.0.1 by stubs/hosts. It listens where the portal's name points, port 80, answers the calls of
 * PortalCalls from stubs/portal-data.json (read at start; what is posted is kept in memory), serves a
 * blank picture for every image address, the news pages, and the file behind the new version's DownAPK.
 */
package com.melsaria.portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONObject;

public class PortalServer {
	public static final String DATA_FILE = "stubs/portal-data.json";
	private static final String STARTED = "com.melsaria.portal.started";
	private static PortalCalls calls;
	private static byte[] blankPng;
	private static byte[] apk;

	/**
	 * Starts the server once per JVM; later calls do nothing. The mark is a system property, as each
	 * Robolectric sandbox loads this class anew.
	 */
	public static void start() {
		synchronized (System.getProperties()) {
			if (System.getProperty(STARTED) == null) {
				serve();
				System.setProperty(STARTED, "true");
			}
		}
	}

	private static void serve() {
		try {
			calls = new PortalCalls(new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8)));
			blankPng = blankPng();
			apk = apk(calls.version());
			HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("www.house-portal.example"), 80), 0);
			s.createContext("/API/Android/FeedBack/", PortalServer::feedback);
			s.createContext("/API/Android/", PortalServer::api);
			s.createContext("/", PortalServer::files);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "portal");
				t.setDaemon(true);
				return t;
			}));
			s.start();
		} catch (Exception e) {
			throw new IllegalStateException("portal server: " + e, e);
		}
	}

	public static void main(String[] args) {
		start();
		System.out.println("portal server on http://www.house-portal.example/ (data: " + DATA_FILE + ")");
	}

	private static void api(HttpExchange ex) throws IOException {
		try {
			PortalCalls.Answer a = calls.answer(query(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8.name()));
			send(ex, a.status, "application/json; charset=utf-8", a.json.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	// POST Content=<GB2312, url-encoded>&from=Android
	private static void feedback(HttpExchange ex) throws IOException {
		if (!"POST".equals(ex.getRequestMethod())) {
			send(ex, 405, "text/plain", new byte[0]);
			return;
		}
		InputStream in = ex.getRequestBody();
		String body = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		try {
			JSONObject a = calls.feedback(query(body, "GB2312"));
			send(ex, 200, "application/json; charset=utf-8", a.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void files(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().toLowerCase();
		if (path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png") || path.endsWith(".gif")) {
			send(ex, 200, "image/png", blankPng);
		} else if (path.equals(calls.downloadPath())) {
			send(ex, 200, "application/vnd.android.package-archive", apk);
		} else if (path.matches("/news/\\d+\\.html")) {
			String html = calls.newsPage(Integer.parseInt(path.replaceAll("\\D", "")));
			if (html == null) {
				send(ex, 404, "text/plain", new byte[0]);
			} else {
				send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			}
		} else {
			send(ex, 404, "text/plain", new byte[0]);
		}
	}

	static Map<String, String> query(String raw, String charset) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null) {
			return q;
		}
		for (String part : raw.split("&")) {
			int eq = part.indexOf('=');
			String k = eq < 0 ? part : part.substring(0, eq);
			String v = eq < 0 ? "" : part.substring(eq + 1);
			try {
				v = URLDecoder.decode(v, charset);
			} catch (Exception e) {
				// not percent-encoded after all: keep it as sent
			}
			q.put(k, v);
		}
		return q;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] blankPng() throws IOException {
		System.setProperty("java.awt.headless", "true");
		BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0xEE, 0xEE, 0xEE));
		g.fillRect(0, 0, 160, 120);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// the new version's package: a zip naming the version it stands for
	private static byte[] apk(JSONObject version) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(new ZipEntry("version.txt"));
		zip.write(("NewVer=" + version.optString("NewVer") + "\nInnerVer=" + version.optString("InnerVer") + "\n")
				.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return out.toByteArray();
	}
}
