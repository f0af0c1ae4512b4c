/*
 * Robolectric tests that drive the event and activity screens as a user would, each starting from
 * a newly logged-in account. The static helpers addEvent and addActivity walk the add forms
 * through to a submitted record and return the tabbed screen that opens next; MediaTest reuses
 * both helpers. After each add, update and delete, the tests compare Host.lastTask with a kind
 * word, a number and the title, and the number goes 0, 1 and then 3. chooseMapCentre and e6
 * support the map picker test, which takes one point from a set GPS fix and another from an
 * address that the Places shadow resolves.
 */
package com.evlelia.iloho.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.evlelia.iloho.Host;
import com.evlelia.iloho.Places;
import com.evlelia.iloho.activity.activityTab.ActivityInfoCanvas;
import com.evlelia.iloho.activity.activityTab.ActivityTabMain;
import com.evlelia.iloho.activity.activityTab.AddActivityCanvas;
import com.evlelia.iloho.activity.eventTab.AddEventCanvas;
import com.evlelia.iloho.activity.eventTab.EventInfoCanvas;
import com.evlelia.iloho.activity.eventTab.EventTabMain;
import com.evlelia.iloho.activity.mainTab.MainTabCanvas;
import com.evlelia.iloho.database.ActivityDbAdapter;
import com.evlelia.iloho.database.EventerDbAdapter;
import com.evlelia.iloho.map.GetMyLocationCanvas;
import com.google.android.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Places is installed as a shadow, so the address typed in the map picker test resolves to the
 * entry that Places.add registered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Places.class)
public class EventsTest {

	@Before
	public void reset() throws Exception {
		AccountTest.freshSession();
	}

	/** Adds an event from the Events tab of a new user, as the user does. */
	static EventTabMain addEvent(MainTabCanvas main, String title) {
		// The Add button on the events tab leads to AddEventCanvas. Each Host.field pairs the
		// toast shown while a field is missing with the step that fills that field: the title is
		// typed and both dates are picked.
		ListActivity list = (ListActivity) Host.tab(main, "events");
		list.findViewById(R.id.EventListCanvas_Button_AddEvent).performClick();
		AddEventCanvas add = (AddEventCanvas) Host.next(list);
		Host.fill(add, R.id.AddEventCanvas_Button_Submit,
				Host.field(R.string.Global_Toast_title_CanNotBeNull, Host.typed(R.id.AddEventCanvas_EditText_Title, title)),
				Host.field(R.string.Global_Toast_StartDate_CanNotBeNull, Host.picked(R.id.AddEventCanvas_Button_StartDate)),
				Host.field(R.string.Global_Toast_EndDate_CanNotBeNull, Host.picked(R.id.AddEventCanvas_Button_EndDate)));
		// The final submit must finish the form and leave a task reading "eventerinfo 0" plus the
		// title. The screen started next is the new event's tabbed view, which callers go on to
		// use.
		add.findViewById(R.id.AddEventCanvas_Button_Submit).performClick();
		assertTrue(add.isFinishing());
		assertEquals("eventerinfo 0 " + title, Host.lastTask(add));
		return (EventTabMain) Host.next(add);
	}

