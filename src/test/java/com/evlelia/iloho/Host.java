package com.evlelia.iloho;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;

/** Does the host's part in the tests: opens the screen that an activity has started. */
public class Host {

	public static Activity next(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", next);
		try {
			return Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
