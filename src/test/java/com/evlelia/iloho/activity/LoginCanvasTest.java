/*
 * Robolectric tests of the launch path and the login screen. startApp runs StartCanvas through its
 * full setup, checks that it finishes itself and returns the LoginCanvas it started. The tests
 * then check the screen's labels, its About and Help menu items and the refusal of an empty name
 * or password.
 */
package com.evlelia.iloho.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.evlelia.iloho.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginCanvasTest {

	/** Starts the app as the launcher does and follows StartCanvas to its next screen. */
	static LoginCanvas startApp() {
		// setup() takes the activity through creation to the resumed state. StartCanvas must
		// already be finishing by then, and the screen it started must be LoginCanvas.
		Activity start = Robolectric.buildActivity(StartCanvas.class).setup().get();
		assertTrue(start.isFinishing());
		return (LoginCanvas) Host.next(start);
	}

	/**
	 * The view must be visible. The method returns the view's text, or its hint when the text is
	 * empty, so filled widgets and empty input fields can both be compared with a label string.
	 */
	private static String text(Activity a, int id) {
		View v = a.findViewById(id);
		assertEquals(View.VISIBLE, v.getVisibility());
		TextView t = (TextView) v;
		return (t.getText().length() > 0 ? t.getText() : t.getHint()).toString();
	}

	@Test
	public void startShowsTheLoginScreen() {
		LoginCanvas login = startApp();
		assertEquals(login.getString(R.string.LoginCanvas_TextView_LoginName), text(login, R.id.Login_edittext_loginname));
		assertEquals(login.getString(R.string.LoginCanvas_TextView_Password), text(login, R.id.Login_edittext_password));
		assertEquals(login.getString(R.string.LoginCanvas_CheckBox_remember_password), text(login, R.id.Login_checkbox_remember_password));
		assertEquals(login.getString(R.string.LoginCanvas_CheckBox_auto_login), text(login, R.id.Login_checkbox_auto_login));
		assertEquals(login.getString(R.string.LoginCanvas_Button_Login), text(login, R.id.Login_button_login));
		assertEquals(login.getString(R.string.LoginCanvas_Button_Register), text(login, R.id.Login_button_register));
	}

	@Test
	public void menuOpensAboutAndHelp() {
		LoginCanvas login = startApp();
		// Row i pairs a menu item id with a string that its page must show, and pages[i] is the
		// activity class that the item must open.
		int[][] cases = { { R.id.LoginCanvas_Menu_About, R.string.AboutCanvas_TextView_Content },
				{ R.id.LoginCanvas_Menu_Help, R.string.HelpCanvas_TextView_Content } };
		Class<?>[] pages = { GlobalAboutCanvas.class, GlobalHelpCanvas.class };
		for (int i = 0; i < cases.length; i++) {
			// clickMenuItem must report the item as handled, and the opened page's decor view text
			// must contain the expected content.
			assertTrue(shadowOf(login).clickMenuItem(cases[i][0]));
			Activity page = Host.next(login);
			assertEquals(pages[i], page.getClass());
			assertTrue(shadowOf(page.getWindow().getDecorView()).innerText().contains(page.getString(cases[i][1])));
		}
	}

	@Test
	public void emptyNameOrPasswordIsRefused() {
		// With both fields empty, the name toast comes first. Once a name is set, the password
		// toast follows, and no screen is started nor is the login closed.
		LoginCanvas login = startApp();
		login.findViewById(R.id.Login_button_login).performClick();
		assertEquals(login.getString(R.string.LoginCanvas_Toast_LoginName_CanNotBeNull), ShadowToast.getTextOfLatestToast());

		((TextView) login.findViewById(R.id.Login_edittext_loginname)).setText("traveller");
		login.findViewById(R.id.Login_button_login).performClick();
		assertEquals(login.getString(R.string.LoginCanvas_Toast_Password_CanNotBeNull), ShadowToast.getTextOfLatestToast());

		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}
}
