/*
 * Tests of UpLoadService against a local StubServer: which changes are asked about, queued, sent,
 * retried or failed. Tasks are read back from the upload table as a "type:status" string, where 0
 * waits, 1 is being uploaded, 2 is done and 3 failed, going by the assertions. The service's
 * private timer is cancelled by reflection, and its TimerTask is run by hand so each turn happens
 * exactly when the test chooses. Server state is checked through StubServer records keyed by user,
 * kind and server id.
 */
package com.evlelia.iloho.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.Spinner;

import com.evlelia.iloho.Host;
import com.evlelia.iloho.Places;
import com.evlelia.iloho.activity.mainTab.MainTabCanvas;
import com.evlelia.iloho.data.Data;
import com.evlelia.iloho.database.ActivityDbAdapter;
import com.evlelia.iloho.database.BlogDbAdapter;
import com.evlelia.iloho.database.CarDbAdapter;
import com.evlelia.iloho.database.DatabaseHelper;
import com.evlelia.iloho.database.EventerDbAdapter;
import com.evlelia.iloho.database.FlightDbAdapter;
import com.evlelia.iloho.database.HotalDbAdapter;
import com.evlelia.iloho.database.InsuranceDbAdapter;
import com.evlelia.iloho.database.PhotoDbAdapter;
import com.evlelia.iloho.database.TodoDbAdapter;
import com.evlelia.iloho.database.TripDbAdapter;
import com.evlelia.iloho.database.UploadDbAdapter;
import com.evlelia.iloho.database.VoiceDbAdapter;
import com.evlelia.iloho.net.Request;
import com.evlelia.iloho.service.UpLoadService;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Places.class)
public class UploadTest {
	private MainTabCanvas main;
	/**
	 * Set only by startUploads; it stays null in tests that never run the service, which is why
	 * stopUploads checks it.
	 */
	private ServiceController<UpLoadService> service;

	@Before
	public void logIn() throws Exception {
		AccountTest.freshSession();
		// These Data fields are static, so they are cleared before login to stop an earlier test's
		// state carrying over.
		Data.isSureToUploadTask = false;
		Data.isShowingUploadAlert = false;
		main = AccountTest.loggedIn(AccountTest.newName(), false);
	}

	@After
	public void stopUploads() {
		// The service is destroyed after each test that started one.
		if (service != null)
			service.destroy();
	}

