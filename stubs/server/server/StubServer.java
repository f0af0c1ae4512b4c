/*
 * Stand-in for the iloho web server, which can't be had: a small working replacement that keeps
 * its users and login tokens in memory and answers the app's requests (net.Request) with one XML
 * element: <status> (1 ok, 0 refused) and <message>, plus the tags the app reads.
 * Start it with: java stubs/server/server/StubServer.java
 * It listens on the port of the setting iloho.server (default http://localhost:8642).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class StubServer {

	/** user id to password */
	private final Map<String, String> passwords = new HashMap<>();
	/** token to user id */
	private final Map<String, String> tokens = new HashMap<>();

	public static void main(String[] args) throws IOException {
		int port = URI.create(System.getProperty("iloho.server", "http://localhost:8642")).getPort();
		start(port);
		System.out.println("iloho stub server listening on port " + port);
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
		return http;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String action = exchange.getRequestURI().getPath().substring(1);
		Map<String, String> p = params(exchange.getRequestURI().getRawQuery());
		StringBuilder answer = new StringBuilder();
		switch (action) {
		case "servername":
			answer.append(ok()).append(tag("servername", "http://" + exchange.getRequestHeaders().getFirst("Host")));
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
			answer.append(refused("Unknown request " + action));
		}
		byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>" + answer + "</response>")
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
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
