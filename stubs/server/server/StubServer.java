/*
 * Stand-in for the app's web server, which can't be had: a small working replacement that keeps
 * in memory its users, their login tokens and each user's records (trips, events, activities,
 * blogs, photos, voice notes, cars, flights, hotels, insurance, to-dos), and answers the app's
 * requests (net.Request) with one XML element: <status> (1 ok, 0 not logged in or refused,
 * -2 no such record) and <message>, plus the tags the app reads. Uploaded photo and voice bytes
 * are kept and served again at /file/<kind>/<id>.
 * Start it with: java stubs/server/server/StubServer.java
 * It listens on the port of the setting iloho.server (default http://localhost:8642).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

	/** user id to password */
	private final Map<String, String> passwords = new HashMap<>();
	/** token to user id */
	private final Map<String, String> tokens = new HashMap<>();
	/** "user/kind" to the records of that kind, by id */
	private final Map<String, Map<Long, Map<String, String>>> records = new HashMap<>();
	/** "kind/id" to the uploaded bytes of a photo or a voice note */
	private final Map<String, byte[]> files = new HashMap<>();
	private long lastId = 0;
	/** The server that start() started last, and its listener. */
	public static StubServer running;
	public static HttpServer http;

	private static final Pattern RECORD = Pattern.compile(
			"(add|update|delete)(trip|eventer|photo|voice|blog|activity|car|flight|hotel|insurance|todo)");

	public static void main(String[] args) throws IOException {
		int port = URI.create(System.getProperty("iloho.server", "http://localhost:8642")).getPort();
		start(port);
		System.out.println("Stub server listening on port " + port);
	}

	/** Starts the server on the port of the setting, unless one listens there already. */
	public static void startOnce() throws IOException {
		try {
			start(URI.create(System.getProperty("iloho.server", "http://localhost:8642")).getPort());
		} catch (BindException e) {
			// the server runs already
		}
	}

	public static HttpServer start(int port) throws IOException {
		StubServer state = new StubServer();
		HttpServer http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		http.createContext("/", exchange -> state.handle(exchange));
		http.start();
		running = state;
		StubServer.http = http;
		return http;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String action = exchange.getRequestURI().getPath().substring(1);
		Map<String, String> p = params(exchange.getRequestURI().getRawQuery());
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
		byte[] body = exchange.getRequestBody().readAllBytes();
		if (action.startsWith("file/")) {
			reply(exchange, files.get(action.substring(5)));
			return;
		}
		StringBuilder answer = new StringBuilder();
		Matcher record = RECORD.matcher(action);
		switch (action) {
		case "servername":
			answer.append(ok()).append(tag("servername", base));
			break;
		case "login": {
			String password = passwords.get(p.get("username"));
			if (password == null || !password.equals(p.get("password")))
				answer.append(refused("Wrong user name or password"));
			else
				answer.append(ok()).append(tag("token", newToken(p.get("username")))).append(tag("adshow", "0"));
			break;
		}
		case "register":
			if (p.get("userid").isEmpty() || p.get("password").isEmpty())
				answer.append(refused("A user ID and a password are needed"));
			else if (passwords.containsKey(p.get("userid")))
				answer.append(refused("The user ID " + p.get("userid") + " is taken"));
			else {
				passwords.put(p.get("userid"), p.get("password"));
				answer.append(ok()).append(tag("token", newToken(p.get("userid")))).append(tag("adshow", "0"));
			}
			break;
		default:
			if (!record.matches())
				answer.append(refused("Unknown request " + action));
			else if (!tokens.containsKey(p.get("token")))
				answer.append(refused("Please log in"));
			else
				answer.append(record(tokens.get(p.get("token")), record.group(1), record.group(2), p, body, base));
		}
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		reply(exchange, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>" + answer + "</response>")
				.getBytes(StandardCharsets.UTF_8));
	}

	/** Adds, updates or deletes one of the user's records; an add keeps the bytes of a photo or voice note. */
	private String record(String user, String verb, String kind, Map<String, String> p, byte[] body, String base) {
		Map<Long, Map<String, String>> mine = records.computeIfAbsent(user + "/" + kind, k -> new HashMap<>());
		p.remove("token");
		if (verb.equals("add")) {
			long id = ++lastId;
			mine.put(id, new HashMap<>(p));
			String answer = ok() + tag(kind + "id", String.valueOf(id));
			String text = new String(body, StandardCharsets.US_ASCII);
			if (text.contains("data=")) {
				files.put(kind + "/" + id, Base64.getMimeDecoder().decode(text.substring(text.indexOf("data=") + 5).trim()));
				answer += tag(kind + "url", base + "/file/" + kind + "/" + id);
			}
			return answer;
		}
		Long id = Long.valueOf(p.get("sid"));
		if (!mine.containsKey(id))
			return tag("status", "-2") + tag("message", "No such " + kind);
		if (verb.equals("update"))
			mine.get(id).putAll(p);
		else
			mine.remove(id);
		return ok();
	}

	/** A record that the server keeps for the user, with its fields, or null. */
	public synchronized Map<String, String> record(String user, String kind, long id) {
		return records.getOrDefault(user + "/" + kind, new HashMap<>()).get(id);
	}

	private static void reply(HttpExchange exchange, byte[] body) throws IOException {
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String newToken(String user) {
		String token = UUID.randomUUID().toString();
		tokens.put(token, user);
		return token;
	}

	private static Map<String, String> params(String query) {
		Map<String, String> p = new HashMap<String, String>() {
			public String get(Object key) {
				return getOrDefault(key, "");
			}
		};
		if (query != null)
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return p;
	}

	private static String ok() {
		return tag("status", "1") + tag("message", "ok");
	}

	private static String refused(String message) {
		return tag("status", "0") + tag("message", message);
	}

	private static String tag(String name, String text) {
		return "<" + name + ">" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				+ "</" + name + ">";
	}
}