	@Test
	public void eventsAreAddedEditedListedDeletedAndRemoved() throws Exception {
		MainTabCanvas main = AccountTest.loggedIn(AccountTest.newName(), false);
		EventTabMain event = addEvent(main, "Carnival");
		assertEquals("Event:Carnival", event.getTitle().toString());

		// Editing the title on the info tab and pressing Update must show the success toast and
		// record task 1 under the new title.
		EventInfoCanvas info = (EventInfoCanvas) Host.tab(event, "info");
		AccountTest.type(info, R.id.EventInfoCanvas_EditText_Title, "Carnival 2011");
		Host.submitShows(info, R.id.EventInfoCanvas_Button_Update, R.string.EventInfoCanvas_Toast_Update_Suc);
		assertEquals("eventerinfo 1 Carnival 2011", Host.lastTask(info));

		// A short pause before writing another row; the list checked below shows this later row
		// first.
		Thread.sleep(5);
		// Fair is written straight through EventerDbAdapter rather than through the form, so the
		// list holds a row the UI did not add.
		EventerDbAdapter eventdb = new EventerDbAdapter(info);
		eventdb.open();
		eventdb.addEvent("Fair", null, 0L, 86400000L, 0);
		eventdb.close();
		// The tab is fetched again so its adapter shows both rows: Fair at position 0 and Carnival
		// 2011 at position 1. Carnival's date line repeats the single day picked for both its
		// start and its end, and its status shows the waiting icon.
		ListActivity list = (ListActivity) Host.tab(main, "events");
		assertEquals(2, list.getListAdapter().getCount());
		assertEquals("Fair", AccountTest.rowText(list, 0, R.id.Event_list_item_title));
		assertEquals("Carnival 2011", AccountTest.rowText(list, 1, R.id.Event_list_item_title));
		assertEquals("2011-05-01   2011-05-01", AccountTest.rowText(list, 1, R.id.Event_list_item_date));
		assertEquals(R.drawable.icon_waiting, AccountTest.rowIcon(list, 1, R.id.Event_list_item_status));

		// Delete on row 1 drops Carnival 2011 from the list and records task 3 for it. Remove on
		// the remaining Fair row empties the list and leaves the last task unchanged.
		list.onContextItemSelected(Host.contextItem(R.id.EventListCanvas_ContextMenu_Delete, 1));
		assertEquals(1, list.getListAdapter().getCount());
		assertEquals("eventerinfo 3 Carnival 2011", Host.lastTask(list));
		list.onContextItemSelected(Host.contextItem(R.id.EventListCanvas_ContextMenu_Remove, 0));
		assertEquals(0, list.getListAdapter().getCount());
		assertEquals("eventerinfo 3 Carnival 2011", Host.lastTask(list));
	}

	/** Adds an activity from the list's Add button; the location is typed. */
	static ActivityTabMain addActivity(ActivityListCanvas list, String title) {
		// The title is emptied before the field-by-field fill. The typed location "41.9,12.5" is
		// the text that the activity's info screen is later expected to show.
		list.findViewById(R.id.ActivityListCanvas_Button_Add_Activity).performClick();
		AddActivityCanvas add = (AddActivityCanvas) Host.next(list);
		AccountTest.type(add, R.id.AddActivityCanvas_EditText_Title, "");
		Host.fill(add, R.id.AddActivityCanvas_Button_Submit,
				Host.field(R.string.Global_Toast_title_CanNotBeNull, Host.typed(R.id.AddActivityCanvas_EditText_Title, title)),
				Host.field(R.string.Global_Toast_Location_CanNotBeNull, Host.typed(R.id.AddActivityCanvas_EditText_Location, "41.9,12.5")),
				Host.field(R.string.Global_Toast_StartDate_CanNotBeNull, Host.picked(R.id.AddActivityCanvas_Button_StartDate)),
				Host.field(R.string.Global_Toast_EndDate_CanNotBeNull, Host.picked(R.id.AddActivityCanvas_Button_EndDate)));
		// A successful submit finishes the form with task "activiyinfo 0" plus the title, and it
		// leads to the activity's tabbed screen.
		add.findViewById(R.id.AddActivityCanvas_Button_Submit).performClick();
		assertTrue(add.isFinishing());
		assertEquals("activiyinfo 0 " + title, Host.lastTask(add));
		return (ActivityTabMain) Host.next(add);
	}

	@Test
	public void activitiesOfAnEventAreAddedEditedDeletedAndRemoved() throws Exception {
		EventTabMain event = addEvent(AccountTest.loggedIn(AccountTest.newName(), false), "Carnival");
		ActivityListCanvas list = (ActivityListCanvas) Host.tab(event, "activities");
		ActivityTabMain activity = addActivity(list, "Parade");
		assertEquals("Activity:Parade", activity.getTitle().toString());

		// The info tab echoes the typed location. Privacy is set to spinner position 2 before
		// Update, which must show its success toast and record task 1.
		ActivityInfoCanvas info = (ActivityInfoCanvas) Host.tab(activity, "info");
		assertEquals("41.9,12.5", ((TextView) info.findViewById(R.id.ActivityInfoCanvas_EditText_Location)).getText().toString());
		((Spinner) info.findViewById(R.id.ActivityInfoCanvas_Spinner_Privacy)).setSelection(2);
		Host.submitShows(info, R.id.ActivityInfoCanvas_Button_Update, R.string.ActivityInfoCanvas_Update_Suc);
		assertEquals("activiyinfo 1 Parade", Host.lastTask(info));

		// The list is fetched again after each trip through other screens so that its count
		// includes what those screens added. The newer Ball sits at row 0.
		list = (ActivityListCanvas) Host.tab(event, "activities");
		addActivity(list, "Ball");
		list = (ActivityListCanvas) Host.tab(event, "activities");
		assertEquals(2, list.getListAdapter().getCount());
		assertEquals("Ball", AccountTest.rowText(list, 0, R.id.Activity_list_item_title));
		// Deleting Parade at row 1 records task 3 for it. Removing Ball at row 0 then empties the
		// list without changing the last task.
		list.onContextItemSelected(Host.contextItem(R.id.ActivityListCanvas_ContextMenu_Delete, 1));
		assertEquals("activiyinfo 3 Parade", Host.lastTask(list));
		list.onContextItemSelected(Host.contextItem(R.id.ActivityListCanavs_ContextMenu_Remove, 0));
		assertEquals(0, list.getListAdapter().getCount());
		assertEquals("activiyinfo 3 Parade", Host.lastTask(list));
	}

