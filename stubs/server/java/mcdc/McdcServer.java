// Backend replacement for http://HOST/mcdc (MouthpieceUrl.base_url): HTTP, parameters, pictures; the rules are in Store.
package mcdc;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

public class McdcServer {
	private static final java.util.Set<String> IMAGE_KEYS = java.util.Set.of("IMAGE", "PLIMAGE", "AVATAR", "QSAVATAR", "PATH", "url");
	private final HttpServer http;
	private final Map<String, String> queries = new java.util.concurrent.ConcurrentHashMap<>();
	final Store store;

	private McdcServer(int port) throws Exception {
		store = new Store(System.getProperty("happykitchen.seed", "stubs/server/seed.json"));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/mcdc/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "mcdc");
			t.setDaemon(true);
			return t;
		}));
		http.start();
	}

	public static McdcServer start(int port) {
		try {
			return new McdcServer(port);
		} catch (Exception e) {
			throw new IllegalStateException("backend replacement could not start", e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port() + "/mcdc";
	}

	public void stop() {
		http.stop(0);
	}

	/** The last SMS code sent to this phone (the SMS gateway is a stand-in). */
	public String lastCode(String phone) {
		return store.sms.last(phone);
	}

	/** The raw query string of the route's last request, as the server saw it in the URL ("null" when it had none). */
	public String lastQuery(String route) {
		return queries.get(route);
	}

	/** The payment provider's notice that the member's newest WeChat Pay/Alipay order is paid (providers answer unpaid unless a test calls this). */
	public void settle(String memberId) throws Exception {
		store.settle(memberId);
	}

	public static void main(String[] args) throws Exception {
		McdcServer s = start(Integer.getInteger("happykitchen.port", 8080));
		System.out.println(s.baseUrl());
		Thread.currentThread().join();
	}

	private void handle(HttpExchange x) throws IOException {
		String route = x.getRequestURI().getPath().substring("/mcdc/".length()), type = "application/json; charset=utf-8";
		String host = x.getRequestHeaders().getFirst("Host"), base = "http://" + (host == null ? "127.0.0.1:" + port() : host) + "/mcdc";
		byte[] out;
		int code = 200;
		try {
			// Every img/ path is answered with a generated 1x1 PNG, not a stored picture. Its
			// colour comes from the route's hash, OR-ed with 0x808080 so each channel is at least
			// 128.
			if (route.startsWith("img/")) {
				BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
				img.setRGB(0, 0, route.hashCode() | 0x808080);
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				ImageIO.write(img, "png", b);
				out = b.toByteArray();
				type = "image/png";
			} else if (route.startsWith("cam/")) { // stand-in for a kitchen camera's live page: a blank placeholder frame
				out = ("<html><body><img src=\"" + base + "/img/" + route.substring(4) + ".png\" width=\"100%\"/></body></html>").getBytes(StandardCharsets.UTF_8);
				type = "text/html; charset=utf-8";
			} else if (route.startsWith("vod/")) {
				Object[] r = store.vod.playInfo(x.getRequestURI().getRawQuery(), store, base);
				code = (Integer) r[0];
				out = r[1].toString().getBytes(StandardCharsets.UTF_8);
			} else if (store.pics.containsKey(route)) {
				out = store.pics.get(route);
				type = "image/jpeg";
			} else {
				Map<String, String> p = new HashMap<>(Map.of("__base", base));
				queries.put(route, String.valueOf(x.getRequestURI().getRawQuery()));
				form(x.getRequestURI().getRawQuery(), p);
				byte[] body = x.getRequestBody().readAllBytes();
				String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
				if (ct.startsWith("multipart/")) multipart(body, ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""), p);
				else form(new String(body, StandardCharsets.UTF_8), p);
				JSONObject r = new JSONObject(store.call(route, new Store.P(p)).toString());
				absolute(r, base);
				out = r.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = ("{\"status\":\"500\",\"msg\":\"服务器错误\",\"data\":\"\"}").getBytes(StandardCharsets.UTF_8);
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, out.length);
		x.getResponseBody().write(out);
		x.close();
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	/** multipart/form-data: fields into p; a file part is kept as a picture, named in p as "__file". */
	private void multipart(byte[] body, String boundary, Map<String, String> p) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			String head = part.substring(0, h), value = part.substring(h + 4, Math.max(h + 4, part.length() - 2));
			String name = head.replaceAll("(?s).*?name=\"([^\"]*)\".*", "$1");
			if (head.contains("filename=")) {
				synchronized (store) {
					String key = "pic/" + (++store.seq) + ".jpg";
					store.pics.put(key, value.getBytes(StandardCharsets.ISO_8859_1));
					p.put("__file", key);
				}
			} else p.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}

	/** Image paths kept relative ("/img/x.png", comma lists too) are answered absolute, from the request's Host. */
	private static void absolute(Object o, String base) throws Exception {
		if (o instanceof JSONArray) for (int i = 0; i < ((JSONArray) o).length(); i++) absolute(((JSONArray) o).get(i), base);
		if (!(o instanceof JSONObject)) return;
		JSONObject j = (JSONObject) o;
		for (Iterator<String> it = j.keys(); it.hasNext();) {
			String k = it.next();
			Object v = j.get(k);
			if (IMAGE_KEYS.contains(k) && v instanceof String && !((String) v).isEmpty()) {
				StringBuilder s = new StringBuilder();
				for (String u : ((String) v).split(",")) s.append(s.length() == 0 ? "" : ",").append(u.startsWith("/") ? base + u : u);
				j.put(k, s.toString());
			} else absolute(v, base);
		}
	}
}
