/*
 * Robolectric tests for a trip's auto-track tab and the TrackService it starts. Each test opens
 * with one new logged-in user, one trip titled Rome and the GPS provider enabled. Location fixes
 * are fed in by advancing the shadow clock and idling the main looper. The results are then read
 * back from the map centre, the track button's icon, the notification, the trip row's track column
 * and the trip's activities tab.
 */
package com.evlelia.iloho.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;

import com.evlelia.iloho.Host;
import com.evlelia.iloho.Places;
import com.evlelia.iloho.activity.tripTab.AutoTrackCanvas;
import com.evlelia.iloho.activity.tripTab.TripTabMain;
import com.evlelia.iloho.data.Data;
import com.evlelia.iloho.database.ActivityDbAdapter;
import com.evlelia.iloho.database.TripDbAdapter;
import com.evlelia.iloho.service.TrackService;
import com.google.android.maps.MapCentre;
import com.google.android.maps.MapView;

import java.time.Duration;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Places.class)
public class TrackTest {
	/**
	 * The single trip that openATrip creates; tracked() reads the first trip row and relies on
	 * this being the only one.
	 */
	private TripTabMain trip;
	private LocationManager lm;

	@Before
	public void openATrip() throws Exception {
		// Each test starts from a new session and a new user name, so no trips, activities or
		// tasks remain from an earlier test.
		AccountTest.freshSession();
		trip = TripsTest.addTrip(AccountTest.loggedIn(AccountTest.newName(), false), "Rome");
		lm = (LocationManager) trip.getSystemService(Context.LOCATION_SERVICE);
		// Without an enabled GPS provider, simulated fixes would have no provider to come from.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/** A fix a minute after the last one, as the service asks them. */
	void moveTo(double latitude, double longitude) {
		// The 61 seconds keep each fix more than a minute after the previous one, so no fix lands
		// inside the one-minute gap.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setTime(System.currentTimeMillis());
		// Both the wall-clock time and the elapsed-realtime nanoseconds come from the shadowed
		// clocks, so the fix carries the times just advanced to.
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		shadowOf(lm).simulateLocation(fix);
		// Idling the main looper delivers the fix to the listeners before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Scales each degree value by a million and truncates toward zero, joined by a comma; for
	 * example e6(12.5, -0.5) gives "12500000,-500000".
	 */
	static String e6(double latitude, double longitude) {
		return (int) (latitude * 1E6) + "," + (int) (longitude * 1E6);
	}

	int trackIcon(Activity track) {
		// Reads the resource id that the track button's current drawable was created from, so
		// tests can tell the tracking_on and tracking_off icons apart.
		return shadowOf(((ImageView) track.findViewById(R.id.Location_Button_Track)).getDrawable()).getCreatedFromResId();
	}

	int tracked() {
		TripDbAdapter tripdb = new TripDbAdapter(trip);
		tripdb.open();
		// Queries with no selection and takes the first row; this is correct only while the test
		// user has exactly one trip.
		Cursor row = tripdb.queryTrip(null, null, null, null, null, null, null);
		row.moveToFirst();
		int track = row.getInt(row.getColumnIndex("track"));
		tripdb.close();
		return track;
	}

	@Test
	public void theTrackMapFollowsTheFirstFixMyLocationAndFind() {
		AutoTrackCanvas track = (AutoTrackCanvas) Host.tab(trip, "tab1.5");
		MapView map = track.findViewById(R.id.map);
		String before = MapCentre.of(map);
		// The button is pressed before any fix exists, so the map centre must stay where it was.
		track.findViewById(R.id.Location_Button_GetMyLocation).performClick(); // no fix yet
		assertEquals(before, MapCentre.of(map));
		moveTo(48.8566, 2.3522);
		assertEquals(e6(48.8566, 2.3522), MapCentre.of(map));

		Places.add("Piazza Navona, Rome", 41.8992, 12.4731);
		AccountTest.type(track, R.id.Location_EditText_Address, "Piazza Navona");
		// The Places shadow resolves the typed address to the coordinates registered just above.
		// The lookup runs behind a dialog, so the test waits for that dialog to close before
		// reading the centre.
		track.findViewById(R.id.Location_ImageButton_Find).performClick();
		Dialog finding = ShadowDialog.getLatestDialog();
		Host.await(() -> !finding.isShowing());
		assertEquals(e6(41.8992, 12.4731), MapCentre.of(map));

		// My Location goes back to the last GPS fix, not to the found place.
		track.findViewById(R.id.Location_Button_GetMyLocation).performClick();
		assertEquals(e6(48.8566, 2.3522), MapCentre.of(map));
	}

	@Test
	public void trackingAddsActivitiesWhereTheDeviceMovesUntilItStops() throws Exception {
		// A fix is given before the tab opens, so a position is already known when tracking
		// starts.
		moveTo(41.9, 12.5);
		AutoTrackCanvas track = (AutoTrackCanvas) Host.tab(trip, "tab1.5");
		assertEquals(R.drawable.tracking_off, trackIcon(track));

		track.findViewById(R.id.Location_Button_Track).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Tracking first asks with an explanation; only the positive button turns it on.
		assertEquals(track.getString(R.string.TripInfoCanvas_Text_Track_EXPLAIN), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the work posted by the button run before the trip row and icon are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, tracked());
		assertEquals(R.drawable.tracking_on, trackIcon(track));
		NotificationManager notifications = (NotificationManager) track.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(track.getString(R.string.Global_Notification_TrackerText), shown.tickerText.toString());
		assertEquals(R.drawable.tracking_on_top, shown.icon);
		assertEquals(track.getString(R.string.Global_Notification_ContentTitle), shadowOf(shown).getContentTitle().toString());
		assertEquals(track.getString(R.string.Global_Notification_ContentText), shadowOf(shown).getContentText().toString());

		Intent started;
		do // the main screen started the upload service first
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (!started.getComponent().getClassName().equals(TrackService.class.getName()));
		// The service is built from the intent the screen sent. It is then created and given its
		// first start command with start id 1.
		ServiceController<TrackService> service = Robolectric.buildService(TrackService.class, started).create().startCommand(0, 1);
		Host.await(() -> listed() == 1);
		service.startCommand(0, 2); // started again while it runs
		ActivityListCanvas activities = (ActivityListCanvas) Host.tab(trip, "tab6");
		assertTrue(AccountTest.rowText(activities, 0, R.id.Activity_list_item_title).startsWith("Rome Auto Track "));
		assertTrue(Host.lastTask(trip).startsWith("activiyinfo 0 Rome Auto Track "));

		// A fix at the same place as the first adds no activity, so the count stays 1.
		moveTo(41.9, 12.5);
		assertEquals(1, listed());
		// The short pause gives the next activity a later creation time, so location() finds it
		// first when it orders by createdate desc.
		Thread.sleep(5);
		moveTo(41.95, 12.55);
		assertEquals(2, listed());
		assertEquals("41.95,12.55", location(activities));

		// A second press turns tracking off. The trip row, the icon and the notification all
		// reset, and a stop request for TrackService is recorded.
		track.findViewById(R.id.Location_Button_Track).performClick();
		assertEquals(0, tracked());
		assertEquals(R.drawable.tracking_off, trackIcon(track));
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());
		assertEquals(TrackService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		// After destroy, a further fix must add nothing, the tab must still show tracking off, and
		// no service may be started again.
		service.destroy();
		moveTo(42.0, 12.6);
		assertEquals(2, listed());
		assertEquals(R.drawable.tracking_off, trackIcon(Host.tab(trip, "tab1.5")));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void whileTrackingTheMapShowsTheDeviceAndLetsGoOfTheGpsWhenLeft() {
		moveTo(41.9, 12.5);
		ActivityController<AutoTrackCanvas> screen = Robolectric.buildActivity(AutoTrackCanvas.class, Host.tabIntent(trip, "tab1.5")).setup();
		screen.get().findViewById(R.id.Location_Button_Track).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, tracked());
		screen.pause();
		MapView left = screen.get().findViewById(R.id.map);
		// Pausing the screen must unregister the map's first overlay as a location listener.
		assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(left.getOverlays().get(0)));

		AutoTrackCanvas again = (AutoTrackCanvas) Host.tab(trip, "tab1.5");
		again.findViewById(R.id.Location_Button_GetMyLocation).performClick();
		// A new track tab centres on the last fix even after the first screen released the GPS.
		assertEquals(e6(41.9, 12.5), MapCentre.of(again.findViewById(R.id.map)));
	}

	@Test
	public void trackingStartsWithEveryProviderOff() {
		// Every provider is disabled, so the service starts with no location source at all; the
		// test passes as long as create, start and destroy throw nothing.
		for (String provider : lm.getAllProviders())
			shadowOf(lm).setProviderEnabled(provider, false);
		// The extras name a trip as the owner and row id 1, the same keys the screen's intent
		// would carry.
		Intent start = new Intent(trip, TrackService.class).putExtra("belongto", Data.BELONGTO_TRIP).putExtra(Data.KEY_LOCAL_ROW_ID, 1L);
		Robolectric.buildService(TrackService.class, start).create().startCommand(0, 1).destroy();
	}

	/** How many activities the trip's activities tab lists. */
	int listed() {
		return ((ActivityListCanvas) Host.tab(trip, "tab6")).getListAdapter().getCount();
	}

	static String location(ActivityListCanvas list) {
		ActivityDbAdapter db = new ActivityDbAdapter(list);
		db.open();
		// Ordered by createdate desc, so the first row is the newest activity.
		Cursor c = db.queryActivity(null, null, null, null, null, "createdate desc", null);
		c.moveToFirst();
		String location = c.getString(c.getColumnIndex("location"));
		db.close();
		return location;
	}
}
