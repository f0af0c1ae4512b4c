package com.evlelia.iloho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ListActivity;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.evlelia.iloho.database.UploadDbAdapter;

import java.lang.reflect.Proxy;
import java.util.function.Consumer;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Does the host's part in the tests: opens the screen that an activity has started. */
public class Host {

	/** Lets the main thread run what other threads post to it until the condition holds. */
	public static void await(BooleanSupplier condition) {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out");
	}

	public static Activity next(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", next);
		return open(next);
	}

	/** Opens the screen of a tab as the tab host shows it. */
	public static Activity tab(TabActivity host, String tag) {
		return open(tabIntent(host, tag));
	}

	/** The intent of a tab's screen. */
	public static Intent tabIntent(TabActivity host, String tag) {
		return shadowOf(shadowOf(host.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
	}

	/** The item of a list row's context menu, as Android hands it to onContextItemSelected. */
	public static MenuItem contextItem(int id, int position) {
		AdapterContextMenuInfo info = new AdapterContextMenuInfo(null, position, position);
		return (MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(), new Class<?>[] { MenuItem.class },
				(proxy, method, args) -> method.getName().equals("getItemId") ? id
						: method.getName().equals("getMenuInfo") ? info : null);
	}

	/** The newest upload task of the queue as "type action title". */
	public static String lastTask(Context context) {
		UploadDbAdapter uploaddb = new UploadDbAdapter(context);
		uploaddb.open();
		Cursor task = uploaddb.queryTask(null, null, null, null, null, "_id desc", "1");
		task.moveToFirst();
		String last = task.getString(task.getColumnIndex("type")) + " " + task.getInt(task.getColumnIndex("action"))
				+ " " + task.getString(task.getColumnIndex("title"));
		task.close();
		uploaddb.close();
		return last;
	}

	/** A field of a form: the toast that its emptiness shows, and how the user fills it. */
	public static Object[] field(int toast, Consumer<Activity> fill) {
		return new Object[] { toast, fill };
	}

	public static Consumer<Activity> typed(int id, String text) {
		return a -> ((TextView) a.findViewById(id)).setText(text);
	}

	/** Picks 1 May 2011 in the date dialog of the button. */
	public static Consumer<Activity> picked(int id) {
		return a -> pickDate(a, id, 2011, 4, 1);
	}

	/** Fills a form field by field, each empty field showing its toast on Submit. */
	@SuppressWarnings("unchecked")
	public static void fill(Activity form, int submit, Object[]... fields) {
		for (Object[] f : fields) {
			submitShows(form, submit, (Integer) f[0]);
			((Consumer<Activity>) f[1]).accept(form);
		}
	}

	/** Presses the button and checks the toast that it shows. */
	public static void submitShows(Activity screen, int button, int toast) {
		screen.findViewById(button).performClick();
		assertEquals(screen.getString(toast), ShadowToast.getTextOfLatestToast());
	}

	/** Turns the device's GPS on and gives it a fix at the place. */
	public static void gpsFix(Context context, double latitude, double longitude) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(fix);
	}

	/** Moves the list's selection down with the keys past its first screen, and gives the selected row. */
	public static View selectPastTheScreen(ListActivity list) {
		shadowOf(Looper.getMainLooper()).idle();
		ListView rows = list.getListView();
		for (int i = 0; i < 30; i++) {
			list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
			list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
			shadowOf(Looper.getMainLooper()).idle();
		}
		int at = rows.getSelectedItemPosition();
		assertTrue(at >= rows.getChildCount());
		return rows.getChildAt(at - rows.getFirstVisiblePosition());
	}

	/** Picks a date in the date dialog that the button opens. */
	public static void pickDate(Activity screen, int button, int year, int month, int day) {
		screen.findViewById(button).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the screen that the intent names. */
	public static Activity open(Intent next) {
		try {
			return Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
