/*
 * Builds the URL of every call the app makes to the iloho web server. Each public method names one
 * action and hands its arguments to build as name and value pairs. build joins a base address, a
 * slash, the action, the token read from Data.nowLoginUserToken at that moment, and each pair,
 * URL-encoding only the values. requestServerName uses the fixed first address as its base. Every
 * other method uses the shared static server, so those requests go to the address setServer last
 * stored, or to the first address until it is called. Add methods for child rows carry the
 * parent's id, and each update and delete method carries sid.
 */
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

	/**
	 * Base address of every request except requestServerName. It starts as the first address, so a
	 * request built before setServer also goes there.
	 */
	private static String server = SERVER_NAME_ADDRESS;

	/** @param servername the base address that the server named, used by every later request */
	public static void setServer(String servername) {
		server = servername;
	}

	/**
	 * Always goes to the fixed first address, whatever setServer stored, and sends the app's
	 * model, name and version from Data. The token is sent as well, as an empty value when none is
	 * set.
	 */
	public static URL requestServerName() throws Exception {
		return build(SERVER_NAME_ADDRESS, "servername", "model", Data.model,
				"appname", Data.appName, "appversion", Data.appVersion);
	}

	/**
	 * When no token is set yet, the URL carries token= with nothing after it. The name and
	 * password go in the query like every other value.
	 */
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

	/**
	 * The int privacy goes through encode like the strings, so privacy 1 becomes &privacy=1. The
	 * dates are sent exactly as the caller formatted them.
	 */
	public static URL requestAddTrip(String title, String description,
			String departurecity, String finaldestination,
			String departuredate, String returndate, int privacy)
			throws Exception {
		return build(server, "addtrip", "title", title, "description",
				description, "departurecity", departurecity,
				"finaldestination", finaldestination, "departuredate",
				departuredate, "returndate", returndate, "privacy", privacy);
	}

	/**
	 * Sends the same fields as requestAddTrip, led by sid, which picks the trip to change.
	 */
	public static URL requestUpdateTrip(long sid, String title,
			String description, String departurecity,
			String finaldestination, String departuredate, String returndate,
			int privacy) throws Exception {
		return build(server, "updatetrip", "sid", sid, "title", title,
				"description", description, "departurecity", departurecity,
				"finaldestination", finaldestination, "departuredate",
				departuredate, "returndate", returndate, "privacy", privacy);
	}

	/**
	 * Delete requests carry only sid after the token, so sid 7 gives base/deletetrip?token=&sid=7
	 * when no token is set.
	 */
	public static URL requestDeleteTrip(long sid) throws Exception {
		return build(server, "deletetrip", "sid", sid);
	}

	public static URL requestAddEventer(String title, String startdate,
			String enddate, int privacy) throws Exception {
		return build(server, "addeventer", "title", title, "startdate",
				startdate, "enddate", enddate, "privacy", privacy);
	}

	public static URL requestUpdateEventer(long sid, String title,
			String startdate, String enddate, int privacy) throws Exception {
		return build(server, "updateeventer", "sid", sid, "title", title,
				"startdate", startdate, "enddate", enddate, "privacy", privacy);
	}

	public static URL requestDeleteEventer(long sid) throws Exception {
		return build(server, "deleteeventer", "sid", sid);
	}

	/** The photo's bytes go in the body of the request (ImageHttp). */
	public static URL requestAddPhoto(long activityid, String createdate,
			String latitude, String longitude, int privacy) throws Exception {
		return build(server, "addphoto", "activityid", activityid,
				"createdate", createdate, "latitude", latitude, "longitude",
				longitude, "privacy", privacy);
	}

	public static URL requestUpdatePhoto(long sid, String title, int privacy)
			throws Exception {
		return build(server, "updatephoto", "sid", sid, "title", title,
				"privacy", privacy);
	}

	public static URL requestDeletePhoto(long sid) throws Exception {
		return build(server, "deletephoto", "sid", sid);
	}

	/** The voice note's bytes go in the body of the request (ImageHttp). */
	public static URL requestAddVoice(long activityid, String createdate,
			String latitude, String longitude, int privacy) throws Exception {
		return build(server, "addvoice", "activityid", activityid,
				"createdate", createdate, "latitude", latitude, "longitude",
				longitude, "privacy", privacy);
	}

	public static URL requestUpdateVoice(long sid, String title, int privacy)
			throws Exception {
		return build(server, "updatevoice", "sid", sid, "title", title,
				"privacy", privacy);
	}

	public static URL requestDeleteVoice(long sid) throws Exception {
		return build(server, "deletevoice", "sid", sid);
	}

	public static URL requestAddBolg(long activityid, String title,
			String content, int privacy) throws Exception {
		// Sends action addblog, tied to the activity whose server id is activityid.
		return build(server, "addblog", "activityid", activityid, "title",
				title, "content", content, "privacy", privacy);
	}

	public static URL requestUpdateBlog(long sid, String title,
			String content, int privacy) throws Exception {
		return build(server, "updateblog", "sid", sid, "title", title,
				"content", content, "privacy", privacy);
	}

	public static URL requestDeleteBlog(long sid) throws Exception {
		return build(server, "deleteblog", "sid", sid);
	}

	/** @param belongto 0 a trip, 1 an event; pid the parent's server id */
	public static URL requestAddActivity(int belongto, long pid, String title,
			String location, String startdate, String enddate, int privacy)
			throws Exception {
		return build(server, "addactivity", "belongto", belongto, "pid", pid,
				"title", title, "location", location, "startdate", startdate,
				"enddate", enddate, "privacy", privacy);
	}

	public static URL requestUpdateActivity(long sid, String title,
			String location, String startdate, String enddate, int privacy)
			throws Exception {
		return build(server, "updateactivity", "sid", sid, "title", title,
				"location", location, "startdate", startdate, "enddate",
				enddate, "privacy", privacy);
	}

	public static URL requestDeleteActivity(long sid) throws Exception {
		return build(server, "deleteactivity", "sid", sid);
	}

	public static URL requestAddCar(long tripid, String title, int privacy)
			throws Exception {
		return build(server, "addcar", "tripid", tripid, "title", title,
				"privacy", privacy);
	}

	public static URL requestUpdateCar(long sid, String title, int privacy)
			throws Exception {
		return build(server, "updatecar", "sid", sid, "title", title,
				"privacy", privacy);
	}

	public static URL requestDeleteCar(long sid) throws Exception {
		return build(server, "deletecar", "sid", sid);
	}

	/** @param cabintype the first letter of the cabin, lower case */
	public static URL requestAddFlight(long tripid, String title,
			String airlinename, String departure, String finaldestination,
			String departuredate, String returndate, int privacy,
			String cabintype) throws Exception {
		// Sends nine values after the token. cabintype goes last and, like the others, reaches the
		// server exactly as given.
		return build(server, "addflight", "tripid", tripid, "title", title,
				"airlinename", airlinename, "departure", departure,
				"finaldestination", finaldestination, "departuredate",
				departuredate, "returndate", returndate, "privacy", privacy,
				"cabintype", cabintype);
	}

	public static URL requestUpdateFlight(long sid, String title,
			String airlinename, String departure, String finaldestination,
			String departuredate, String returndate, int privacy,
			String cabintype) throws Exception {
		return build(server, "updateflight", "sid", sid, "title", title,
				"airlinename", airlinename, "departure", departure,
				"finaldestination", finaldestination, "departuredate",
				departuredate, "returndate", returndate, "privacy", privacy,
				"cabintype", cabintype);
	}

	public static URL requestDeleteFlight(long sid) throws Exception {
		return build(server, "deleteflight", "sid", sid);
	}

	public static URL requestAddHotel(long tripid, String name,
			String address, String checkindate, String checkoutdate,
			int privacy) throws Exception {
		// Unlike most add methods, this one sends name rather than title, with the check-in and
		// check-out dates.
		return build(server, "addhotel", "tripid", tripid, "name", name,
				"address", address, "checkindate", checkindate,
				"checkoutdate", checkoutdate, "privacy", privacy);
	}

	public static URL requestUpdateHotel(long sid, String name,
			String address, String checkindate, String checkoutdate,
			int privacy) throws Exception {
		return build(server, "updatehotel", "sid", sid, "name", name,
				"address", address, "checkindate", checkindate,
				"checkoutdate", checkoutdate, "privacy", privacy);
	}

	public static URL requestDeleteHotel(long sid) throws Exception {
		return build(server, "deletehotel", "sid", sid);
	}

	public static URL requestAddInsurance(long tripid, String title,
			int privacy) throws Exception {
		return build(server, "addinsurance", "tripid", tripid, "title",
				title, "privacy", privacy);
	}

	public static URL requestUpdateInsurance(long sid, String title,
			int privacy) throws Exception {
		return build(server, "updateinsurance", "sid", sid, "title", title,
				"privacy", privacy);
	}

	public static URL requestDeleteInsurance(long sid) throws Exception {
		return build(server, "deleteinsurance", "sid", sid);
	}

	public static URL requestAddTodo(long tripid, String title, int privacy)
			throws Exception {
		return build(server, "addtodo", "tripid", tripid, "title", title,
				"privacy", privacy);
	}

	public static URL requestUpdateTodo(long sid, String title, int privacy)
			throws Exception {
		return build(server, "updatetodo", "sid", sid, "title", title,
				"privacy", privacy);
	}

	public static URL requestDeleteTodo(long sid) throws Exception {
		return build(server, "deletetodo", "sid", sid);
	}

	private static URL build(String base, String action, Object... params)
			throws Exception {
		StringBuilder url = new StringBuilder(base).append('/').append(action)
				.append("?token=").append(encode(Data.nowLoginUserToken));
		for (int i = 0; i < params.length; i += 2)
			url.append('&').append(params[i]).append('=')
					.append(encode(params[i + 1]));
		// new URL rejects a base without a known protocol with MalformedURLException, which the
		// throws Exception clause passes up to the caller.
		return new URL(url.toString());
	}

	private static String encode(Object value) throws Exception {
		return value == null ? "" : URLEncoder.encode(value.toString(), "UTF-8");
	}
}
