package com.evlelia.iloho.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.evlelia.iloho.Host;
import com.evlelia.iloho.Places;
import com.evlelia.iloho.activity.mainTab.MainTabCanvas;
import com.evlelia.iloho.activity.tripTab.AddTripCanvas;
import com.evlelia.iloho.activity.tripTab.TripTabMain;
import com.evlelia.iloho.data.Data;
import com.evlelia.iloho.database.HotalDbAdapter;
import com.evlelia.iloho.database.InsuranceDbAdapter;
import com.evlelia.iloho.database.TodoDbAdapter;
import com.evlelia.iloho.map.GetMyLocationCanvas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Places.class)
public class TripsTest {
	/**
	 * The logged-in main screen that every test starts from, with a fresh session and user.
	 */
	private MainTabCanvas main;

	@Before
	public void logIn() throws Exception {
		AccountTest.freshSession();
		main = AccountTest.loggedIn(AccountTest.newName(), false);
	}

	/** Adds a trip from the Trips tab and gives its screen. */
	static TripTabMain addTrip(MainTabCanvas main, String title) {
		ListActivity list = (ListActivity) Host.tab(main, "trips");
		list.findViewById(R.id.TripListCanvas_Button_AddTrip).performClick();
		AddTripCanvas add = (AddTripCanvas) Host.next(list);
		// Each field pairs the toast shown while that input is empty with the action that fills
		// it, and the three are filled in this order.
		Host.fill(add, R.id.AddTripCanvas_Button_AddTrip,
				Host.field(R.string.AddTripCanvas_Toast_Title_CanNotBeNull, Host.typed(R.id.AddTripCanvas_EditText_Title, title)),
				Host.field(R.string.AddTripCanvas_Toast_DepartureDate_CanNotBeNull, Host.picked(R.id.AddTripCanvas_Button_DepartureDate)),
				Host.field(R.string.AddTripCanvas_Toast_ReturnDate_CanNotBeNull, Host.picked(R.id.AddTripCanvas_Button_ReturnDate)));
		// The final click, with every field filled, must close the add screen and queue an add
		// task carrying the trip's title.
		add.findViewById(R.id.AddTripCanvas_Button_AddTrip).performClick();
		assertTrue(add.isFinishing());
		assertEquals("tripinfo 0 " + title, Host.lastTask(add));
		// The trip's own tabbed screen is the next activity started by the add screen.
		return (TripTabMain) Host.next(add);
	}

	@Test
	public void tripsAreAddedEditedListedDeletedAndRemoved() throws Exception {
		TripTabMain trip = addTrip(main, "Rome");
		// The trip screen's title is "Trip:" followed by the trip's title.
		assertEquals("Trip:Rome", trip.getTitle().toString());

		Activity info = Host.tab(trip, "tab1");
		AccountTest.type(info, R.id.TripInfoCanvas_EditText_Title, "Rome 2011");
		AccountTest.type(info, R.id.TripInfoCanvas_EditText_Description, "Spring");
		AccountTest.type(info, R.id.TripInfoCanvas_EditText_Departure_City, "Paris");
		AccountTest.type(info, R.id.TripInfoCanvas_EditText_Final_Destionation, "Rome");
		// The month argument counts from zero, as DatePicker does, so 4 is shown as "05" in the
		// date row asserted below.
		Host.pickDate(info, R.id.TripInfoCanvas_Button_ReturnDate, 2011, 4, 9);
		((Spinner) info.findViewById(R.id.TripInfoCanvas_Spinner_Privacy)).setSelection(1);
		// The update must show its success toast and queue an update task with the new title.
		Host.submitShows(info, R.id.TripInfoCanvas_Button_Update, R.string.TripInfoCanvas_Toast_UserInfo_Update_Suc);
		assertEquals("tripinfo 1 Rome 2011", Host.lastTask(info));
		// The title is re-read only after the main looper has run what the update posted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Trip:Rome 2011", trip.getTitle().toString());
		// a change back to the title before is a change too
		info = Host.tab(trip, "tab1");
		// Each of the two titles must produce its own update task, including the second, which
		// restores the earlier title.
		for (String title : new String[] { "Roma", "Rome 2011" }) {
			AccountTest.type(info, R.id.TripInfoCanvas_EditText_Title, title);
			info.findViewById(R.id.TripInfoCanvas_Button_Update).performClick();
			assertEquals("tripinfo 1 " + title, Host.lastTask(info));
		}

		// The pause gives Oslo a later creation time, which is why it is listed at position 0
		// above Rome 2011.
		Thread.sleep(5);
		addTrip(main, "Oslo");
		ListActivity list = (ListActivity) Host.tab(main, "trips");
		assertEquals(2, list.getListAdapter().getCount());
		assertEquals("Oslo", AccountTest.rowText(list, 0, R.id.Trip_list_item_title));
		assertEquals("Rome 2011", AccountTest.rowText(list, 1, R.id.Trip_list_item_title));
		assertEquals("2011-05-01  2011-05-09", AccountTest.rowText(list, 1, R.id.Trip_list_item_date));
		assertEquals(R.drawable.icon_waiting, AccountTest.rowIcon(list, 1, R.id.Trip_list_item_status));

		// Deleting position 1 removes Rome 2011 and queues a delete task for it.
		list.onContextItemSelected(Host.contextItem(R.id.TripListCanvas_ContextMenu_Delect, 1));
		assertEquals("tripinfo 3 Rome 2011", Host.lastTask(list));
		// Removing the remaining row empties the list but queues no task, so the last task is
		// still Rome 2011's delete.
		list.onContextItemSelected(Host.contextItem(R.id.TripListCanvas_ContextMenu_Remove, 0));
		assertEquals(0, list.getListAdapter().getCount());
		assertEquals("tripinfo 3 Rome 2011", Host.lastTask(list));
	}

