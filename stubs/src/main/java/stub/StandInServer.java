/*
 * Stand-in for the ad servers that the two SDK libraries call (the API at cpsdk-beat.appspot.com,
 * the HTML and image hosts and the appdriver click host). It is not the real service: it serves
 * http on 127.0.0.1:80, https on 127.0.0.1:443 and the click host on 127.0.0.2:80, and the JVM of
 * the code under test reaches it through the hosts file and the trust store beside this module
 * (see README.md).
 */
package stub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

	/** One request as the stand-in received it. */
	public static class Received {
		public final String host;
		public final String path;
		public final Map<String, List<String>> params;
		public final Headers headers;

		Received(String host, String path, Map<String, List<String>> params, Headers headers) {
			this.host = host;
			this.path = path;
			this.params = params;
			this.headers = headers;
		}

		public String param(String name) {
			List<String> values = params.get(name);
			return values == null ? null : values.get(0);
		}
	}

	/** Every request received, oldest first, for the tests to read. */
	public static final List<Received> RECEIVED = Collections.synchronizedList(new ArrayList<Received>());

	private static final String PASSWORD = "stubpass";
	private static HttpServer http;
	private static HttpsServer https;

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in serving http on 127.0.0.1:80, https on 127.0.0.1:443 and the click host on 127.0.0.2:80");
	}

	/** Starts both servers once per JVM. */
	public static synchronized void start() throws Exception {
		if (http != null) {
			return;
		}
		String keystore = System.getProperty("javax.net.ssl.trustStore", "stubs/stub.p12");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore)) {
			ks.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(ks, PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
		ssl.init(kmf.getKeyManagers(), null, null);
		// Robolectric puts Conscrypt ahead of the JDK's providers, and Conscrypt cannot describe the
		// binary-field curves that the JDK's TLS engine sets up once: that is done with the JDK's own,
		// and the key exchange keeps to a curve that both know.
		System.setProperty("jdk.tls.namedGroups", "secp256r1,secp384r1");
		List<Provider> ahead = new ArrayList<Provider>();
		while (!Security.getProviders()[0].getName().equals("SUN")) {
			ahead.add(Security.getProviders()[0]);
			Security.removeProvider(ahead.get(ahead.size() - 1).getName());
		}
		ssl.createSSLEngine();
		for (int i = 0; i < ahead.size(); i++) {
			Security.insertProviderAt(ahead.get(i), i + 1);
		}

		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		http.createContext("/", StandInServer::handle);
		https.createContext("/", StandInServer::handle);
		http.start();
		https.start();
		ServerSocket clickServer = new ServerSocket(80, 50, InetAddress.getByName("127.0.0.2"));
		Thread clicks = new Thread(() -> clickHost(clickServer), "click-host");
		clicks.setDaemon(true);
		clicks.start();
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
			String path = ex.getRequestURI().getPath();
			Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
			parseForm(ex.getRequestURI().getRawQuery(), params);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("application/x-www-form-urlencoded")) {
				parseForm(new String(body, StandardCharsets.UTF_8), params);
			} else if (type.startsWith("multipart/form-data")) {
				parseMultipart(new String(body, StandardCharsets.UTF_8), type.substring(type.indexOf("boundary=") + 9), params);
			}
			RECEIVED.add(new Received(host, path, params, ex.getRequestHeaders()));
			System.out.println("stand-in: " + ex.getRequestMethod() + " " + host + path + " " + params);

			if (path.startsWith("/api/")) {
				send(ex, 200, "application/json", api(path.substring(5), params).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/html/")) {
				html(ex, path);
			} else if (path.startsWith("/img/icon/")) {
				send(ex, 200, "image/png", resource("icon.png"));
			} else if (path.startsWith("/img/") && StandInServer.class.getResource(path.substring(5)) != null) {
				send(ex, 200, path.endsWith(".gif") ? "image/gif" : "image/png", resource(path.substring(5)));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * The click host, on 127.0.0.2:80: a first visit sets a session cookie; with it, /click
	 * redirects to /redirect, which redirects to a store link that names the package of the click
	 * URL's pkg parameter. It writes its own responses, as the "Set-Cookie" header keeps its case
	 * there (com.sun.net.httpserver would send "Set-cookie").
	 */
	private static void clickHost(ServerSocket server) {
		while (true) {
			try (Socket socket = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				URI uri = URI.create(in.readLine().split(" ")[1]);
				String cookie = null;
				String line;
				while ((line = in.readLine()) != null && !line.isEmpty()) {
					if (line.toLowerCase().startsWith("cookie:")) {
						cookie = line.substring(7).trim();
					}
				}
				Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
				parseForm(uri.getRawQuery(), params);
				RECEIVED.add(new Received("appdriver.example", uri.getPath(), params, new Headers()));
				System.out.println("stand-in: GET appdriver.example" + uri.getPath() + " " + params);
				String pkg = first(params, "pkg");
				String session = "session=" + Integer.toHexString(String.valueOf(pkg).hashCode());
				String head;
				if (pkg == null) {
					head = "404 Not Found";
				} else if (!session.equals(cookie)) {
					head = "200 OK\r\nSet-Cookie: " + session;
				} else if (uri.getPath().equals("/click")) {
					head = "302 Found\r\nLocation: http://appdriver.example/redirect?pkg=" + URLEncoder.encode(pkg, "UTF-8");
				} else {
					head = "302 Found\r\nLocation: http://appdriver.example/store?to="
							+ URLEncoder.encode("market://details?id=" + pkg, "UTF-8");
				}
				OutputStream out = socket.getOutputStream();
				out.write(("HTTP/1.1 " + head + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static void html(HttpExchange ex, String path) throws IOException {
		String title;
		if (path.equals("/html/wall/loading_next_android.html")) {
			title = "Loading";
		} else if (path.equals("/html/error/wall_error01_and.html")) {
			title = "Connection error";
		} else {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String page = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><p>" + title
				+ " (stand-in " + path + ")</p></body></html>";
		send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	/** The API answers, each computed from the request and the registered apps. */
	static String api(String name, Map<String, List<String>> params) throws IOException {
		List<String[]> apps = apps();
		switch (name) {
		case "getApplicationInfo": {
			String[] app = find(apps, 0, first(params, "bundleId"));
			if (app == null) {
				return error("2", "E201", "unknown bundleId: " + first(params, "bundleId"));
			}
			return "{\"status\":\"0\",\"wallUrl\":" + q("https://wall-sdk.example/wall/index.html")
					+ ",\"applicationId\":" + q(app[1]) + ",\"downloadUrl\":" + q(app[5])
					+ ",\"interStitialUrl\":" + q("https://wall-sdk.example/interstitial/index.html?orientation=" + first(params, "orientation"))
					+ ",\"iconBannerUrl\":" + q("https://wall-sdk.example/iconbanner/index.html")
					+ ",\"disableFlag\":" + app[2] + "}";
		}
		case "getApplicationList": {
			StringBuilder list = new StringBuilder();
			for (String[] app : apps) {
				list.append(list.length() == 0 ? "" : ",").append("{\"bundleId\":").append(q(app[0]))
						.append(",\"applicationId\":").append(q(app[1])).append(",\"disableFlag\":").append(app[2])
						.append(",\"urlScheme\":").append(q(app[3])).append("}");
			}
			return "{\"status\":\"0\",\"response\":[" + list + "]}";
		}
		case "getWallUrl": {
			String[] app = find(apps, 0, first(params, "bundleId"));
			if (app == null) {
				return error("2", "E202", "unknown bundleId: " + first(params, "bundleId"));
			}
			return "{\"status\":\"0\",\"wallUrl\":" + q("https://wall-sdk.example/wall/index.html?from=" + app[1]) + "}";
		}
		case "bootNotify": {
			if (find(apps, 1, first(params, "applicationId")) == null) {
				return error("2", "E203", "unknown applicationId: " + first(params, "applicationId"));
			}
			String uiid = first(params, "uiid");
			if (uiid == null || uiid.isEmpty()) {
				uiid = UUID.randomUUID().toString();
			}
			return "{\"status\":\"0\",\"applicationId\":" + q(first(params, "applicationId")) + ",\"uiid\":" + q(uiid) + "}";
		}
		case "conversion": {
			String uiid = first(params, "uiid");
			if (uiid == null || uiid.isEmpty()) {
				return error("1", "E101", "uiid is required");
			}
			List<String> ids = params.containsKey("applicationIdArray") ? params.get("applicationIdArray") : new ArrayList<String>();
			return "{\"status\":\"0\",\"uiid\":" + q(uiid) + ",\"applicationId\":" + q(String.join(",", ids))
					+ ",\"isConversion\":" + !ids.isEmpty() + "}";
		}
		case "getIconInfo": {
			int count = Integer.parseInt(first(params, "iconCount"));
			StringBuilder icons = new StringBuilder();
			int n = 0;
			for (String[] app : apps) {
				if (n < count && !app[1].equals(first(params, "applicationId")) && !Boolean.parseBoolean(app[2])) {
					icons.append(n == 0 ? "" : ",").append("{\"trackingUrl\":").append(q("-".equals(app[7]) ? "" : app[7]))
							.append(",\"applicationName\":").append(q(app[4])).append(",\"storeUrl\":").append(q(app[5]))
							.append(",\"iconUrl\":").append(q(app[6])).append(",\"creativeId\":").append(q("c" + app[1]))
							.append(",\"itemNumber\":").append(q(String.valueOf(n))).append("}");
					n++;
				}
			}
			return "{\"status\":\"0\",\"icons\":[" + icons + "]}";
		}
		case "clickThrough": {
			if (first(params, "creativeId") == null) {
				return error("1", "E102", "creativeId is required");
			}
			return "{\"status\":\"0\",\"result\":true}";
		}
		default:
			return error("3", "E301", "unknown api: " + name);
		}
	}

	/** The registered SDK apps: apps.tsv beside this class. */
	static List<String[]> apps() throws IOException {
		List<String[]> apps = new ArrayList<String[]>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				StandInServer.class.getResourceAsStream("apps.tsv"), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (!line.startsWith("#") && !line.trim().isEmpty()) {
					apps.add(line.split("\t"));
				}
			}
		}
		return apps;
	}

	private static String[] find(List<String[]> apps, int column, String value) {
		for (String[] app : apps) {
			if (app[column].equals(value)) {
				return app;
			}
		}
		return null;
	}

	private static String error(String status, String id, String message) {
		return "{\"status\":\"" + status + "\",\"\":{" + q(id) + ":" + q(message) + "}}";
	}

	private static String q(String s) {
		return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static String first(Map<String, List<String>> params, String name) {
		List<String> values = params.get(name);
		return values == null ? null : values.get(0);
	}

	private static void parseForm(String form, Map<String, List<String>> params) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			params.computeIfAbsent(key, k -> new ArrayList<String>()).add(value);
		}
	}

	private static void parseMultipart(String body, String boundary, Map<String, List<String>> params) {
		for (String part : body.split("--" + boundary)) {
			int nameAt = part.indexOf("name=\"");
			int valueAt = part.indexOf("\r\n\r\n");
			if (nameAt >= 0 && valueAt >= 0) {
				String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
				String value = part.substring(valueAt + 4).replaceAll("\r\n$", "");
				params.computeIfAbsent(name, k -> new ArrayList<String>()).add(value);
			}
		}
	}

	private static byte[] resource(String name) throws IOException {
		try (InputStream in = StandInServer.class.getResourceAsStream(name)) {
			return in.readAllBytes();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
