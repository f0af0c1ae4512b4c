package com.evlelia.iloho.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.Spinner;

import com.evlelia.iloho.Host;
import com.evlelia.iloho.MediaStoreStandIn;
import com.evlelia.iloho.Places;
import com.evlelia.iloho.activity.mainTab.MainTabCanvas;
import com.evlelia.iloho.data.Data;
import com.evlelia.iloho.database.DatabaseHelper;
import com.evlelia.iloho.database.TripDbAdapter;
import com.evlelia.iloho.database.UploadDbAdapter;
import com.evlelia.iloho.net.MyHttp;
import com.evlelia.iloho.net.Request;
import com.evlelia.iloho.service.UpLoadService;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kxml2.io.KXmlParser;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Places.class)
public class UploadTest {
	private MainTabCanvas main;
	private ServiceController<UpLoadService> service;

	@Before
	public void logIn() throws Exception {
		AccountTest.freshSession();
		Data.isSureToUploadTask = false;
		Data.isShowingUploadAlert = false;
		main = AccountTest.loggedIn(AccountTest.newName(), false);
	}

	@After
	public void stopUploads() {
		if (service != null)
			service.destroy();
	}

	/** Runs the upload service that the main screen started. */
	void startUploads() {
		service = Robolectric.buildService(UpLoadService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
	}

	/** The status of each of the user's upload tasks, oldest first, as "type:status". */
	String tasks() {
		UploadDbAdapter uploaddb = new UploadDbAdapter(main);
		uploaddb.open();
		Cursor c = uploaddb.queryTask(null, null, null, null, null, "_id", null);
		StringBuilder all = new StringBuilder();
		while (c.moveToNext())
			all.append(c.getString(c.getColumnIndex("type"))).append(':').append(c.getInt(c.getColumnIndex("status"))).append(' ');
		uploaddb.close();
		return all.toString().trim();
	}

	/** The question the upload service asks, once it shows. */
	static AlertDialog question() {
		Host.await(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && shadowOf(d).getMessage() != null
					&& shadowOf(d).getMessage().toString().startsWith("Upload to the server");
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void answer(AlertDialog question, int button) {
		question.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The status the server answers to an update of that record: 1 while it keeps it. */
	static int serverKeeps(long sid) throws Exception {
		KXmlParser parser = MyHttp.getResponse(Request.requestUpdateTrip(sid, "t", null, null, null, "0", "0", 0));
		while (!(parser.getEventType() == KXmlParser.START_TAG && parser.getName().equals("status")))
			parser.next();
		return Integer.parseInt(parser.nextText());
	}

	long tripSid(String title) {
		TripDbAdapter tripdb = new TripDbAdapter(main);
		tripdb.open();
		Cursor c = tripdb.queryTrip(null, "title=?", new String[] { title }, null, null, null, null);
		c.moveToFirst();
		long sid = c.getLong(c.getColumnIndex("sid"));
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
		assertEquals("Upload to the server: Add this Trip:Rome?", shadowOf(ask).getMessage().toString());
		answer(ask, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("", tasks());

		TripsTest.addTrip(main, "Oslo");
		answer(question(), DialogInterface.BUTTON_POSITIVE);
		Host.await(() -> tasks().equals("tripinfo:2"));
		assertEquals(0, tripSid("Rome"));
		long oslo = tripSid("Oslo");
		assertEquals(1, serverKeeps(oslo));

		Activity list = Host.tab(main, "trips");
		list.onContextItemSelected(Host.contextItem(R.id.TripListCanvas_ContextMenu_Delect, 0));
		answer(question(), DialogInterface.BUTTON_NEUTRAL);
		assertEquals(1, Data.IS_UPLOAD_AUTO);
		Host.await(() -> tasks().equals("tripinfo:2 tripinfo:2"));
		assertEquals(-2, serverKeeps(oslo));
	}

	/** Chooses an upload mode in Settings, as the user does. */
	void uploadMode(int mode) {
		shadowOf((Activity) main).clickMenuItem(R.id.MainTabCanvas_Menu_Set);
		Activity set = Host.next(main);
		((Spinner) set.findViewById(R.id.SetCanvas_Spinner_Upload)).setSelection(mode);
		Host.await(() -> Data.IS_UPLOAD_AUTO == mode);
	}

	static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** A column of the first row of a table. */
	String column(String table, String column) {
		SQLiteDatabase db = new DatabaseHelper(main).getReadableDatabase();
		Cursor c = db.query(table, new String[] { column }, null, null, null, null, null);
		c.moveToFirst();
		String value = c.getString(0);
		c.close();
		return value;
	}

	@Test
	public void photosAndVoiceNotesUploadTheirBytesAutomaticallyAndNeverModeWaits() throws Exception {
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStoreStandIn.AUTHORITY);
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(41.9);
		fix.setLongitude(12.5);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(fix);
		uploadMode(1);

		ListActivity photos = (ListActivity) Host.tab(main, "photos");
		photos.findViewById(R.id.PhotoListCanvas_Button_GetPhoto).performClick();
		File picked = MediaTest.jpeg(Files.createTempFile("picked", ".jpg").toFile());
		shadowOf(photos).receiveResult(shadowOf(photos).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picked)));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

		ListActivity voices = (ListActivity) Host.tab(main, "voice");
		voices.findViewById(R.id.VoiceListCanvas_Button_AddVoice).performClick();
		File recording = Files.createTempFile("note", ".amr").toFile();
		Files.write(recording.toPath(), new byte[] { 1, 2, 3 });
		shadowOf(voices).receiveResult(shadowOf(voices).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(MediaStoreStandIn.uriOf(recording)));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

		Data.nowLoginUserToken = "expired";
		startUploads();
		Host.await(() -> tasks().equals("photoinfo:2 voiceinfo:2"));
		assertTrue(!"expired".equals(Data.nowLoginUserToken));
		assertEquals("2", column("photoinfo", "isupload"));
		String base = Request.SERVER_NAME_ADDRESS;
		assertArrayEquals(Files.readAllBytes(Paths.get(column("photoinfo", "localurl"))),
				fetch(base + "/file/photo/" + column("photoinfo", "sid")));
		assertArrayEquals(new byte[] { 1, 2, 3 }, fetch(column("voiceinfo", "url")));

		uploadMode(2);
		TripsTest.addTrip(main, "Rome");
		Thread.sleep(6000);
		assertEquals("photoinfo:2 voiceinfo:2 tripinfo:0", tasks());
	}
}