	/**
	 * Adds an item twice from a tab of the trip, each empty field showing its toast, edits the
	 * newer one's title, then deletes it (a delete task) and removes the other (no task).
	 */
	static void addEditDeleteRemove(TripTabMain trip, String tab, int addButton, int submit, int added, int updated,
			String type, int titleField, int rowTitle, int delete, int remove, Object[]... fields) throws Exception {
		// Two items are added, with a short sleep after each, so they get different times and the
		// newer one is listed first.
		for (int i = 0; i < 2; i++) {
			ListActivity list = (ListActivity) Host.tab(trip, tab);
			list.findViewById(addButton).performClick();
			Activity add = Host.next(list);
			Host.fill(add, submit, fields);
			Host.submitShows(add, submit, added);
			assertTrue(add.isFinishing());
			Thread.sleep(5);
		}
		ListActivity list = (ListActivity) Host.tab(trip, tab);
		assertEquals(2, list.getListAdapter().getCount());
		String first = AccountTest.rowText(list, 0, rowTitle);
		// The last add task belongs to row 0, the item added second.
		assertEquals(type + " 0 " + first, Host.lastTask(list));

		// Clicking row 0 opens its edit screen, which must show the current title before it is
		// changed to that title plus " 2".
		list.getListView().performItemClick(null, 0, 0);
		Activity edit = Host.next(list);
		assertEquals(first, ((TextView) edit.findViewById(titleField)).getText().toString());
		AccountTest.type(edit, titleField, first + " 2");
		Host.submitShows(edit, submit, updated);
		assertEquals(type + " 1 " + first + " 2", Host.lastTask(edit));

		// The tab is fetched again so the list reflects the edit.
		list = (ListActivity) Host.tab(trip, tab);
		assertEquals(first + " 2", AccountTest.rowText(list, 0, rowTitle));
		// Delete and then remove both act on row 0: first the edited item, which queues a delete
		// task, then the remaining item, which queues none.
		list.onContextItemSelected(Host.contextItem(delete, 0));
		assertEquals(type + " 3 " + first + " 2", Host.lastTask(list));
		list.onContextItemSelected(Host.contextItem(remove, 0));
		assertEquals(0, list.getListAdapter().getCount());
		assertEquals(type + " 3 " + first + " 2", Host.lastTask(list));
	}

	@Test
	public void flightsAreAddedEditedDeletedAndRemoved() throws Exception {
		addEditDeleteRemove(addTrip(main, "Rome"), "tab2", R.id.FlightListCanvas_Button_AddFlight, R.id.FlightContentCanvas_Button_Ok,
				R.string.FlightContentCanvas_Toast_Add_FlightInfo_Suc, R.string.FlightContentCanvas_Toast_FlightInfo_Update_Suc,
				"flightinfo", R.id.FlightContentCanvas_EditText_Title, R.id.Flight_List_Item_Title,
				R.id.FlightListCanvas_ContextMenu_DeleteFlight, R.id.FlightListCanvas_ContextMenu_Remove,
				Host.field(R.string.Global_Toast_title_CanNotBeNull, Host.typed(R.id.FlightContentCanvas_EditText_Title, "AZ 317")),
				Host.field(R.string.Global_Toast_AirLineName_CanNotBeNull, Host.typed(R.id.FlightContentCanvas_EditText_AirLineName, "Alitalia")),
				Host.field(R.string.Global_Toast_DepartureCity_CanNotBeNull, Host.typed(R.id.FlightContentCanvas_EditText_Departure_City, "Paris")),
				Host.field(R.string.Global_Toast_FinalCity_CanNotBeNull, a -> {
					// One filler can set several views; here it sets the destination and the cabin
					// type before the final-city toast is checked.
					AccountTest.type(a, R.id.FlightContentCanvas_EditText_Final_Destination, "Rome");
					((Spinner) a.findViewById(R.id.FlightContentCanvas_Spinner_CabinType)).setSelection(1);
				}),
				Host.field(R.string.Global_Toast_DepartureDate_CanNotBeNull, Host.picked(R.id.FlightContentCanvas_Button_Departrue_Date)),
				Host.field(R.string.Global_Toast_ReturnDate_CanNotBeNull, Host.picked(R.id.FlightContentCanvas_Button_ReturnDate)));
	}