	/** Taps the middle of the map, says Yes to the point and gives back the picker's answer. */
	static Intent chooseMapCentre(GetMyLocationCanvas picker) {
		// A tap is sent as a down event and an up event with the same timestamp at the centre of
		// the map view. After it, the latest alert dialog must ask whether to choose this point.
		View map = picker.findViewById(R.id.map);
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			map.dispatchTouchEvent(MotionEvent.obtain(now, now, action, map.getWidth() / 2, map.getHeight() / 2, 0));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(picker.getString(R.string.GetMyLocationCanvas_AlertDialog_ChooseThisPoint), shadowOf(ask).getMessage().toString());
		// The positive button is pressed, Host.await is used until the picker is finishing, and
		// the result must be RESULT_OK with the intent that is returned.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.await(() -> picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		return shadowOf(picker).getResultIntent();
	}

	/**
	 * The int cast truncates the value to whole micro-degrees, and dividing by a float constant
	 * yields a float, so the string has float precision. For example, 1.5 becomes 1500000 and then
	 * "1.5". This is the form expected in the GPS extra.
	 */
	static String e6(double degrees) {
		return String.valueOf((int) (degrees * 1E6) / 1E6f);
	}

	@Test
	public void theMapPickerGivesThePointAndItsAddress() throws Exception {
		EventTabMain event = addEvent(AccountTest.loggedIn(AccountTest.newName(), false), "Fair");
		ActivityListCanvas list = (ActivityListCanvas) Host.tab(event, "activities");
		list.findViewById(R.id.ActivityListCanvas_Button_Add_Activity).performClick();
		AddActivityCanvas add = (AddActivityCanvas) Host.next(list);

		// The add form gets a GPS fix, and the Places shadow gets one known address. The first
		// pick uses the fix and the second uses the address.
		Host.gpsFix(add, 45.4408, 12.3155);
		Places.add("Tower Road 1, Pisa", 43.7230, 10.3966);

		add.findViewById(R.id.AddActivityCanvas_ImageButton_Location).performClick();
		// peekNextStartedActivity reads the picker request without removing it. The request is
		// kept so that the picker's answer can be handed back against it with receiveResult.
		Intent asked = shadowOf(add).peekNextStartedActivity();
		GetMyLocationCanvas picker = (GetMyLocationCanvas) Host.next(add);
		// After GetMyLocation, tapping the map centre must answer with the fix in e6 form. Feeding
		// that answer back to the form must copy it into the location field.
		picker.findViewById(R.id.Location_Button_GetMyLocation).performClick();
		Intent answer = chooseMapCentre(picker);
		assertEquals(e6(45.4408) + "," + e6(12.3155), answer.getStringExtra("GPS"));
		shadowOf(add).receiveResult(asked, Activity.RESULT_OK, answer);
		assertEquals(answer.getStringExtra("GPS"),
				((TextView) add.findViewById(R.id.AddActivityCanvas_EditText_Location)).getText().toString());

		add.findViewById(R.id.AddActivityCanvas_ImageButton_Location).performClick();
		picker = (GetMyLocationCanvas) Host.next(add);
		// An address search pops up a dialog. The test waits for that dialog to close, and then
		// the centre tap must give the Places coordinates together with the address in ADDRESS.
		AccountTest.type(picker, R.id.Location_EditText_Address, "Tower Road");
		picker.findViewById(R.id.Location_ImageButton_Find).performClick();
		Dialog finding = ShadowDialog.getLatestDialog();
		Host.await(() -> !finding.isShowing());
		answer = chooseMapCentre(picker);
		assertEquals(e6(43.7230) + "," + e6(10.3966), answer.getStringExtra("GPS"));
		assertEquals("Tower Road 1, Pisa", answer.getStringExtra("ADDRESS"));
	}
}
