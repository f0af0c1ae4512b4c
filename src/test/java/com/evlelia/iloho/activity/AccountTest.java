/*
 * Drives the login, register, settings, upload queue and log-out screens under Robolectric against
 * a stub HTTP server. Each test begins with freshSession, which resets the static Data fields an
 * earlier test left behind, and makes its accounts with newName so server-side users never clash.
 * loggedIn registers a user on the server through Request and MyHttp, types the account into a
 * fresh login screen, waits with awaitAnswer, and opens the tab screen. queue writes upload tasks
 * straight to the database and opens the Uploads tab.
 */
package com.evlelia.iloho.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlelia.iloho.Host;
import com.evlelia.iloho.activity.mainTab.MainTabCanvas;
import com.evlelia.iloho.data.Data;
import com.evlelia.iloho.database.DatabaseHelper;
import com.evlelia.iloho.database.UploadDbAdapter;
import com.evlelia.iloho.database.UserDbAdapter;
import com.evlelia.iloho.net.MyHttp;
import com.evlelia.iloho.net.Request;
import com.evlelia.iloho.service.UpLoadService;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Counter that newName appends, keeping two names distinct even when nanoTime gives the same
	 * remainder.
	 */
	private static int users = 0;

	@Before
	public void reset() throws Exception {
		freshSession();
	}

	/** Starts the stub server and forgets the session of an earlier test. */
	public static void freshSession() throws Exception {
		StubServer.startOnce();
		// Data keeps the session in statics that outlive a single test, so without this reset a
		// token, offline flag or setting would carry into the next login.
		Data.isHaveGetServer = false;
		Data.isOffLine = false;
		Data.nowLoginUserToken = null;
		Data.DATE_SYTLE = 0;
		Data.IS_UPLOAD_AUTO = 0;
	}

	/** A user id that the stub server has not seen in this run. */
	public static String newName() {
		// With nanoTime ending in 12345 and the counter at 0, this gives user12345x0. The
		// remainder varies between runs and the counter within one run.
		return "user" + System.nanoTime() % 100000 + "x" + users++;
	}

	/** Registers a user on the stub server, as another phone would have. */
	static void serverUser(String name, String password) throws Exception {
		// Goes straight through Request and MyHttp with no screen, using whatever token Data
		// holds; the position 1, 2 is only sent along.
		MyHttp.getResponse(Request.requestRegister(name, "a@b.c", password, "1", "2"));
	}

	static UserDbAdapter users() {
		UserDbAdapter userdb = new UserDbAdapter(RuntimeEnvironment.getApplication());
		userdb.open();
		return userdb;
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Types the account into the login screen and presses Login. */
	static void login(LoginCanvas login, String name, String password) {
		type(login, R.id.Login_edittext_loginname, name);
		type(login, R.id.Login_edittext_password, password);
		login.findViewById(R.id.Login_button_login).performClick();
	}

	/** Waits for the answer of a login or register: the next screen or a message. */
	static void awaitAnswer(Activity screen) {
		// Host.await idles the main looper, so this ends once the screen has started another
		// screen or shows a message dialog, and fails after 1000 tries.
		Host.await(() -> shadowOf(screen).peekNextStartedActivity() != null || message() != null);
	}

	static String message() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// A progress dialog or a dismissed dialog counts as no message, so the spinner shown
		// during a request or an old alert is not taken as the answer.
		return d == null || d instanceof ProgressDialog || !d.isShowing() ? null
				: shadowOf(d).getMessage().toString();
	}

	/** Logs a new user in online, from the app's start, and gives the screen after login. */
	public static MainTabCanvas loggedIn(String name, boolean autoLogin) throws Exception {
		serverUser(name, "secret");
		LoginCanvas login = LoginCanvasTest.startApp();
		((CheckBox) login.findViewById(R.id.Login_checkbox_auto_login)).setChecked(autoLogin);
		login(login, name, "secret");
		awaitAnswer(login);
		return (MainTabCanvas) Host.next(login);
	}

	@Test
	public void onlineLoginOpensTheTabsAndSavesTheUser() throws Exception {
		String name = newName();
		loggedIn(name, false);
		assertNotNull(Data.nowLoginUserToken);
		assertEquals(name, Data.nowLoginUserName);
		assertTrue(users().checkUser(name, "secret"));

		// A second login from the start with the wrong password must show the server's message and
		// open nothing.
		LoginCanvas again = LoginCanvasTest.startApp();
		login(again, name, "wrong");
		awaitAnswer(again);
		assertEquals("Wrong user name or password", message());
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void loginGoesOnWhenTheServerNamesNoServer() throws Exception {
		// A servername answer with status 1 and no name; the login must still reach the tabs.
		byte[] noName = "<?xml version=\"1.0\"?><response><status>1</status></response>".getBytes();
		StubServer.http.createContext("/servername", exchange -> {
			exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, noName.length);
			exchange.getResponseBody().write(noName);
			exchange.close();
		});
		try {
			assertNotNull(loggedIn(newName(), false));
		} finally {
			// Removing the handler in finally gives later tests the stub server's usual answer,
			// even when this login fails.
			StubServer.http.removeContext("/servername");
		}
	}

	@Test
	public void offlineLoginChecksTheSavedPassword() throws Exception {
		users().addUser("roamer", "secret", 0, 0, null);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network makes the app see no connection, so the login is checked against
		// the user that addUser saved.
		shadowOf(cm).setActiveNetworkInfo(null);

		LoginCanvas login = LoginCanvasTest.startApp();
		login(login, "roamer", "wrong");
		awaitAnswer(login);
		assertEquals(login.getString(R.string.LoginCanvas_AlertDialog_Login_Offline_flase), message());
		assertNull(shadowOf(login).getNextStartedActivity());

		login(login, "roamer", "secret");
		awaitAnswer(login);
		MainTabCanvas main = (MainTabCanvas) Host.next(login);
		assertTrue(Data.isOffLine);

		// back online, the next login after Log Out is an online one
		shadowOf(cm).setActiveNetworkInfo(online);
		// clickMenuItem runs the Log Out item as if the user chose it from the options menu.
		shadowOf((Activity) main).clickMenuItem(R.id.LogOut);
		String name = newName();
		serverUser(name, "secret");
		LoginCanvas again = (LoginCanvas) Host.next(main);
		login(again, name, "secret");
		awaitAnswer(again);
		assertTrue(Host.next(again) instanceof MainTabCanvas);
		assertFalse(Data.isOffLine);
	}

	@Test
	public void aNewDatabaseVersionStartsWithItsTables() {
		DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
		// Runs the upgrade from the current version to the next on the live database, then checks
		// that the users table still stores a user and finds it.
		helper.onUpgrade(helper.getWritableDatabase(), Data.DATABASE_VERSION, Data.DATABASE_VERSION + 1);
		helper.close();
		users().addUser("roamer", "secret", 0, 0, null);
		assertTrue(users().checkUser("roamer", "secret"));
	}

	@Test
	public void savedAccountsAreOfferedAndAutoLoginLogsIn() throws Exception {
		String name = newName();
		serverUser(name, "secret");
		UserDbAdapter userdb = users();
		userdb.addUser("first", "pw1", 1, 0, null);
		userdb.addUser(name, "secret", 0, 0, null);

		LoginCanvas login = LoginCanvasTest.startApp();
		AutoCompleteTextView field = login.findViewById(R.id.Login_edittext_loginname);
		// The test expects the name field to start with name, the account added last, and the
		// password field to stay empty.
		assertEquals(name, field.getText().toString());
		((android.widget.ArrayAdapter<?>) field.getAdapter()).getFilter().filter(null);
		Host.await(() -> field.getAdapter().getCount() == 2);
		assertEquals("", ((TextView) login.findViewById(R.id.Login_edittext_password)).getText().toString());

		// The adapter's order is not relied on; the position of first is looked up instead.
		int first = "first".equals(field.getAdapter().getItem(0)) ? 0 : 1;
		field.getOnItemClickListener().onItemClick(null,
				field.getAdapter().getView(first, null, new FrameLayout(login)), first, first);
		assertTrue(((CheckBox) login.findViewById(R.id.Login_checkbox_remember_password)).isChecked());
		assertFalse(((CheckBox) login.findViewById(R.id.Login_checkbox_auto_login)).isChecked());
		assertEquals("pw1", ((TextView) login.findViewById(R.id.Login_edittext_password)).getText().toString());

		// Saving the same user again with both flags set lets the next start log in without any
		// typing.
		userdb.addUser(name, "secret", 1, 1, null);
		LoginCanvas auto = LoginCanvasTest.startApp();
		awaitAnswer(auto);
		assertTrue(Host.next(auto) instanceof MainTabCanvas);
		assertEquals(name, Data.nowLoginUserName);
	}

	@Test
	public void registerChecksItsFieldsThenRegisters() throws Exception {
		LoginCanvas login = LoginCanvasTest.startApp();
		login.findViewById(R.id.Login_button_register).performClick();
		RegisterCanvas register = (RegisterCanvas) Host.next(login);

		int[] fields = { R.id.Register_edittext_userid, R.id.Register_edittext_email_address,
				R.id.Register_edittext_confirm_email, R.id.Register_edittext_password,
				R.id.Register_edittext_confirm_password };
		int[] toasts = { R.string.RegisterCanvas_Toast_UserId_CanNotBeNull, R.string.RegisterCanvas_Toast_Email_CanNotBeNull,
				R.string.RegisterCanvas_Toast_Email_Again_CanNotBeNull, R.string.RegisterCanvas_Toast_Password_CanNotBeNull,
				R.string.RegisterCanvas_Toast_Password_Again_CanNotBeNull };
		String[] good = { "short", "me@home.org", "me@home.org", "pw", "pw" };
		// Each pass presses Submit with field i still empty and expects its toast, then fills it,
		// so the screen must check the fields in this order.
		for (int i = 0; i < fields.length; i++) {
			register.findViewById(R.id.Register_button_submit).performClick();
			assertEquals(register.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
			type(register, fields[i], good[i]);
		}
		String[][] wrong = { { "other@home.org", "me@home.org" }, { "pw2", "pw" } };
		int[] mismatch = { R.string.RegisterCanvas_Toast_Email_MustBeTheSame, R.string.RegisterCanvas_Toast_Password_MustBeTheSame };
		for (int i = 0; i < 2; i++) {
			// fields[2] and fields[4] are the two confirm fields. Each gets a wrong value, must
			// show its mismatch toast, and is then set back.
			type(register, fields[2 + 2 * i], wrong[i][0]);
			register.findViewById(R.id.Register_button_submit).performClick();
			assertEquals(register.getString(mismatch[i]), ShadowToast.getTextOfLatestToast());
			type(register, fields[2 + 2 * i], wrong[i][1]);
		}
		register.findViewById(R.id.Register_button_submit).performClick();
		// With every field matching, the five-letter id short is refused as too short.
		assertEquals(register.getString(R.string.RegisterCanvas_Toast_UserID_TooShot), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(register).getNextStartedActivity());

		// no location fix yet: the request goes without a position
		String taken = newName();
		// The id is registered on the server first, so the screen's request comes back with the
		// server's taken message.
		serverUser(taken, "pw");
		type(register, R.id.Register_edittext_userid, taken);
		register.findViewById(R.id.Register_button_submit).performClick();
		awaitAnswer(register);
		assertEquals("The user ID " + taken + " is taken", message());

		Host.gpsFix(register, 48.85, 2.35);

		String name = newName();
		type(register, R.id.Register_edittext_userid, name);
		register.findViewById(R.id.Register_button_submit).performClick();
		awaitAnswer(register);
		assertTrue(Host.next(register) instanceof MainTabCanvas);
		assertTrue(users().checkUser(name, "pw"));
		assertNotNull(Data.nowLoginUserToken);
	}

	@Test
	public void settingsAreSavedAndLoadedAtTheNextLogin() throws Exception {
		String name = newName();
		MainTabCanvas main = loggedIn(name, false);
		assertTrue(shadowOf((Activity) main).clickMenuItem(R.id.MainTabCanvas_Menu_Set));
		GlobalSetCanvas set = (GlobalSetCanvas) Host.next(main);
		((android.widget.Spinner) set.findViewById(R.id.SetCanvas_Spinner_DateStyle)).setSelection(2);
		((android.widget.Spinner) set.findViewById(R.id.SetCanvas_Spinner_Upload)).setSelection(1);
		// The spinners apply their choice through listeners, so the test waits for Data to change
		// before it reads the saved row.
		Host.await(() -> Data.DATE_SYTLE == 2 && Data.IS_UPLOAD_AUTO == 1);
		Cursor row = users().queryUser(null, "username=?", new String[] { name }, null, null, null, null);
		row.moveToFirst();
		assertEquals(2, row.getInt(row.getColumnIndex("style")));
		assertEquals(1, row.getInt(row.getColumnIndex("isuploadauto")));

		ListActivity uploads = queue(main, "tripinfo", 0, "Rome");
		// With style 2 the queue shows the task's date as day/month/year, matching today's date
		// formatted that way.
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), rowText(uploads, 0, R.id.UploadListCanvas_Item_TextView_Date));

		// Clearing the statics first shows that the next login reads the style and upload setting
		// back from the saved user.
		Data.DATE_SYTLE = 0;
		Data.IS_UPLOAD_AUTO = 0;
		LoginCanvas login = LoginCanvasTest.startApp();
		login(login, name, "secret");
		awaitAnswer(login);
		MainTabCanvas next = (MainTabCanvas) Host.next(login);
		assertEquals(2, Data.DATE_SYTLE);
		assertEquals(1, Data.IS_UPLOAD_AUTO);

		// a user who registers after Log Out starts with the default settings
		shadowOf((Activity) next).clickMenuItem(R.id.LogOut);
		LoginCanvas out = (LoginCanvas) Host.next(next);
		out.findViewById(R.id.Login_button_register).performClick();
		RegisterCanvas register = (RegisterCanvas) Host.next(out);
		Host.gpsFix(register, 48.85, 2.35);
		type(register, R.id.Register_edittext_userid, newName());
		type(register, R.id.Register_edittext_email_address, "me@home.org");
		type(register, R.id.Register_edittext_confirm_email, "me@home.org");
		type(register, R.id.Register_edittext_password, "pw");
		type(register, R.id.Register_edittext_confirm_password, "pw");
		register.findViewById(R.id.Register_button_submit).performClick();
		awaitAnswer(register);
		assertTrue(Host.next(register) instanceof MainTabCanvas);
		// The new user gets 0 for both settings, even though the last user saved 2 and 1.
		assertEquals(0, Data.DATE_SYTLE);
		assertEquals(0, Data.IS_UPLOAD_AUTO);
	}

	/** Queues one task for each given type, action and title, then opens the Uploads tab. */
	static ListActivity queue(MainTabCanvas main, Object... tasks) throws InterruptedException {
		UploadDbAdapter uploaddb = new UploadDbAdapter(main);
		uploaddb.open();
		for (int i = 0; i < tasks.length; i += 3) {
			// The offset i of each triple is passed as the task's id argument, so the ids are 0,
			// 3, 6 and so on.
			uploaddb.addTaskByID((String) tasks[i], i, (Integer) tasks[i + 1], 0, (String) tasks[i + 2], "");
			Thread.sleep(5); // the tasks' dates differ
		}
		uploaddb.close();
		return (ListActivity) Host.tab(main, "task");
	}

	static View row(ListActivity list, int position) {
		// getView builds a new row view from the adapter, so a row can be checked without the list
		// laying it out.
		return list.getListAdapter().getView(position, null, list.getListView());
	}

	static String rowText(ListActivity list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	static int rowIcon(ListActivity list, int position, int id) {
		// The icon is identified by the drawable resource it was created from.
		return shadowOf(((ImageView) row(list, position).findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void uploadQueueListsTasksNewestFirstAndDeletesTheDone() throws Exception {
		MainTabCanvas main = loggedIn(newName(), false);
		UploadDbAdapter uploaddb = new UploadDbAdapter(main);
		uploaddb.open();
		uploaddb.addTaskByID("tripinfo", 1, 0, 0, "Rome", "");
		// finishTask marks the task done, and the list is then expected to show it with
		// icon_right.
		uploaddb.finishTask(1);
		Thread.sleep(5); // the tasks' dates differ
		String me = Data.nowLoginUserName;
		// Briefly switching Data.nowLoginUserName files this task under another user. It must not
		// appear, which leaves 3 rows out of the 4 tasks.
		Data.nowLoginUserName = "somebody else";
		uploaddb.addTaskByID("tripinfo", 2, 0, 0, "Not mine", "");
		Data.nowLoginUserName = me;
		uploaddb.close();

		ListActivity list = queue(main, "bloginfo", 1, "Beach day", "voiceinfo", 3, "Old note");
		assertEquals(3, list.getListAdapter().getCount());
		String[] titles = { "Old note", "Beach day", "Rome" };
		// Rows come newest first, so the last queued task, Old note with action 3, heads the list.
		// Action 0 shows icon_new, 1 icon_modify and 3 icon_delete.
		int[][] icons = { { R.drawable.icon_gray_voice, R.drawable.icon_delete, R.drawable.icon_waiting },
				{ R.drawable.icon_gray_blog, R.drawable.icon_modify, R.drawable.icon_waiting },
				{ R.drawable.icon_gray_trip, R.drawable.icon_new, R.drawable.icon_right } };
		for (int i = 0; i < 3; i++) {
			assertEquals(titles[i], rowText(list, i, R.id.UploadListCanvas_Item_TextView_Title));
			assertEquals(icons[i][0], rowIcon(list, i, R.id.UploadListCanvas_Item_Icon_Type));
			assertEquals(icons[i][1], rowIcon(list, i, R.id.UploadListCanvas_Item_Icon_Action));
			assertEquals(icons[i][2], rowIcon(list, i, R.id.UploadListCanvas_Item_Icon_Status));
		}
		// Only the finished Rome row is removed, so Beach day stays second.
		shadowOf(list).clickMenuItem(R.id.upload_list_menu_delete_all_done);
		assertEquals(2, list.getListAdapter().getCount());
		assertEquals("Beach day", rowText(list, 1, R.id.UploadListCanvas_Item_TextView_Title));
	}

	@Test
	public void logOutReturnsToALoginScreenThatStays() throws Exception {
		// Auto login is on, so the test checks that Log Out clears it and that the new login
		// screen does not log straight back in.
		MainTabCanvas main = loggedIn(newName(), true);
		assertTrue(shadowOf((Activity) main).clickMenuItem(R.id.LogOut));
		assertTrue(main.isFinishing());
		assertEquals(UpLoadService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		LoginCanvas login = (LoginCanvas) Host.next(main);
		assertFalse(((CheckBox) login.findViewById(R.id.Login_checkbox_auto_login)).isChecked());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// After idling, nothing has been started, so no automatic login ran.
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