	@Test
	public void hotelsAreAddedWithTheMapsAddressEditedDeletedAndRemoved() throws Exception {
		// A GPS fix and a Places address at the same coordinates let the location picker turn My
		// Location into that address.
		Host.gpsFix(main, 41.9, 12.5);
		Places.add("Via Nazionale 7, Rome", 41.9, 12.5);

		addEditDeleteRemove(addTrip(main, "Rome"), "tab3", R.id.HotalListCanvas_Button_AddHotal, R.id.HotalContentCanvas_Button_OK,
				R.string.HotalContentCanvas_Toast_HotalInfo_Add_Suc, R.string.HotalContentCanvas_Toast_HotalInfo_Update_Suc,
				"hotalinfo", R.id.HotalContentCanvas_EditText_HotalName, R.id.Hotal_list_item_title,
				R.id.HotalListCanvas_ContextMenu_Delete, R.id.HotalListCanvas_ContextMenu_Remove,
				Host.field(R.string.HotalContentCanvas_Toast_HotalName_CanNotBeNull, Host.typed(R.id.HotalContentCanvas_EditText_HotalName, "Albergo")),
				Host.field(R.string.HotalContentCanvas_Toast_HotalAddress_CanNotBeNull, a -> {
					a.findViewById(R.id.HotalContentCanvas_Button_GetLocation).performClick();
					// Peeking leaves the request in the queue so Host.next can still open the
					// picker. The peeked intent is kept so the hotel screen can get its result
					// through receiveResult.
					Intent asked = shadowOf(a).peekNextStartedActivity();
					GetMyLocationCanvas picker = (GetMyLocationCanvas) Host.next(a);
					picker.findViewById(R.id.Location_Button_GetMyLocation).performClick();
					shadowOf(a).receiveResult(asked, Activity.RESULT_OK, EventsTest.chooseMapCentre(picker));
					// The returned map centre must fill the hotel's address field with the
					// registered address.
					assertEquals("Via Nazionale 7, Rome",
							((TextView) a.findViewById(R.id.HotalContentCanvas_EditText_HotalAddress)).getText().toString());
				}),
				Host.field(R.string.Global_Toast_CheckIn_CanNotBeNull, Host.picked(R.id.HotalContentCanvas_Button_CheckInDate)),
				Host.field(R.string.Global_Toast_CheckOut_CanNotBeNull, Host.picked(R.id.HotalContentCanvas_Button_CheckOutDate)));
	}

	@Test
	public void insuranceCarsAndTodosAreAddedEditedDeletedAndRemoved() throws Exception {
		TripTabMain trip = addTrip(main, "Rome");
		// All three scenarios run on one trip in turn; each one ends with its list empty, and each
		// tab is separate.
		addEditDeleteRemove(trip, "tab4", R.id.InsuranceListCanvas_Button_AddInsurance, R.id.InsuranceContentCanvas_Button_Ok,
				R.string.InsuranceContentCanvas_Toast_Add_Suc, R.string.InsuranceContentCanvas_Toast_Update_Suc,
				"insuranceinfo", R.id.InsuranceContentCanvas_EditText_Title, R.id.insurance_list_item_title,
				R.id.InsuranceListCanvas_ContextMenu_Delete, R.id.InsuranceListCanvas_ContextMenu_Remove,
				Host.field(R.string.Global_Toast_title_CanNotBeNull, Host.typed(R.id.InsuranceContentCanvas_EditText_Title, "Travel cover")));
		addEditDeleteRemove(trip, "tab5", R.id.CarListCanvas_Button_AddCar, R.id.CarContentCanvas_Button_Ok,
				R.string.CarContentCanvas_Toast_Add_Suc, R.string.CarContentCanvas_Toast_Update_Suc,
				"carinfo", R.id.CarContentCanvas_EditText_Title, R.id.car_list_item_title,
				R.id.CarListCanvas_ContextMenu_Delete, R.id.CarListCanvas_ContextMenu_Remove,
				Host.field(R.string.Global_Toast_title_CanNotBeNull, Host.typed(R.id.CarContentCanvas_EditText_Title, "Fiat 500")));
		addEditDeleteRemove(trip, "tab7", R.id.TodoListCanvas_Button_AddTodo, R.id.TodoContentCanvas_Button_Ok,
				R.string.TodoContentCanvas_Toast_Add_Suc, R.string.TodoContentCanvas_Toast_Updata_Suc,
				"todoinfo", R.id.TodoContentCanvas_EditText_Title, R.id.todo_list_item_title,
				R.id.TodoListCanvas_ContextMenu_Delete, R.id.TodoListCanvas_ContextMenu_Remove,
				Host.field(R.string.Global_Toast_title_CanNotBeNull, Host.typed(R.id.TodoContentCanvas_EditText_Title, "Passport")));
	}

