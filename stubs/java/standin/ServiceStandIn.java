/*
 * Stand-in for the maker's web services, which can't be had here. A small HTTP server on
 * 127.0.0.1 port 80; the code's host names reach it through the JDK's jdk.net.hosts.file
 * setting (see README). It does each service's work from its request and the data files
 * beside this one:
 * - /callback/AppLockerForgotPwd.php: the password reset. It takes {"k","e"} as JSON, checks k
 *   against the MD5 of e, ":" and the client's secret (secret.txt), records the reset mail it
 *   would send in mailed, and answers {"r":0}, or {"r":1} when k does not match.
 * - /addon/AppsManager.php: the add-on catalogue, {"en":[{"L","S","D","U","I"},...],"cn":[...]},
 *   read from addons.json.
 * - /upd/asmartuninstaller.php?channel=&locale=&version=: the update info {"C","V","N","A","P"} of
 *   that channel and locale, read from updates.json; the notes N are left empty when the version
 *   asked is already the latest.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ServiceStandIn {

	/** The addresses a password reset was mailed to, in order. */
	public static final List<String> mailed = Collections.synchronizedList(new ArrayList<String>());

	static final File DATA = new File("stubs/java/standin");

	private static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/callback/AppLockerForgotPwd.php", new PasswordReset());
		server.createContext("/addon/AppsManager.php", new AddonCatalogue());
		server.createContext("/upd/asmartuninstaller.php", new UpdateInfo());
		server.start();
	}

	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	static String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(DATA, name).toPath()), "UTF-8").trim();
	}

	static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	static String md5Hex(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")))
			hex.append(String.format("%02x", b & 255));
		return hex.toString();
	}

	static class PasswordReset implements HttpHandler {
		public void handle(HttpExchange exchange) throws IOException {
			try {
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				for (int n; (n = in.read(buf)) != -1;)
					body.write(buf, 0, n);
				JSONObject request = new JSONObject(body.toString("UTF-8"));
				String email = request.getString("e");
				if (!request.getString("k").equals(md5Hex(email + ":" + read("secret.txt")))) {
					answer(exchange, 200, "{\"r\":1}");
					return;
				}
				mailed.add(email);
				System.out.println("stand-in: would mail a password reset to " + email);
				answer(exchange, 200, "{\"r\":0}");
			} catch (Exception e) {
				answer(exchange, 400, "bad request");
			}
		}
	}

	static class AddonCatalogue implements HttpHandler {
		public void handle(HttpExchange exchange) throws IOException {
			answer(exchange, 200, read("addons.json"));
		}
	}

	static class UpdateInfo implements HttpHandler {
		public void handle(HttpExchange exchange) throws IOException {
			try {
				Map<String, String> query = new HashMap<String, String>();
				for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
					String[] kv = pair.split("=", 2);
					query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
				}
				JSONObject info = new JSONObject(read("updates.json")).getJSONObject(query.get("channel"))
						.getJSONObject(query.get("locale"));
				if (Integer.parseInt(query.get("version")) >= info.getInt("V"))
					info.put("N", "");
				answer(exchange, 200, info.toString());
			} catch (Exception e) {
				answer(exchange, 404, "unknown channel or locale");
			}
		}
	}
}