	/** Runs the upload service that the main screen started. */
	void startUploads() {
		// Takes the next started-service intent, which the main screen sent, and only creates the
		// service; no start command is issued.
		service = Robolectric.buildService(UpLoadService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
	}

	/** The status of each of the user's upload tasks, oldest first, as "type:status". */
	String tasks() {
		UploadDbAdapter uploaddb = new UploadDbAdapter(main);
		uploaddb.open();
		// Tasks are ordered by _id, so the oldest comes first; with no tasks the result is the
		// empty string.
		Cursor c = uploaddb.queryTask(null, null, null, null, null, "_id", null);
		StringBuilder all = new StringBuilder();
		while (c.moveToNext())
			all.append(c.getString(c.getColumnIndex("type"))).append(':').append(c.getInt(c.getColumnIndex("status"))).append(' ');
		uploaddb.close();
		return all.toString().trim();
	}

	/** The question the upload service asks, once it shows. */
	static AlertDialog question() {
		// The wait skips other dialogs until the latest one showing has a message starting with
		// the upload question.
		Host.await(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && shadowOf(d).getMessage() != null
					&& shadowOf(d).getMessage().toString().startsWith("Upload to the server");
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void answer(AlertDialog question, int button) {
		question.getButton(button).performClick();
		// Idling runs whatever the button's handler posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	long tripSid(String title) {
		TripDbAdapter tripdb = new TripDbAdapter(main);
		tripdb.open();
		Cursor c = tripdb.queryTrip(null, "title=?", new String[] { title }, null, null, null, null);
		c.moveToFirst();
		long sid = c.getLong(c.getColumnIndex("sid"));
		// A trip has isupload 2 when it has a server id, and 0 when it has none.
		assertEquals(sid > 0 ? 2 : 0, c.getInt(c.getColumnIndex("isupload")));
		tripdb.close();
		return sid;
	}

	@Test
	public void eachChangeIsUploadedAsTheUserAllows() throws Exception {
		TripsTest.addTrip(main, "Rome");
		Host.tab(main, "task");
		startUploads();

		AlertDialog ask = question();
		// Refusing the question records no task at all, and Rome keeps a server id of 0.
		assertEquals("Upload to the server: Add this Trip:Rome?", shadowOf(ask).getMessage().toString());
		answer(ask, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("", tasks());

		TripsTest.addTrip(main, "Oslo");
		answer(question(), DialogInterface.BUTTON_POSITIVE);
		// Accepting sends the add for Oslo, which then has a server id and a record on the server.
		Host.await(() -> tasks().equals("tripinfo:2"));
		assertEquals(0, tripSid("Rome"));
		long oslo = tripSid("Oslo");
		assertNotNull(onServer(new Object[] { "tripinfo" }, oslo));

		Activity list = Host.tab(main, "trips");
		list.onContextItemSelected(Host.contextItem(R.id.TripListCanvas_ContextMenu_Delect, 0));
		// The neutral answer switches to automatic upload mode 1 and sends this delete too, so
		// Oslo's record disappears from the server.
		answer(question(), DialogInterface.BUTTON_NEUTRAL);
		assertEquals(1, Data.IS_UPLOAD_AUTO);
		Host.await(() -> tasks().equals("tripinfo:2 tripinfo:2"));
		assertNull(onServer(new Object[] { "tripinfo" }, oslo));

		uploadMode(2);
		TripsTest.addTrip(main, "Rome");
		// In mode 2 the new trip's task stays at status 0 even after six seconds, longer than the
		// service's 5 s turn.
		Thread.sleep(6000);
		assertEquals("tripinfo:2 tripinfo:2 tripinfo:0", tasks());
	}

	/** Chooses an upload mode in Settings, as the user does. */
	void uploadMode(int mode) {
		// Opens Settings from the main screen's menu, picks the mode in the spinner and waits
		// until Data.IS_UPLOAD_AUTO holds it.
		shadowOf((Activity) main).clickMenuItem(R.id.MainTabCanvas_Menu_Set);
		Activity set = Host.next(main);
		((Spinner) set.findViewById(R.id.SetCanvas_Spinner_Upload)).setSelection(mode);
		Host.await(() -> Data.IS_UPLOAD_AUTO == mode);
	}

	/** The service's turn, that the test takes itself instead of waiting 5 s for the timer. */
	TimerTask turn() throws Exception {
		startUploads();
		// The fields "timer" and "task" are private to UpLoadService, so they are read by
		// reflection.
		Field timer = UpLoadService.class.getDeclaredField("timer");
		Field task = UpLoadService.class.getDeclaredField("task");
		timer.setAccessible(true);
		task.setAccessible(true);
		((Timer) timer.get(service.get())).cancel();
		return (TimerTask) task.get(service.get());
	}

	/** Takes turns while a task waits or is being uploaded. */
	void uploadAll(TimerTask turn) {
		for (int i = 0; i < 50 && tasks().matches(".*:[01]\\b.*"); i++)
			turn.run();
	}

	/** Queues a task for each row {table, row id}, with the row's sid for a delete, as the screens do. */
	void queue(int action, Object[]... rows) {
		UploadDbAdapter uploaddb = new UploadDbAdapter(main).open();
		for (Object[] row : rows)
			uploaddb.addTaskByID((String) row[0], (Long) row[1], action, action == 3 ? sid(row) : 0, "", "");
		uploaddb.close();
	}

	/** A column of a row of a table. */
	String row(String table, long id, String column) {
		// The table and column are joined into the SQL text; only the row id is bound as an
		// argument.
		Cursor c = new DatabaseHelper(main).getReadableDatabase().rawQuery("select " + column + " from " + table
				+ " where _id=?", new String[] { String.valueOf(id) });
		c.moveToFirst();
		String value = c.getString(0);
		c.close();
		return value;
	}

	long sid(Object[] row) {
		return Long.parseLong(row((String) row[0], (Long) row[1], "sid"));
	}

	/** The record that the server keeps for the row, by the row's server id. */
	static Map<String, String> onServer(Object[] row, long sid) {
		// The table name maps to the server's kind by dropping a trailing "info" and changing
		// spellings, for example "activiyinfo" to "activity" and "hotalinfo" to "hotel".
		return StubServer.running.record(Data.nowLoginUserName, ((String) row[0]).replaceAll("info$", "")
				.replace("activiy", "activity").replace("hotal", "hotel"), sid);
	}

	static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	static String file(String prefix, byte[] bytes) throws Exception {
		// Writes the bytes to a new temp file and returns its path, used as the local file of a
		// photo or voice row.
		File file = Files.createTempFile(prefix, "").toFile();
		Files.write(file.toPath(), bytes);
		return file.getPath();
	}

	@Test
	public void everyKindIsAddedUpdatedAndDeletedOnTheServerWithItsParentsId() throws Exception {
		// Mode 1 sends tasks without asking, so no question dialog blocks the turns.
		uploadMode(1);
		long trip = new TripDbAdapter(main).open().addTrip("Rome", "", "Spring", "Paris", "Rome", 1, 2, 0);
		long event = new EventerDbAdapter(main).open().addEvent("Fair", "", 1, 2, 0);
		ActivityDbAdapter activities = new ActivityDbAdapter(main).open();
		long day = activities.addActivityByPID(0, trip, "Colosseum", 1, 2, "Rome", 0);
		String photo = file("photo", new byte[] { 4, 5 }), voice = file("voice", new byte[] { 1, 2, 3 });
		// Each row lists its table, its local id, a column to compare, and then either null or its
		// parent column with the parent's table and id. Every parent comes before its children, so
		// the parent's server id exists when the child is sent.
		Object[][] rows = { { "tripinfo", trip, "title", null }, { "eventerinfo", event, "title", null },
				{ "activiyinfo", day, "title", "pid", "tripinfo", trip },
				{ "activiyinfo", activities.addActivityByPID(1, event, "Stand", 1, 2, "Milan", 0), "title", "pid", "eventerinfo", event },
				{ "bloginfo", new BlogDbAdapter(main).open().addBlogByActivityID(day, "Day one", "Sunny", 0), "title", "activityid", "activiyinfo", day },
				{ "photoinfo", new PhotoDbAdapter(main).open().addPhotoByActivityID(day, photo, "", "41.9,12.5", 0), "title", "activityid", "activiyinfo", day },
				{ "voiceinfo", new VoiceDbAdapter(main).open().addVoiceByActivityID(day, voice, "41.9,12.5", 0), "title", "activityid", "activiyinfo", day },
				{ "carinfo", new CarDbAdapter(main).open().addCarByTripID(trip, "Fiat", 0), "title", "tripid", "tripinfo", trip },
				{ "flightinfo", new FlightDbAdapter(main).open().addFlightByTripID(trip, "AZ 317", "Alitalia", "Paris", "Rome", 1, 2, 0, 1), "title", "tripid", "tripinfo", trip },
				{ "hotalinfo", new HotalDbAdapter(main).open().addHotalByTripID(trip, "Albergo", "Via Nazionale", 1, 2, 0), "name", "tripid", "tripinfo", trip },
				{ "insuranceinfo", new InsuranceDbAdapter(main).open().addInsuranceByTripID(trip, "Cover", 0), "title", "tripid", "tripinfo", trip },
				{ "todoinfo", new TodoDbAdapter(main).open().addTodoByTripID(trip, "Passport", 0), "title", "tripid", "tripinfo", trip } };
		// The timer is cancelled before any task is queued, so only the test's turns upload.
		TimerTask turn = turn();
		queue(0, rows);
		uploadAll(turn);
		// All twelve adds must end at status 2.
		assertTrue(tasks(), tasks().matches("([a-z]+:2 ?){12}"));
		long[] sids = new long[rows.length];
		for (int i = 0; i < rows.length; i++) {
			Object[] row = rows[i];
			sids[i] = sid(row);
			assertEquals("2", row((String) row[0], (Long) row[1], "isupload"));
			if (i != 5 && i != 6) // a photo or voice note is sent without title
				assertEquals(row((String) row[0], (Long) row[1], (String) row[2]), onServer(row, sids[i]).get(row[2]));
			if (row[3] != null)
				assertEquals(String.valueOf(sid(new Object[] { row[4], row[5] })), onServer(row, sids[i]).get(row[3]));
		}
		// The photo's bytes are served under its server id. The voice's bytes are served from the
		// url that its row holds after the upload.
		assertArrayEquals(new byte[] { 4, 5 }, fetch(Request.SERVER_NAME_ADDRESS + "/file/photo/" + sids[5]));
		assertArrayEquals(new byte[] { 1, 2, 3 }, fetch(row("voiceinfo", (Long) rows[6][1], "url")));

		SQLiteDatabase db = new DatabaseHelper(main).getWritableDatabase();
		for (Object[] row : rows) {
			ContentValues changed = new ContentValues();
			changed.put((String) row[2], "New " + row[0]);
			// Each row's compared column is set to "New " plus its table, so every update can be
			// checked on the server.
			db.update((String) row[0], changed, "_id=?", new String[] { row[1] + "" });
		}
		queue(1, rows);
		uploadAll(turn);
		for (int i = 0; i < rows.length; i++)
			assertEquals("New " + rows[i][0], onServer(rows[i], sids[i]).get(rows[i][2]));

		// Deletes are queued before the rows are removed, because queue reads each row's server
		// id.
		queue(3, rows);
		for (Object[] row : rows)
			db.delete((String) row[0], "_id=?", new String[] { row[1] + "" });
		uploadAll(turn);
		// Twelve adds, updates and deletes make 36 tasks, all done.
		assertTrue(tasks(), tasks().matches("([a-z]+:2 ?){36}"));
		for (int i = 0; i < rows.length; i++)
			assertNull(onServer(rows[i], sids[i]));
	}

	@Test
	public void aRefusedTokenLogsInAgainAndAnUnreachableServerShowsError() throws Exception {
		uploadMode(1);
		PhotoDbAdapter photos = new PhotoDbAdapter(main).open();
		Object[] photo = { "photoinfo", photos.addPhotoByActivityID(-1, file("photo", new byte[] { 4 }), "", "41.9,12.5", 0) };
		// A stale token makes the first turn leave the task at status 1 and log in again for a new
		// token. The second turn then completes the upload.
		Data.nowLoginUserToken = "expired";
		TimerTask turn = turn();
		queue(0, photo);
		turn.run();
		assertEquals("photoinfo:1", tasks());
		assertEquals("1", row("photoinfo", (Long) photo[1], "isupload"));
		assertNotEquals("expired", Data.nowLoginUserToken);
		turn.run();
		assertEquals("photoinfo:2", tasks());
		assertNotNull(onServer(photo, sid(photo)));

		int closed;
		// Opening a socket on port 0 takes a free port; closing it leaves nothing listening there,
		// so requests to it fail.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		Request.setServer("http://localhost:" + closed);
		Object[] unsent = { "photoinfo", photos.addPhotoByActivityID(-1, file("photo", new byte[] { 4 }), "", "41.9,12.5", 0) };
		Object[] todo = { "todoinfo", new TodoDbAdapter(main).open().addTodoByTripID(0, "Passport", 0) };
		queue(0, unsent);
		queue(1, todo);
		uploadAll(turn);
		// The server address is restored before the assertions, so a failed assertion cannot leave
		// it pointing at the closed port.
		Request.setServer(Request.SERVER_NAME_ADDRESS);
		// Both tasks sent to the unreachable server end at status 3, and their rows' isupload is 3
		// as well; the earlier photo stays at 2.
		assertEquals("photoinfo:2 photoinfo:3 todoinfo:3", tasks());
		assertEquals("3", row("photoinfo", (Long) unsent[1], "isupload"));
		assertEquals("3", row("todoinfo", (Long) todo[1], "isupload"));
	}
}
