package com.evlelia.iloho.net;

import com.evlelia.iloho.data.Data;

import java.net.URL;
import java.net.URLEncoder;

/**
 * Builds the URL of each request to the iloho web server. Every parameter goes in the query
 * string (MyHttp posts an empty body); each request also carries the token of the login.
 */
public class Request {

	/**
	 * The address asked first for the name of the server: the setting iloho.server, this machine
	 * by default.
	 */
	public static final String SERVER_NAME_ADDRESS = System.getProperty(
			"iloho.server", "http://localhost:8642");

	private static String server = SERVER_NAME_ADDRESS;

	/** @param servername the base address that the server named, used by every later request */
	public static void setServer(String servername) {
		server = servername;
	}

	public static URL requestServerName() throws Exception {
		return build(SERVER_NAME_ADDRESS, "servername", "model", Data.model,
				"appname", Data.appName, "appversion", Data.appVersion);
	}

	public static URL requestLogin(String username, String password)
			throws Exception {
		return build(server, "login", "username", username, "password",
				password);
	}

	public static URL requestRegister(String userid, String email,
			String password, String latitude, String longitude)
			throws Exception {
		return build(server, "register", "userid", userid, "email", email,
				"password", password, "latitude", latitude, "longitude",
				longitude);
	}

	private static URL build(String base, String action, Object... params)
			throws Exception {
		StringBuilder url = new StringBuilder(base).append('/').append(action)
				.append("?token=").append(encode(Data.nowLoginUserToken));
		for (int i = 0; i < params.length; i += 2)
			url.append('&').append(params[i]).append('=')
					.append(encode(params[i + 1]));
		return new URL(url.toString());
	}

	private static String encode(Object value) throws Exception {
		return value == null ? "" : URLEncoder.encode(value.toString(), "UTF-8");
	}
}