	@Test
	public void theKeysSelectARowOfAListLongerThanTheScreen() throws Exception {
		TripTabMain trip = addTrip(main, "Rome");
		// The trip's local row id comes from the screen's intent extras, so rows can be inserted
		// straight into the database for this trip.
		long tripid = trip.getIntent().getExtras().getLong(Data.KEY_LOCAL_ROW_ID);
		HotalDbAdapter hotels = new HotalDbAdapter(trip).open();
		InsuranceDbAdapter insurance = new InsuranceDbAdapter(trip).open();
		TodoDbAdapter todos = new TodoDbAdapter(trip).open();
		// Forty rows per list are inserted straight through the database adapters, enough that
		// each list runs past the screen.
		for (int i = 0; i < 40; i++) {
			hotels.addHotalByTripID(tripid, "Hotel " + i, "Street " + i, 0, 0, 0);
			insurance.addInsuranceByTripID(tripid, "Cover " + i, 0);
			todos.addTodoByTripID(tripid, "Todo " + i, 0);
		}
		hotels.close();
		insurance.close();
		todos.close();
		String[] tabs = { "tab3", "tab4", "tab7" };
		int[] titles = { R.id.Hotal_list_item_title, R.id.insurance_list_item_title, R.id.todo_list_item_title };
		for (int t = 0; t < tabs.length; t++) {
			ListActivity list = (ListActivity) Host.tab(trip, tabs[t]);
			// The row selected past the screen must show its title in the colour of the resource
			// named orange.
			assertEquals(list.getResources().getColor(R.drawable.orange),
					((TextView) Host.selectPastTheScreen(list).findViewById(titles[t])).getCurrentTextColor());
		}
	}

	@Test
	public void activitiesOfATripAreAddedEditedDeletedAndRemoved() throws Exception {
		TripTabMain trip = addTrip(main, "Rome");
		ActivityListCanvas list = (ActivityListCanvas) Host.tab(trip, "tab6");
		list.findViewById(R.id.ActivityListCanvas_Button_Add_Activity).performClick();
		// A new activity's title field is prefilled with the trip's title followed by "-activity".
		assertEquals("Rome-activity", ((TextView) Host.next(list).findViewById(R.id.AddActivityCanvas_EditText_Title)).getText().toString());
		// The added activity's screen has an info tab, where the title is edited and the update
		// queues an update task.
		Activity info = Host.tab(EventsTest.addActivity(list, "Colosseum"), "info");
		AccountTest.type(info, R.id.ActivityInfoCanvas_EditText_Title, "Colosseum by night");
		Host.submitShows(info, R.id.ActivityInfoCanvas_Button_Update, R.string.ActivityInfoCanvas_Update_Suc);
		assertEquals("activiyinfo 1 Colosseum by night", Host.lastTask(info));

		// The pause makes Forum newer, so it is at position 0 and Colosseum by night is at
		// position 1 when deleted.
		Thread.sleep(5);
		EventsTest.addActivity(list, "Forum");
		list = (ActivityListCanvas) Host.tab(trip, "tab6");
		assertEquals(2, list.getListAdapter().getCount());
		list.onContextItemSelected(Host.contextItem(R.id.ActivityListCanvas_ContextMenu_Delete, 1));
		assertEquals("activiyinfo 3 Colosseum by night", Host.lastTask(list));
		// Removing the last row leaves the list empty.
		list.onContextItemSelected(Host.contextItem(R.id.ActivityListCanavs_ContextMenu_Remove, 0));
		assertEquals(0, list.getListAdapter().getCount());
	}
}
